package com.dalrera.dt.activity;

import android.content.Intent;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Answer of driver.bindingGpsTruck for AddCarInfoActivity: the bound truck the server returns
 * becomes the user's car (with its GPS flags set and the usual run area chosen in the form).
 * When the binding was started to seek goods (addType "2") the route screen follows; the form
 * closes. On failure the server's reason is shown and the form stays.
 */
public class GpsBindCallback implements ResultCallback {

	private AddCarInfoActivity activity;

	public GpsBindCallback(AddCarInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(HttpResult result) {
		if (!"1".equals(result.getResult())) {
			Toast.makeText(activity, result.getInfo(), Toast.LENGTH_SHORT).show();
			return;
		}
		CarInfo car = toCarInfo(result.getRsObj());
		car.setBindingGps(true);
		car.setHasGps(true);
		car.setOftenRunArea(activity.dailyRouteText.getText().toString());
		bound(activity, car);
	}

	/**
	 * The truck as the server answers a binding: TRUCK_ID, TRUCK_PLATE, TRUCK_PLATE_COLOR,
	 * TRUCK_BRAND, TRUCK_TYPE, TRUCK_LENGTH, TRUCK_TON, TRUCK_CUNE, CONTACTS, CONTACT_TEL.
	 */
	@SuppressWarnings("unchecked")
	static CarInfo toCarInfo(Object rsObj) {
		Map<String, ?> truck = rsObj instanceof Map ? (Map<String, ?>) rsObj : new HashMap<String, Object>();
		CarInfo car = new CarInfo();
		car.setCarId(MapUtils.getString(truck, "TRUCK_ID"));
		car.setCarNo(MapUtils.getString(truck, "TRUCK_PLATE"));
		car.setCarNoColor(MapUtils.getString(truck, "TRUCK_PLATE_COLOR"));
		car.setBrand(MapUtils.getString(truck, "TRUCK_BRAND"));
		car.setModel(MapUtils.getString(truck, "TRUCK_TYPE"));
		car.setCarLength(MapUtils.getString(truck, "TRUCK_LENGTH"));
		car.setCarWeight(MapUtils.getString(truck, "TRUCK_TON"));
		car.setCarVolume(MapUtils.getString(truck, "TRUCK_CUNE"));
		car.setContacts(MapUtils.getString(truck, "CONTACTS"));
		car.setContactTel(MapUtils.getString(truck, "CONTACT_TEL"));
		return car;
	}

	/** Saves the bound truck as the user's car and leaves the form. */
	static void bound(AddCarInfoActivity activity, CarInfo car) {
		UserService.saveCarInfo(activity, car);
		if ("2".equals(activity.addType)) {
			activity.startActivity(new Intent(activity, SetFromToActivity.class));
		}
		activity.finish();
	}
}
