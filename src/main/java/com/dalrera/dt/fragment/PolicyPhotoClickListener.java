package com.dalrera.dt.fragment;

import android.view.View;

/**
 * Insurance policy photo slot (5) of CarAuthFragment: opens the photo menu for it.
 */
public class PolicyPhotoClickListener implements View.OnClickListener {

	private CarAuthFragment fragment;

	public PolicyPhotoClickListener(CarAuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.photoIndex = 5;
		fragment.showPhotoMenu();
	}
}
