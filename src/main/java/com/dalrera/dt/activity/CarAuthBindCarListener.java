package com.dalrera.dt.activity;

import android.content.Intent;
import android.view.View;

/**
 * "Bind a car" hint of CarAuthActivity, shown while no car is bound: opens the first step of
 * binding a truck (entering the plate number).
 */
public class CarAuthBindCarListener implements View.OnClickListener {

	private CarAuthActivity activity;

	public CarAuthBindCarListener(CarAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, AddCarNumberActivity.class));
	}
}
