/*
 * Handles a tap on the title of CarStatusActivity. UserService.getCarInfo decides the target: a
 * stored car opens CarSettingActivity, and no car opens AddCarNumberActivity with addType "1".
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.view.View;

import com.dalrera.dt.service.UserService;

/**
 * 点击标题：已绑定车辆时打开车辆设置，没有车辆时去添加车辆
 */
class CarTitleClickListener implements View.OnClickListener {

	private final CarStatusActivity activity;

	CarTitleClickListener(CarStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (UserService.getCarInfo(activity) != null) {
			intent = new Intent(activity, CarSettingActivity.class);
		} else {
			intent = new Intent(activity, AddCarNumberActivity.class);
			// 只添加车辆，添加后不转去寻找货源
			intent.putExtra("addType", "1");
		}
		activity.startActivity(intent);
	}
}
