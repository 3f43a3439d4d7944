/*
 * Keeps the logged-in user, the current car, the last location and the update-badge flag in four
 * private SharedPreferences files, one per tag constant. Writers copy each field under a fixed key
 * and commit synchronously. Readers rebuild UserInfo or CarInfo from all stored entries, or return
 * a map filled with defaults. CarInfo is built from the same keys saveCarInfo writes, so a key
 * renamed on one side must be renamed on the other.
 */
package com.dalrera.dt.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class UserService  {

	private static final String USER_TAG = "user_info";
	private static final String LOCATION_TAG = "location_info";
	private static final String VERSION_TAG = "version_info";
	private static final String CAR_TAG = "car_info";

	/**
	 * 将用户信息存到本地文件中
	 * @param userInfo 用户信息实体
	 */
	public static void saveUserInfo(Context context, UserInfo userInfo){
		// All listed fields are overwritten, but keys not written here keep any value from earlier
		// saves, because the file is not cleared.
		SharedPreferences sp = context.getSharedPreferences(USER_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userid", userInfo.getUserId());
		editor.putString("userName", userInfo.getUserName());
		editor.putString("realName", userInfo.getRealName());
		editor.putString("addr", userInfo.getAddr());
		editor.putString("code", userInfo.getCode());
		editor.putString("pwd", userInfo.getPwd());
		editor.putString("tel", userInfo.getTel());
		editor.putString("img", userInfo.getImg());
		editor.putString("carrierStatus", userInfo.getCarrierStatus());
		editor.putString("isPrivate", userInfo.getIsPrivate());
		editor.putString("validateKey", userInfo.getValidateKey());
		editor.putString("token",userInfo.getToken());
		editor.putString("isVIP",userInfo.getIsVIP());
		editor.putString("type", userInfo.getType());
		editor.putString("pendingType", userInfo.getPendingType());
		// commit writes synchronously, so a getUser call right after sees the new values.
		editor.commit();
	}

	// 修改密码之后更新本地信息
	public static void updateUserPwd(Context context,String newPwd){
		SharedPreferences sp = context.getSharedPreferences(USER_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only the password key changes; the other user fields keep their stored values.
		editor.putString("pwd", newPwd);
		editor.commit();
	}

	/**
	 * 设置页"检查更新"旁新版本标记的开关：Y 隐藏（已是最新版本），N 显示（有新版本）
	 */
	public static String getVersionPicFlag(Context context){
		// Defaults to Y, so the badge stays hidden until a flag has been saved.
		return context.getSharedPreferences(VERSION_TAG, Context.MODE_PRIVATE).getString("versionPicFlag", "Y");
	}

	public static void saveVersionPicFlag(Context context, String flag){
		context.getSharedPreferences(VERSION_TAG, Context.MODE_PRIVATE).edit().putString("versionPicFlag", flag).commit();
	}

	public static UserInfo getUser(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_TAG, Context.MODE_PRIVATE);
		UserInfo userInfo = null ;
		String userid = sharedPreferences.getString("userid", "");
		String tel = sharedPreferences.getString("tel", "");
		// A user exists when either userid or tel is stored; with neither, null is returned.
		if(!Utils.isNull(userid) || !Utils.isNull(tel)){
			// The whole file, including pwd, token and status flags, is handed to the UserInfo
			// constructor.
			Map<String,?> map = sharedPreferences.getAll();
			userInfo = new UserInfo(map);
		}
		return userInfo;
	}

	/**
	 * 保存当前车辆（旧版界面选中的车），按 CarInfo(Map) 读的键存
	 */
	public static void saveCarInfo(Context context, CarInfo car){
		SharedPreferences.Editor editor = context.getSharedPreferences(CAR_TAG, Context.MODE_PRIVATE).edit();
		// Clearing first removes keys left from a previously saved car, so no old value carries
		// over into the new one.
		editor.clear();
		editor.putString("cid", car.getCarId());
		editor.putString("brand", car.getBrand());
		editor.putString("model", car.getModel());
		editor.putString("cLength", car.getCarLength());
		editor.putString("cWeight", car.getCarWeight());
		editor.putString("cVolume", car.getCarVolume());
		editor.putString("carNO", car.getCarNo());
		editor.putString("carNOColor", car.getCarNoColor());
		editor.putString("carStatus", car.getCarStatus());
		// loadStatus is stored as text through String.valueOf, and the two GPS flags as Y or N,
		// because every value is written with putString.
		editor.putString("loadStatus", String.valueOf(car.getLoadStatus()));
		editor.putString("carColor", car.getCarColor());
		editor.putString("frontPhotoUrl", car.getFrontPhotoUrl());
		editor.putString("sidePhotoUrl", car.getSidePhotoUrl());
		editor.putString("backPhotoUrl", car.getBackPhotoUrl());
		editor.putString("isBindingGPS", car.isBindingGps() ? "Y" : "N");
		editor.putString("hasGPS", car.hasGps() ? "Y" : "N");
		editor.putString("ylSource", car.getYlSource());
		editor.putString("ylDest", car.getYlDest());
		editor.putString("ylpubUser", car.getYlPubUser());
		editor.putString("ylPubTel", car.getYlPubTel());
		editor.putString("ylStartDate", car.getYlStartDate());
		editor.putString("ylEndDate", car.getYlEndDate());
		editor.putString("isMy", car.getIsMy());
		editor.putString("yremark", car.getYRemark());
		editor.putString("contacts", car.getContacts());
		editor.putString("contactTel", car.getContactTel());
		editor.putString("oftenRunArea", car.getOftenRunArea());
		editor.commit();
	}

	/**
	 * 当前车辆，没有保存过时为 null
	 */
	public static CarInfo getCarInfo(Context context){
		Map<String, ?> map = context.getSharedPreferences(CAR_TAG, Context.MODE_PRIVATE).getAll();
		// An empty file, as after cleanCarInfo or before any save, yields null.
		return map.isEmpty() ? null : new CarInfo(map);
	}

	public static void cleanCarInfo(Context context){
		context.getSharedPreferences(CAR_TAG, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Instance method, unlike the others; each entry is copied as is and a time stamp in
	 * yyyy-MM-dd HH:mm:ss format is added last, so a map key named time is overwritten.
	 */
	public void saveLocationInfo(Context context, Map<String, String> map){
		SharedPreferences sp = context.getSharedPreferences(LOCATION_TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, String> entry : map.entrySet()){
			editor.putString(entry.getKey(),entry.getValue());
		}
		editor.putString("time", DateUtil.getCurrDateStr("yyyy-MM-dd HH:mm:ss"));
		editor.commit();
	}

	public static Map<String, String> getLocationInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOCATION_TAG, Context.MODE_PRIVATE);

		HashMap<String, String> locationMap = new HashMap<>();

		// Each of the ten keys, the nine LocationService saves from a fix plus time, is read with
		// an empty-string default, so the map always has all ten keys even before the first fix.
		locationMap.put("Latitude",sp.getString("Latitude",""));
		locationMap.put("Longitude",sp.getString("Longitude",""));
		locationMap.put("Country",sp.getString("Country",""));
		locationMap.put("Province",sp.getString("Province",""));
		locationMap.put("City",sp.getString("City",""));
		locationMap.put("District",sp.getString("District",""));
		locationMap.put("CityCode",sp.getString("CityCode",""));
		locationMap.put("AdCode",sp.getString("AdCode",""));
		locationMap.put("time",sp.getString("time",""));
		locationMap.put("Address",sp.getString("Address",""));

		return locationMap;
	}

}
