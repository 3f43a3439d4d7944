package com.dalrera.dt.activity;

import android.view.View;

/**
 * ParkInfoActivity's phone of the room (lodging) service: offers to call the number shown.
 */
public class ParkRoomPhoneClickListener implements View.OnClickListener {

	private final ParkInfoActivity activity;

	public ParkRoomPhoneClickListener(ParkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ParkPhoneClickListener.call(activity, "住宿电话", activity.roomPhoneView.getText().toString());
	}
}
