package com.dalrera.dt.activity;

import android.content.Intent;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.service.LocationService;

/**
 * Answer of driver.bindingNormalTruck for AddCarInfoActivity: the bound truck becomes the user's
 * car without GPS, so the phone's own location service is started to place it; then as after a
 * GPS binding (GpsBindCallback). On failure the server's reason is shown and the form stays.
 */
public class NormalBindCallback implements ResultCallback {

	private AddCarInfoActivity activity;

	public NormalBindCallback(AddCarInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(HttpResult result) {
		if (!"1".equals(result.getResult())) {
			Toast.makeText(activity, result.getInfo(), Toast.LENGTH_SHORT).show();
			return;
		}
		CarInfo car = GpsBindCallback.toCarInfo(result.getRsObj());
		car.setBindingGps(false);
		car.setHasGps(false);
		car.setOftenRunArea(activity.dailyRouteNoGpsText.getText().toString());
		activity.startService(new Intent(activity, LocationService.class));
		GpsBindCallback.bound(activity, car);
	}
}
