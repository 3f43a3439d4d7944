/*
 * Describes one parking lot: its position, distance, free flag, space count, contacts, rooms,
 * service count, notice, picture, per-service phone numbers and a list of companies. The map
 * constructor turns a server record with upper-case keys into these fields and normalises the
 * numeric ones. userId is never read from the map; it is set separately when the entry is cached
 * for a user.
 */
package com.dalrera.dt.pojo;

import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * 停车场信息
 */
public class ParkInfo {
	private String pid;//停车场编号

	private String parkName;// 停车场名称

	private String lng;// 停车场经度

	private String lat;// 停车场纬度
	
	/**
	 * Whole number taken from ISFREE; the map constructor stores 0 when that value is empty.
	 */
	private int isFree;//是否免费停车

	private String parkDistance;// 停车场距用户距离
	
	/**
	 * Kept as a string, but the map constructor writes it as a whole number, e.g. "12.0" becomes
	 * "12".
	 */
	private String parkLot;//停车场停车位
	
	private String tel;// 停车场服务电话

	private String address;// 停车场地址

	private String roomNum;//房间数量
	
	private int servCode;// 提供服务的数目(转成int型) 图标显示个数
	
	private String parkNotification;// 停车场通知
	
	private String parkDesc;//停车场描述信息

	private String parkPic;// 停车场图片url地址
	
	private String phone_servCode_2;//识货宝服务中心电话
	
	private String phone_servCode_4;//停车宝服务中心电话
	
	private String phone_servCode_8;//商家车位预约服务中心电话
	
	private String phone_servCode_16;//司机会员服务中心电话
	
	/**
	 * The list from COMPANYS is stored as the same object, without copying.
	 */
	private List<Map<String, String>> companysList;

	private String userId;// 缓存到 park_list_cache 时所属的用户

	public ParkInfo() {
		super();
	}

	public ParkInfo(Map<String, ?> map) {
		this.pid = MapUtils.getString(map, "PID");
		this.parkName = MapUtils.getString(map, "PNAME");
		this.lng = MapUtils.getString(map, "LNG");
		this.lat = MapUtils.getString(map, "LAT");
		String free = MapUtils.getString(map, "ISFREE");
		// An empty ISFREE counts as 0. Double.valueOf then accepts forms such as "1" or "1.0", and
		// intValue drops any fraction; text that is not a number throws NumberFormatException.
		free = "".equals(free) ? "0" : free;
		this.isFree = Double.valueOf(free).intValue();//是否免费停车
		this.parkDistance = MapUtils.getString(map, "PDISTANCE");
		String parkLot = MapUtils.getString(map, "PLOT");
		parkLot = "".equals(parkLot) ? "0" : parkLot;
		// Same steps as for ISFREE, but the whole number is turned back into a string: "12.0"
		// gives "12".
		this.parkLot = Double.valueOf(parkLot).intValue()+"";
		this.tel = MapUtils.getString(map, "TEL");
		this.address = MapUtils.getString(map, "ADDR");
		
		this.roomNum = MapUtils.getString(map, "ROOMS");
		// Converted only when Utils.isNull does not report the value, e.g. "3.0" becomes "3";
		// otherwise ROOMS is kept as read.
		if(!Utils.isNull(roomNum)){
			this.roomNum =String.valueOf(Double.valueOf(roomNum).intValue());
		}
		
		// SERVCODE goes through Integer.parseInt, so unlike the fields above it must be a plain
		// whole number such as "6". An empty value gives 0, and a form like "6.0" throws
		// NumberFormatException.
		this.servCode = Integer.parseInt("".equals(MapUtils.getString(map, "SERVCODE")) ? "0" : MapUtils.getString(map, "SERVCODE"));
		this.parkNotification = MapUtils.getString(map, "NOTIF");
		this.parkDesc = MapUtils.getString(map, "PDESC");
		this.parkPic = MapUtils.getString(map, "PARKPIC");
		this.phone_servCode_2 = MapUtils.getString(map, "RESERVATION_PHONE_2");
		this.phone_servCode_4 = MapUtils.getString(map, "RESERVATION_PHONE_4");
		this.phone_servCode_8 = MapUtils.getString(map, "RESERVATION_PHONE_8");
		this.phone_servCode_16 = MapUtils.getString(map, "RESERVATION_PHONE_16");

		// Unchecked cast: the value must be a list of string maps or be absent, which leaves null.
		// A value that is not a List fails at this cast; a list holding other elements fails
		// later, when it is used.
		this.companysList = (List<Map<String, String>>) map.get("COMPANYS");
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public String getParkDistance() {
		return parkDistance;
	}

	public void setParkDistance(String parkDistance) {
		this.parkDistance = parkDistance;
	}
	public String getParkLot() {
		return parkLot;
	}

	public void setParkLot(String parkLot) {
		this.parkLot = parkLot;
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

	public String getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public int getServCode() {
		return servCode;
	}

	public void setServCode(int servCode) {
		this.servCode = servCode;
	}

	public String getParkNotification() {
		return parkNotification;
	}

	public void setParkNotification(String parkNotification) {
		this.parkNotification = parkNotification;
	}

	public String getParkDesc() {
		return parkDesc;
	}

	public void setParkDesc(String parkDesc) {
		this.parkDesc = parkDesc;
	}

	public String getParkPic() {
		return parkPic;
	}

	public void setParkPic(String parkPic) {
		this.parkPic = parkPic;
	}

	public String getPhone_servCode_2() {
		return phone_servCode_2;
	}

	public void setPhone_servCode_2(String phone_servCode_2) {
		this.phone_servCode_2 = phone_servCode_2;
	}

	public String getPhone_servCode_4() {
		return phone_servCode_4;
	}

	public void setPhone_servCode_4(String phone_servCode_4) {
		this.phone_servCode_4 = phone_servCode_4;
	}

	public String getPhone_servCode_8() {
		return phone_servCode_8;
	}

	public void setPhone_servCode_8(String phone_servCode_8) {
		this.phone_servCode_8 = phone_servCode_8;
	}

	public String getPhone_servCode_16() {
		return phone_servCode_16;
	}

	public void setPhone_servCode_16(String phone_servCode_16) {
		this.phone_servCode_16 = phone_servCode_16;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<Map<String, String>> getCompanysList() {
		return companysList;
	}

	public void setCompanysList(List<Map<String, String>> companysList) {
		this.companysList = companysList;
	}
}
