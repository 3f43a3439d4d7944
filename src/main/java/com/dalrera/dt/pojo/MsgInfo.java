/*
 * Carries one message for display: its text, type, id and receive date. It also has fields for
 * particular kinds of message, such as a reserved-spot id, a car id, or a truck route with
 * publisher, contact and dates. There is no empty constructor. Each of the four constructors fills
 * its own subset of fields and leaves the rest null until a setter runs.
 */
package com.dalrera.dt.pojo;

/**
 * 消息
 */
public class MsgInfo {
	private String strMsgCon;// 消息内容
	
	private String receiveDate;
	
	private String strMsgType;// 消息类型
	
	private String count;
	
	private String id;// 消息ID
	
	private String ylid;// 留位编号
	
	private String cid;//车辆cid
	
	private String truck;
	
	private String source;
	
	private String dest;
	
	private String pubUser;
	
	private String pubTel;
	
	private String pubDate;
	
	private String startDate;
	
	private String endDate;
	
	/**
	 * Basic message, with the arguments in the order content, receive date, type, id.
	 */
	public MsgInfo(String strMsgCon, String receiveDate, String strMsgType, String id){
		this.strMsgCon = strMsgCon;
		this.receiveDate = receiveDate;
		this.strMsgType = strMsgType;
		this.id = id;
	}
	
	/**
	 * Adds a count and the reserved-spot id; the count comes between the receive date and the
	 * type.
	 */
	public MsgInfo(String strMsgCon, String receiveDate, String count, String strMsgType, String id, String ylid){
		this.strMsgCon = strMsgCon;
		this.receiveDate = receiveDate;
		this.count = count;
		this.strMsgType = strMsgType;
		this.id = id;
		this.ylid = ylid;
	}
	
	/**
	 * Route message: the truck, route and publisher fields come first and the common message
	 * fields last.
	 */
	public MsgInfo(String truck,String source, String dest, String pubUser, String pubTel, String pubDate, String startDate, String endDate,
			String receiveDate, String strMsgCon, String strMsgType, String id){
		this.truck = truck;
		this.source = source;
		this.dest = dest;
		this.pubUser = pubUser;
		this.pubTel = pubTel;
		this.pubDate = pubDate;
		this.startDate = startDate;
		this.endDate = endDate;
		this.receiveDate = receiveDate;
		this.strMsgCon = strMsgCon;
		this.strMsgType = strMsgType;
		this.id = id;
	}

	/**
	 * Car message with cid. Here the type comes before receiveDate, the reverse of the
	 * four-argument constructor, and every parameter is a String, so a call with the two swapped
	 * still compiles.
	 */
	public MsgInfo(String strMsgCon, String strMsgType, String cid, String receiveDate, String id) {
		this.strMsgCon = strMsgCon;
		this.strMsgType = strMsgType;
		this.cid = cid;
		this.receiveDate = receiveDate;
		this.id = id;
	}

	public String getTruck() {
		return truck;
	}

	public void setTruck(String truck) {
		this.truck = truck;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getPubUser() {
		return pubUser;
	}

	public void setPubUser(String pubUser) {
		this.pubUser = pubUser;
	}

	public String getPubTel() {
		return pubTel;
	}

	public void setPubTel(String pubTel) {
		this.pubTel = pubTel;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(String receiveDate) {
		this.receiveDate = receiveDate;
	}

	public String getStrMsgCon() {
		return strMsgCon;
	}

	public void setStrMsgCon(String strMsgCon) {
		this.strMsgCon = strMsgCon;
	}

	public String getStrMsgType() {
		return strMsgType;
	}

	public void setStrMsgType(String strMsgType) {
		this.strMsgType = strMsgType;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getYlid() {
		return ylid;
	}

	public void setYlid(String ylid) {
		this.ylid = ylid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
}
