/*
 * Only forwards the tap to the activity's loadBindingTrucks; the activity does the work.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 标题栏右侧的切换图标：取当前用户绑定的车辆，弹出选择框
 */
class SwitchCarClickListener implements View.OnClickListener {

	private final CarStatusActivity activity;

	SwitchCarClickListener(CarStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadBindingTrucks();
	}
}
