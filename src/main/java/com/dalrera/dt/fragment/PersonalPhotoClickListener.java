package com.dalrera.dt.fragment;

import android.view.View;

/**
 * Personal photo slot (1) of DriverAuthFragment: opens the photo menu for it.
 */
public class PersonalPhotoClickListener implements View.OnClickListener {

	private DriverAuthFragment fragment;

	public PersonalPhotoClickListener(DriverAuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.photoType = 1;
		fragment.showPhotoPopup();
	}
}
