package com.dalrera.dt.activity;

import android.view.View;

/**
 * Personal photo slot (1) of DriverAuthActivity: opens the photo menu for it.
 */
public class PersonalPhotoClickListener implements View.OnClickListener {

	private DriverAuthActivity activity;

	public PersonalPhotoClickListener(DriverAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.photoType = 1;
		activity.showPhotoMenu();
	}
}
