/*
 * Confirm button of the cancel-search popup: it closes the popup first, then has the activity
 * cancel the truck's search, with CancelTruckCallback handling the reply.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 取消找货弹窗的"确定"：关闭弹窗，向服务器取消该车的找货
 */
class CancelConfirmClickListener implements View.OnClickListener {

	private final CarStatusActivity activity;

	CancelConfirmClickListener(CarStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
		activity.cancelTruck(activity.new CancelTruckCallback());
	}
}
