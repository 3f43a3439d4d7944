package com.dalrera.dt.activity;

import android.content.DialogInterface;

/**
 * "是" in AddCarInfoActivity's prompt when the business phone of the plain (non-GPS) form is not the
 * user's own: binds the truck anyway.
 */
public class ConfirmContinueNoGpsListener implements DialogInterface.OnClickListener {

	private AddCarInfoActivity activity;

	public ConfirmContinueNoGpsListener(AddCarInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.submitBinding();
	}
}
