package com.dalrera.dt.activity;

import android.view.View;

/**
 * ID card front photo slot (2) of DriverAuthActivity: opens the photo menu for it.
 */
public class FrontPhotoClickListener implements View.OnClickListener {

	private DriverAuthActivity activity;

	public FrontPhotoClickListener(DriverAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.photoType = 2;
		activity.showPhotoMenu();
	}
}
