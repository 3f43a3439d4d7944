package com.dalrera.dt.fragment;

import android.view.View;

/**
 * Photo slot of the verification pages: car back (slot 3) of CarAuthFragment, ID card back (slot 3) of
 * DriverAuthFragment. Opens the photo menu for that slot.
 */
public class BackPhotoClickListener implements View.OnClickListener {

	private CarAuthFragment carAuthFragment;
	private DriverAuthFragment driverAuthFragment;

	public BackPhotoClickListener(CarAuthFragment fragment) {
		this.carAuthFragment = fragment;
	}

	public BackPhotoClickListener(DriverAuthFragment fragment) {
		this.driverAuthFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (carAuthFragment != null) {
			carAuthFragment.photoIndex = 3;
			carAuthFragment.showPhotoMenu();
		} else {
			driverAuthFragment.photoType = 3;
			driverAuthFragment.showPhotoPopup();
		}
	}
}
