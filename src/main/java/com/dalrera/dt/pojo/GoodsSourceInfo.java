/*
 * Describes one goods offer: what is shipped, where it goes from and to, who published it and how
 * to reach them. An instance is either built empty and filled by setters, or built in one step
 * from a string map whose keys differ from the field names. collect is a local flag that the map
 * never sets.
 */
package com.dalrera.dt.pojo;

import java.util.Map;

public class GoodsSourceInfo {
	private String gid;
	private String goodName;//货物名称
	private String goodType;//货物分类名称
	private String goodSize;//货物规格
	private String goodFrom;//出发地
	private String goodTo;//目的地
	private String releaseDate;//发布时间
	private String publisher;//联系人
	private String publishDept;//联系人单位
	private String tel;//联系人电话
	private String address;//联系人公司地址
	private String updateDate;//最后更新时间
	private String remark;//备注
	
	/**
	 * Whether the offer is marked as collected. It stays false until setCollect is called, because
	 * the map constructor leaves it alone.
	 */
	private boolean collect;

	public GoodsSourceInfo() {}

	/**
	 * Reads the keys gName, gType, gSize, gFrom, gTo and addr into the longer field names. A
	 * missing value becomes "" so callers can show it directly; gid and update_date are the
	 * exceptions and may stay null.
	 */
	public GoodsSourceInfo(Map<String, String> map) {
		this.gid = map.get("gid");
		this.goodName = map.get("gName")==null?"":map.get("gName");
		this.goodType = map.get("gType")==null?"":map.get("gType");
		this.goodSize = map.get("gSize")==null?"":map.get("gSize");
		this.goodFrom = map.get("gFrom")==null?"":map.get("gFrom");
		this.goodTo = map.get("gTo")==null?"":map.get("gTo");
		this.releaseDate = map.get("releaseDate")==null?"":map.get("releaseDate");
		this.publisher = map.get("publisher")==null?"":map.get("publisher");
		this.publishDept = map.get("publishDept")==null?"":map.get("publishDept");
		this.tel = map.get("tel")==null?"":map.get("tel");
		this.address = map.get("addr")==null?"":map.get("addr");
		// No "" default here: an absent update_date leaves updateDate null.
		this.updateDate = map.get("update_date");
		this.remark = map.get("remark")==null?"":map.get("remark");
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodType() {
		return goodType;
	}

	public void setGoodType(String goodType) {
		this.goodType = goodType;
	}

	public String getGoodFrom() {
		return goodFrom;
	}

	public void setGoodFrom(String goodFrom) {
		this.goodFrom = goodFrom;
	}

	public String getGoodTo() {
		return goodTo;
	}

	public void setGoodTo(String goodTo) {
		this.goodTo = goodTo;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getGoodSize() {
		return goodSize;
	}

	public void setGoodSize(String goodSize) {
		this.goodSize = goodSize;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean hasCollect) {
		this.collect = hasCollect;
	}
}
