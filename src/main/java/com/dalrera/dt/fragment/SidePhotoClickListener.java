package com.dalrera.dt.fragment;

import android.view.View;

/**
 * Photo slot of the verification pages: car side (slot 2) of CarAuthFragment, ID card front (slot 2) of
 * DriverAuthFragment. Opens the photo menu for that slot.
 */
public class SidePhotoClickListener implements View.OnClickListener {

	private CarAuthFragment carAuthFragment;
	private DriverAuthFragment driverAuthFragment;

	public SidePhotoClickListener(CarAuthFragment fragment) {
		this.carAuthFragment = fragment;
	}

	public SidePhotoClickListener(DriverAuthFragment fragment) {
		this.driverAuthFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (carAuthFragment != null) {
			carAuthFragment.photoIndex = 2;
			carAuthFragment.showPhotoMenu();
		} else {
			driverAuthFragment.photoType = 2;
			driverAuthFragment.showPhotoPopup();
		}
	}
}
