package com.dalrera.dt.activity;

import android.view.View;

/**
 * DiscoveryDetailActivity's call icon: offers to call the merchant's phone shown.
 */
public class CallClickListener implements View.OnClickListener {

	private final DiscoveryDetailActivity activity;

	public CallClickListener(DiscoveryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ParkPhoneClickListener.call(activity, "商家电话", activity.phoneText.getText().toString());
	}
}
