/*
 * Rebuilds a CarInfo by reading the parcel strictly in sequence, mostly strings, with loadStatus
 * as an int and the two GPS flags as single bytes. Since a parcel has no field names, one read of
 * the wrong type or in the wrong place shifts every field after it. Adding a field means adding it
 * at the same position here and in writeToParcel.
 */
package com.dalrera.dt.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CarInfo 的 Parcelable.Creator：按 CarInfo.writeToParcel 的顺序读回
 */
public class CarInfoCreator implements Parcelable.Creator<CarInfo> {

	@Override
	public CarInfo createFromParcel(Parcel source) {
		CarInfo car = new CarInfo();
		car.setCarId(source.readString());
		car.setCarNo(source.readString());
		car.setCarNoColor(source.readString());
		car.setBrand(source.readString());
		car.setModel(source.readString());
		car.setCarLength(source.readString());
		car.setCarVolume(source.readString());
		car.setCarWeight(source.readString());
		// loadStatus is read as an int, unlike the string fields around it.
		car.setLoadStatus(source.readInt());
		car.setCarStatus(source.readString());
		car.setCarColor(source.readString());
		car.setFrontPhotoUrl(source.readString());
		car.setSidePhotoUrl(source.readString());
		car.setBackPhotoUrl(source.readString());
		// Each GPS flag takes one byte, and any non-zero byte counts as true.
		car.setBindingGps(source.readByte() != 0);
		car.setHasGps(source.readByte() != 0);
		car.setYlSource(source.readString());
		car.setYlDest(source.readString());
		car.setYlPubUser(source.readString());
		car.setYlPubTel(source.readString());
		car.setYlStartDate(source.readString());
		car.setYlEndDate(source.readString());
		car.setIsMy(source.readString());
		car.setYRemark(source.readString());
		car.setContacts(source.readString());
		car.setContactTel(source.readString());
		car.setOftenRunArea(source.readString());
		return car;
	}

	@Override
	public CarInfo[] newArray(int size) {
		// Returns an array of nulls of the requested size.
		return new CarInfo[size];
	}
}
