package com.dalrera.dt.activity;

import android.view.View;

/**
 * ID card back photo slot (3) of DriverAuthActivity: opens the photo menu for it.
 */
public class BackPhotoClickListener implements View.OnClickListener {

	private DriverAuthActivity activity;

	public BackPhotoClickListener(DriverAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.photoType = 3;
		activity.showPhotoMenu();
	}
}
