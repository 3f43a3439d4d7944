package com.dalrera.dt.activity;

import android.view.View;

/**
 * ParkInfoActivity's phone of the fuel station service: offers to call the number shown.
 */
public class ParkStationsPhoneClickListener implements View.OnClickListener {

	private final ParkInfoActivity activity;

	public ParkStationsPhoneClickListener(ParkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ParkPhoneClickListener.call(activity, "加油站电话", activity.stationsPhoneView.getText().toString());
	}
}
