package com.dalrera.dt.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Touch on the photo menu's background (outside its list) closes the menu of the verification
 * page. The popup itself is kept for the next show.
 */
public class PhotoMenuTouchListener implements View.OnTouchListener {

	private CarAuthFragment carAuthFragment;
	private DriverAuthFragment driverAuthFragment;

	public PhotoMenuTouchListener(CarAuthFragment fragment) {
		this.carAuthFragment = fragment;
	}

	public PhotoMenuTouchListener(DriverAuthFragment fragment) {
		this.driverAuthFragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PopupWindow popup = carAuthFragment != null ? carAuthFragment.photoPopup : driverAuthFragment.photoPopup;
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		return false;
	}
}
