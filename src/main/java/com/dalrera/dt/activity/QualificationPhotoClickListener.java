package com.dalrera.dt.activity;

import android.view.View;

/**
 * Qualification certificate photo slot (5) of DriverAuthActivity: opens the photo menu for it.
 */
public class QualificationPhotoClickListener implements View.OnClickListener {

	private DriverAuthActivity activity;

	public QualificationPhotoClickListener(DriverAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.photoType = 5;
		activity.showPhotoMenu();
	}
}
