package com.dalrera.dt.fragment;

import android.view.View;

/**
 * Photo slot of the verification pages: driving licence (slot 4) of CarAuthFragment, driving licence (slot 4) of
 * DriverAuthFragment. Opens the photo menu for that slot.
 */
public class LicensePhotoClickListener implements View.OnClickListener {

	private CarAuthFragment carAuthFragment;
	private DriverAuthFragment driverAuthFragment;

	public LicensePhotoClickListener(CarAuthFragment fragment) {
		this.carAuthFragment = fragment;
	}

	public LicensePhotoClickListener(DriverAuthFragment fragment) {
		this.driverAuthFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (carAuthFragment != null) {
			carAuthFragment.photoIndex = 4;
			carAuthFragment.showPhotoMenu();
		} else {
			driverAuthFragment.photoType = 4;
			driverAuthFragment.showPhotoPopup();
		}
	}
}
