package com.dalrera.dt.fragment;

import android.view.View;

/**
 * Photo slot of the verification pages: road transport permit (slot 6) of CarAuthFragment, qualification certificate (slot 5) of
 * DriverAuthFragment. Opens the photo menu for that slot.
 */
public class TransportPhotoClickListener implements View.OnClickListener {

	private CarAuthFragment carAuthFragment;
	private DriverAuthFragment driverAuthFragment;

	public TransportPhotoClickListener(CarAuthFragment fragment) {
		this.carAuthFragment = fragment;
	}

	public TransportPhotoClickListener(DriverAuthFragment fragment) {
		this.driverAuthFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (carAuthFragment != null) {
			carAuthFragment.photoIndex = 6;
			carAuthFragment.showPhotoMenu();
		} else {
			driverAuthFragment.photoType = 5;
			driverAuthFragment.showPhotoPopup();
		}
	}
}
