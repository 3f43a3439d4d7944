/*
 * Plain holder for one goods detail record, filled either through the setters or from a cache row
 * map. The map constructor fills only the fifteen cached columns. Car type, car length, car style,
 * the collected flag and the request time are left for the setters. There is no parsing here:
 * dates, sizes and phone numbers stay as the strings they arrive as.
 */
package com.dalrera.dt.pojo;

import java.util.Map;

/**
 * 货源详情（GoodsService 缓存到 goods_info_cache；车型、车长、收藏等只在界面上用）
 */
public class GoodsInfo {

	/**
	 * Leaves every string null and collected false until the setters are called.
	 */
	public GoodsInfo() {
	}

	/** goods_info_cache 的一行 */
	public GoodsInfo(Map<String, String> row) {
		// The row keys are cache column names and differ from the field names, for example gName
		// maps to goodsName and update_date maps to updateDate. A key missing from the row leaves
		// its field null.
		this.gid = row.get("gid");
		this.goodsName = row.get("gName");
		this.goodsType = row.get("gType");
		this.goodsSize = row.get("gSize");
		this.from = row.get("gFrom");
		this.to = row.get("gTo");
		this.releaseDate = row.get("releaseDate");
		this.publisher = row.get("publisher");
		this.publishDept = row.get("publishDept");
		this.tel = row.get("tel");
		this.addr = row.get("addr");
		this.remark = row.get("remark");
		// Like releaseDate, updateDate is kept as the raw column text and is never compared or
		// parsed here.
		this.updateDate = row.get("update_date");
		this.receiveCode = row.get("receive_code");
		this.simple = row.get("simple");
	}

	private String gid;
	private String goodsName;
	private String goodsType;
	private String goodsSize;
	private String from;
	private String to;
	private String releaseDate;
	private String publisher;
	private String publishDept;
	private String tel;
	private String addr;
	private String remark;
	private String updateDate;
	private String receiveCode;
	private String simple;
	/**
	 * This field and the four after it are not read from the row, so a GoodsInfo built from the
	 * cache has null or false here until a caller sets them.
	 */
	private String carType;
	private String carLength;
	private String carStyle;
	/**
	 * A primitive, so it is false by default, which means not collected, rather than null.
	 */
	private boolean collected;
	/**
	 * Kept as a plain string and never parsed here.
	 */
	private String reqDatetime;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishDept() {
		return publishDept;
	}

	public void setPublishDept(String publishDept) {
		this.publishDept = publishDept;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getReceiveCode() {
		return receiveCode;
	}

	public void setReceiveCode(String receiveCode) {
		this.receiveCode = receiveCode;
	}

	public String getSimple() {
		return simple;
	}

	public void setSimple(String simple) {
		this.simple = simple;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarLength() {
		return carLength;
	}

	public void setCarLength(String carLength) {
		this.carLength = carLength;
	}

	public String getCarStyle() {
		return carStyle;
	}

	public void setCarStyle(String carStyle) {
		this.carStyle = carStyle;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public String getReqDatetime() {
		return reqDatetime;
	}

	public void setReqDatetime(String reqDatetime) {
		this.reqDatetime = reqDatetime;
	}

}
