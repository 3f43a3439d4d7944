/*
 * Wraps one park-info answer, a map already parsed from JSON, and reads its fields by fixed
 * upper-case keys. Each text getter goes through MapUtils, so a missing key or a null map gives an
 * empty string, and the service code gives 0 instead of failing.
 */
package com.dalrera.dt.pojo;

import com.dalrera.dt.utils.MapUtils;

import java.util.List;
import java.util.Map;

/**
 * 园区详情（driver.getParkInfo 的回答）：名称、地址、电话、空车位、房间、通知、服务位
 * （2 住宿、4 加油站、8 修车、16 餐厅）及各服务电话、介绍、图片、坐标、入驻公司
 */
public class ParkDetail {

	private Map<String, Object> data;

	public ParkDetail(Map<String, Object> data) {
		this.data = data;
	}

	public String getName() {
		return MapUtils.getString(data, "PNAME");
	}

	public String getAddress() {
		return MapUtils.getString(data, "ADDR");
	}

	public String getPhone() {
		return MapUtils.getString(data, "TEL");
	}

	public String getEmptySpaces() {
		return MapUtils.getString(data, "PLOT");
	}

	public String getRoomCount() {
		return MapUtils.getString(data, "ROOMS");
	}

	public String getNotification() {
		return MapUtils.getString(data, "NOTIF");
	}

	/**
	 * A bit set of the services listed in the class comment; for example 6 is 2 plus 4, lodging
	 * and fuel station. Each RESERVATION_PHONE_n key below uses the same bit value n.
	 */
	public int getServices() {
		return MapUtils.getInt(data, "SERVCODE");
	}

	public String getRoomPhone() {
		return MapUtils.getString(data, "RESERVATION_PHONE_2");
	}

	public String getStationsPhone() {
		return MapUtils.getString(data, "RESERVATION_PHONE_4");
	}

	public String getRepairPhone() {
		return MapUtils.getString(data, "RESERVATION_PHONE_8");
	}

	public String getRestaurantPhone() {
		return MapUtils.getString(data, "RESERVATION_PHONE_16");
	}

	public String getDescription() {
		return MapUtils.getString(data, "PDESC");
	}

	public String getImagePath() {
		return MapUtils.getString(data, "PARKPIC");
	}

	public String getLat() {
		return MapUtils.getString(data, "LAT");
	}

	public String getLng() {
		return MapUtils.getString(data, "LNG");
	}

	/**
	 * Reads the map directly, so a missing key gives null rather than an empty list, and a null
	 * map throws here, unlike the other getters.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, String>> getCompanies() {
		return (List<Map<String, String>>) data.get("COMPANYS");
	}
}
