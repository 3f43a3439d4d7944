package com.dalrera.dt.fragment;

import android.view.View;

/**
 * ParkFragment's clear icon: empties the name search and lists the parks again from page 1.
 */
public class ClearClickListener implements View.OnClickListener {

	private final ParkFragment fragment;

	public ClearClickListener(ParkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.searchEdit.setText("");
		fragment.parkName = "";
		ParkFragment.pageNum = 1;
		fragment.fetchParks(fragment.new ReloadCallback());
	}
}
