package com.dalrera.dt.activity;

import android.view.View;

/**
 * Driving licence photo slot (4) of DriverAuthActivity: opens the photo menu for it.
 */
public class DriverPhotoClickListener implements View.OnClickListener {

	private DriverAuthActivity activity;

	public DriverPhotoClickListener(DriverAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.photoType = 4;
		activity.showPhotoMenu();
	}
}
