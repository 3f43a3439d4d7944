package com.dalrera.dt.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the photo menu's background (outside its list) closes DriverAuthActivity's photo
 * menu.
 */
public class PhotoMenuTouchListener implements View.OnTouchListener {

	private DriverAuthActivity activity;

	public PhotoMenuTouchListener(DriverAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.photoMenu != null && activity.photoMenu.isShowing()) {
			activity.photoMenu.dismiss();
		}
		return false;
	}
}
