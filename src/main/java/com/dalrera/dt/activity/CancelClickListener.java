package com.dalrera.dt.activity;

import android.content.DialogInterface;
import android.view.View;

/**
 * Negative button of WorkOrderInfoActivity's confirm dialog: closes it, nothing is sent.
 * Cancel button of CarSettingItemActivity: closes the item screen, nothing is saved.
 */
public class CancelClickListener implements DialogInterface.OnClickListener, View.OnClickListener {

	private WorkOrderInfoActivity orderActivity;
	private CarSettingItemActivity itemActivity;

	public CancelClickListener(WorkOrderInfoActivity activity) {
		this.orderActivity = activity;
	}

	public CancelClickListener(CarSettingItemActivity activity) {
		this.itemActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		itemActivity.finish();
	}
}
