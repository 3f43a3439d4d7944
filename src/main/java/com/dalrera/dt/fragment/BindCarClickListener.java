package com.dalrera.dt.fragment;

import android.content.Intent;
import android.view.View;

import com.dalrera.dt.activity.AddCarNumberActivity;

/**
 * "Bind a car" hint of CarAuthFragment, shown while no car is bound: opens the first step of
 * binding a truck (entering the plate number).
 */
public class BindCarClickListener implements View.OnClickListener {

	private CarAuthFragment fragment;

	public BindCarClickListener(CarAuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(), AddCarNumberActivity.class));
	}
}
