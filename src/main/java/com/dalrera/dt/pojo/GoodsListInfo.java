/*
 * Plain holder for one goods list row, with one getter and setter per string field and no other
 * logic. Every field is null until set. Dates, sizes and phone numbers are stored as they are
 * given, so formatting and checking are left to callers. Unlike GoodsInfo, it has no constructor
 * that reads a map and no collected flag.
 */
package com.dalrera.dt.pojo;

/**
 * 货源列表的一行（GoodsListService 缓存到 goods_list_cache）
 */
public class GoodsListInfo {

	/**
	 * Stored with the row, next to gid. Nothing here ties the two together or checks them.
	 */
	private String userId;
	private String gid;
	private String goodsType;
	private String goodsSize;
	/**
	 * Kept separate from goodsSize and not combined with it anywhere here.
	 */
	private String sizeType;
	private String from;
	private String to;
	private String carLength;
	private String carType;
	private String tel;
	private String simple;
	/**
	 * A raw string, so sorting by it compares text rather than dates.
	 */
	private String releaseDate;
	private String receiveCode;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getGoodsSize() {
		return goodsSize;
	}

	public void setGoodsSize(String goodsSize) {
		this.goodsSize = goodsSize;
	}

	public String getSizeType() {
		return sizeType;
	}

	public void setSizeType(String sizeType) {
		this.sizeType = sizeType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCarLength() {
		return carLength;
	}

	public void setCarLength(String carLength) {
		this.carLength = carLength;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSimple() {
		return simple;
	}

	public void setSimple(String simple) {
		this.simple = simple;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getReceiveCode() {
		return receiveCode;
	}

	public void setReceiveCode(String receiveCode) {
		this.receiveCode = receiveCode;
	}

}
