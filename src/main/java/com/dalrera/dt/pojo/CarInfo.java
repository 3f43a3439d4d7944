/*
 * Holds one vehicle's record and carries it between Android components as a Parcelable. The map
 * constructor fills it from a string-keyed map whose key names differ from the field names, such
 * as "cLength" for carLength and "carNO" for carNo. The plain constructor and setters allow
 * building or editing it by hand. writeToParcel writes the fields in a fixed sequence, and CREATOR
 * hands unparcelling to CarInfoCreator, which must read them back in exactly that sequence.
 */
package com.dalrera.dt.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrera.dt.utils.MapUtils;

import java.util.Map;

public class CarInfo implements Parcelable {
	
	/**
	 * Leaves every String field null, loadStatus 0 and both flags false, whereas the map
	 * constructor gives its first block of String fields "" when a key is missing.
	 */
	public CarInfo(){}
	
	/**
	 * Each field is read independently, so a key that is missing or null gives a default instead
	 * of failing; a null map throws NullPointerException on the first get. Values are converted
	 * with String.valueOf, so {"cid": 42} gives carId "42".
	 */
	public CarInfo(Map<String, ?> carInfoItem){
		this.carId=carInfoItem.get("cid")==null?"":String.valueOf(carInfoItem.get("cid"));
		this.brand=carInfoItem.get("brand")==null?"":String.valueOf(carInfoItem.get("brand"));
		this.model=carInfoItem.get("model")==null?"":String.valueOf(carInfoItem.get("model"));
		this.carLength=carInfoItem.get("cLength")==null?"":String.valueOf(carInfoItem.get("cLength"));
		this.carWeight=carInfoItem.get("cWeight")==null?"":String.valueOf(carInfoItem.get("cWeight"));
		this.carVolume=carInfoItem.get("cVolume")==null?"":String.valueOf(carInfoItem.get("cVolume"));
		this.carNo=carInfoItem.get("carNO")==null?"":String.valueOf(carInfoItem.get("carNO"));
		this.carNoColor=carInfoItem.get("carNOColor")==null?"":String.valueOf(carInfoItem.get("carNOColor"));
		this.carStatus=carInfoItem.get("carStatus")==null?"":String.valueOf(carInfoItem.get("carStatus"));
		// A null or "" value gives 0; anything else is parsed from its toString(), so "2" gives 2,
		// while "1.0" or "abc" throws NumberFormatException out of the constructor.
		this.loadStatus=carInfoItem.get("loadStatus")==null||"".equals(carInfoItem.get("loadStatus"))?0:Integer.parseInt(carInfoItem.get("loadStatus").toString());
		this.carColor=carInfoItem.get("carColor")==null?"":String.valueOf(carInfoItem.get("carColor"));
		this.frontPhotoUrl=carInfoItem.get("frontPhotoUrl")==null?"":String.valueOf(carInfoItem.get("frontPhotoUrl"));
		this.sidePhotoUrl=carInfoItem.get("sidePhotoUrl")==null?"":String.valueOf(carInfoItem.get("sidePhotoUrl"));
		this.backPhotoUrl=carInfoItem.get("backPhotoUrl")==null?"":String.valueOf(carInfoItem.get("backPhotoUrl"));
		// Only the exact text "Y" sets the flag: "y", "1" or a Boolean true (which becomes "true")
		// all give false.
		this.bindingGps=carInfoItem.get("isBindingGPS")==null?false:"Y".equals(String.valueOf(carInfoItem.get("isBindingGPS")));
		this.hasGps=carInfoItem.get("hasGPS")==null?false:"Y".equals(String.valueOf(carInfoItem.get("hasGPS")));
		
		// These fields go through MapUtils.getString, so their value for a missing key is whatever
		// that helper returns, not necessarily "". The keys "ylpubUser" and "yremark" are
		// lower-cased differently from their fields and must match the incoming map exactly.
		this.ylSource = MapUtils.getString(carInfoItem, "ylSource");
		this.ylDest = MapUtils.getString(carInfoItem, "ylDest");
		this.ylPubUser = MapUtils.getString(carInfoItem, "ylpubUser");
		this.ylPubTel = MapUtils.getString(carInfoItem, "ylPubTel");
		this.ylStartDate = MapUtils.getString(carInfoItem, "ylStartDate");
		this.ylEndDate = MapUtils.getString(carInfoItem, "ylEndDate");
		this.isMy = MapUtils.getString(carInfoItem, "isMy");
		this.yRemark = MapUtils.getString(carInfoItem, "yremark");
		this.contacts = MapUtils.getString(carInfoItem, "contacts");
		this.contactTel = MapUtils.getString(carInfoItem, "contactTel");
		this.oftenRunArea = MapUtils.getString(carInfoItem, "oftenRunArea");
	}

	private String carId;
	private String brand;
	private String model;
	private String carLength;
	private String carWeight;
	private String carVolume;
	private String carNo;
	private String carNoColor;
	private String carStatus;
	private int loadStatus;
	private String carColor;
	private String frontPhotoUrl;
	private String sidePhotoUrl;
	private String backPhotoUrl;
	private boolean bindingGps;
	private boolean hasGps;
	
	private String ylSource;
	private String ylDest;
	private String ylPubUser;
	private String ylPubTel;
	private String ylStartDate;
	private String ylEndDate;
	private String isMy;
	private String yRemark;
	private String contacts;
	private String contactTel;
	private String oftenRunArea;
	
	public String getCarId() {
		return carId;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getCarLength() {
		return carLength;
	}
	public void setCarLength(String carLength) {
		this.carLength = carLength;
	}
	public String getCarWeight() {
		return carWeight;
	}
	public void setCarWeight(String carWeight) {
		this.carWeight = carWeight;
	}
	public String getCarVolume() {
		return carVolume;
	}
	public void setCarVolume(String carVolume) {
		this.carVolume = carVolume;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public String getCarNoColor() {
		return carNoColor;
	}
	public void setCarNoColor(String carNoColor) {
		this.carNoColor = carNoColor;
	}
	public String getCarStatus() {
		return carStatus;
	}
	public void setCarStatus(String carStatus) {
		this.carStatus = carStatus;
	}
	public int getLoadStatus() {
		return loadStatus;
	}
	public void setLoadStatus(int loadStatus) {
		this.loadStatus = loadStatus;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getFrontPhotoUrl() {
		return frontPhotoUrl;
	}
	public void setFrontPhotoUrl(String frontPhotoUrl) {
		this.frontPhotoUrl = frontPhotoUrl;
	}
	public String getSidePhotoUrl() {
		return sidePhotoUrl;
	}
	public void setSidePhotoUrl(String sidePhotoUrl) {
		this.sidePhotoUrl = sidePhotoUrl;
	}
	public String getBackPhotoUrl() {
		return backPhotoUrl;
	}
	public void setBackPhotoUrl(String backPhotoUrl) {
		this.backPhotoUrl = backPhotoUrl;
	}
	public boolean isBindingGps() {
		return bindingGps;
	}
	public void setBindingGps(boolean bindingGps) {
		this.bindingGps = bindingGps;
	}
	/**
	 * Unlike the other accessors this one has no get/is prefix, so anything that pairs accessors
	 * by the JavaBeans naming pattern will not match it with setHasGps.
	 */
	public boolean hasGps() {
		return hasGps;
	}
	public void setHasGps(boolean hasGps) {
		this.hasGps = hasGps;
	}
	
	
	public String getYlSource() {
		return ylSource;
	}

	public void setYlSource(String ylSource) {
		this.ylSource = ylSource;
	}

	public String getYlDest() {
		return ylDest;
	}

	public void setYlDest(String ylDest) {
		this.ylDest = ylDest;
	}

	public String getYlPubUser() {
		return ylPubUser;
	}

	public void setYlPubUser(String ylPubUser) {
		this.ylPubUser = ylPubUser;
	}

	public String getYlPubTel() {
		return ylPubTel;
	}

	public void setYlPubTel(String ylPubTel) {
		this.ylPubTel = ylPubTel;
	}

	public String getYlStartDate() {
		return ylStartDate;
	}

	public void setYlStartDate(String ylStartDate) {
		this.ylStartDate = ylStartDate;
	}

	public String getYlEndDate() {
		return ylEndDate;
	}

	public void setYlEndDate(String ylEndDate) {
		this.ylEndDate = ylEndDate;
	}

	public String getIsMy() {
		return isMy;
	}

	public void setIsMy(String isMy) {
		this.isMy = isMy;
	}

	public String getYRemark() {
		return yRemark;
	}

	public void setYRemark(String yRemark) {
		this.yRemark = yRemark;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}
	
	public String getOftenRunArea() {
		return oftenRunArea;
	}
	
	public void setOftenRunArea(String oftenRunArea) {
		this.oftenRunArea = oftenRunArea;
	}
	
	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order differs from the declaration order: carNo comes before brand, and
		// carVolume comes before carWeight. The creator has to follow this order, because a Parcel
		// is read strictly in sequence and a mismatch silently shifts values into the wrong
		// fields.
		dest.writeString(this.carId);
		dest.writeString(this.carNo);
		dest.writeString(this.carNoColor);
		dest.writeString(this.brand);
		dest.writeString(this.model);
		dest.writeString(this.carLength);
		dest.writeString(this.carVolume);
		dest.writeString(this.carWeight);
		dest.writeInt(this.loadStatus);
		dest.writeString(this.carStatus);
		dest.writeString(this.carColor);
		dest.writeString(this.frontPhotoUrl);
		dest.writeString(this.sidePhotoUrl);
		dest.writeString(this.backPhotoUrl);
		// Each boolean takes one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (this.bindingGps ? 1 : 0));
		dest.writeByte((byte) (this.hasGps ? 1 : 0));
		
		// A new field must be written and read at the same position on both sides, or every value
		// after it shifts.
		dest.writeString(this.ylSource);
		dest.writeString(this.ylDest);
		dest.writeString(this.ylPubUser);
		dest.writeString(this.ylPubTel);
		dest.writeString(this.ylStartDate);
		dest.writeString(this.ylEndDate);
		dest.writeString(this.isMy);
		dest.writeString(this.yRemark);
		dest.writeString(this.contacts);
		dest.writeString(this.contactTel);
		dest.writeString(this.oftenRunArea);
	}
	
	/**
	 * Android looks this field up by name when unparcelling, so it must stay public, static, final
	 * and named CREATOR.
	 */
	public static final Parcelable.Creator<CarInfo> CREATOR=new CarInfoCreator();

}
