/*
 * Plain holder for one message, with five string fields and no logic. receiveDate is kept as text
 * rather than parsed. type is stored without checking, so any value can reach the adapter.
 */
package com.dalrera.dt.pojo;

/**
 * 旧版推送消息列表的一条（MsgListInfoAdapter 按 type 显示）
 */
public class MessageInfo {

	private String type;
	private String receiveDate;
	private String content;
	private String plateNumber;
	/**
	 * A free string with no fixed format here.
	 */
	private String extra;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(String receiveDate) {
		this.receiveDate = receiveDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
