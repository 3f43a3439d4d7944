package com.dalrera.dt.fragment;

import android.view.View;

/**
 * Car front photo slot (1) of CarAuthFragment: opens the photo menu for it.
 */
public class FrontPhotoClickListener implements View.OnClickListener {

	private CarAuthFragment fragment;

	public FrontPhotoClickListener(CarAuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.photoIndex = 1;
		fragment.showPhotoMenu();
	}
}
