package com.dalrera.dt.activity;

import android.view.View;

/**
 * ParkInfoActivity's phone of the repair service: offers to call the number shown.
 */
public class ParkRepairPhoneClickListener implements View.OnClickListener {

	private final ParkInfoActivity activity;

	public ParkRepairPhoneClickListener(ParkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ParkPhoneClickListener.call(activity, "维修电话", activity.repairPhoneView.getText().toString());
	}
}
