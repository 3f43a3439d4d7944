package com.dalrera.dt.activity;

import android.view.View;

/**
 * Apply button of DriverAuthActivity: checks the form and asks to submit it.
 */
public class ApplyDriverClickListener implements View.OnClickListener {

	private DriverAuthActivity activity;

	public ApplyDriverClickListener(DriverAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitAuth();
	}
}
