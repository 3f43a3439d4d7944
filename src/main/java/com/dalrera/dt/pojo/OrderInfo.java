/*
 * Plain holder for one order row, with ten string fields, each with a getter and setter. There are
 * three separate phone numbers, one each for the publisher, the consignor and the consignee.
 * status and replyDate are stored as raw strings, with nothing mapping status codes to names or
 * parsing the date. Every field is null until set.
 */
package com.dalrera.dt.pojo;

/**
 * 运单列表的一行（TruckListService 缓存到 truck_list_cache）
 */
public class OrderInfo {

	private String userId;
	private String receiveCode;
	private String simple;
	private String orderNo;
	private String cargoName;
	private String publisherTel;
	private String consignorTel;
	private String consigneeTel;
	/**
	 * Stored as the raw status code, with no check of its value.
	 */
	private String status;
	/**
	 * Kept as text, so ordering by it compares strings.
	 */
	private String replyDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getCargoName() {
		return cargoName;
	}

	public void setCargoName(String cargoName) {
		this.cargoName = cargoName;
	}

	public String getPublisherTel() {
		return publisherTel;
	}

	public void setPublisherTel(String publisherTel) {
		this.publisherTel = publisherTel;
	}

	public String getConsignorTel() {
		return consignorTel;
	}

	public void setConsignorTel(String consignorTel) {
		this.consignorTel = consignorTel;
	}

	public String getConsigneeTel() {
		return consigneeTel;
	}

	public void setConsigneeTel(String consigneeTel) {
		this.consigneeTel = consigneeTel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReplyDate() {
		return replyDate;
	}

	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}

}
