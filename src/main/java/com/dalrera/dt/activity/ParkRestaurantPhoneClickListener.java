package com.dalrera.dt.activity;

import android.view.View;

/**
 * ParkInfoActivity's phone of the restaurant service: offers to call the number shown.
 */
public class ParkRestaurantPhoneClickListener implements View.OnClickListener {

	private final ParkInfoActivity activity;

	public ParkRestaurantPhoneClickListener(ParkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ParkPhoneClickListener.call(activity, "餐饮电话", activity.restaurantPhoneView.getText().toString());
	}
}
