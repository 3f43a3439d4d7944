/*
 * Holds a device's status reply as plain strings: the result and its info, the device status,
 * whether an external GPS is connected, the communication link state and whether the GPS data is
 * valid. No code here parses or checks the values; each is kept exactly as set.
 */
package com.dalrera.dt.pojo;

public class GPSInfo {
	/**
	 * result and resultInfo are free strings, and nothing in this class ties them to the status
	 * fields below.
	 */
	private String result;
	private String resultInfo;
	private String deviceStatus;
	
	private String gpsStatus;//设备是否连接外置gps
	private String commStatus;//通讯链路状态
	private String gpsDataValidate;//gps数据是否有效
	
	public String getGpsStatus() {
		return gpsStatus;
	}
	public void setGpsStatus(String gpsStatus) {
		this.gpsStatus = gpsStatus;
	}
	public String getCommStatus() {
		return commStatus;
	}
	public void setCommStatus(String commStatus) {
		this.commStatus = commStatus;
	}
	public String getGpsDataValidate() {
		return gpsDataValidate;
	}
	public void setGpsDataValidate(String gpsDataValidate) {
		this.gpsDataValidate = gpsDataValidate;
	}
	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getResultInfo() {
		return resultInfo;
	}
	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}
	public String getDeviceStatus() {
		return deviceStatus;
	}
	@Override
	public String toString() {
		return "GPSInfo [result=" + result + ", resultInfo=" + resultInfo
				+ ", resultMap=" + deviceStatus + "gpsStatus"
				+ gpsStatus + "commStatus" + commStatus + "gpsDataValidate" + gpsDataValidate + "]";
	}
}
