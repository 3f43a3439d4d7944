/*
 * Cancel button of CarStatusActivity's cancel-search popup: it only closes the popup, so no
 * request is sent.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 取消找货弹窗的"取消"：只关闭弹窗
 */
class CancelDismissClickListener implements View.OnClickListener {

	private final CarStatusActivity activity;

	CancelDismissClickListener(CarStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
	}
}
