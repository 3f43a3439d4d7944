package com.dalrera.dt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "park_code": the area picked for the park list (extra "codes"); the list restarts at page 1
 * for that area.
 */
public class ParkCodeReceiver extends BroadcastReceiver {

	private final ParkFragment fragment;

	public ParkCodeReceiver(ParkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ParkFragment.pageNum = 1;
		fragment.areaCode = intent.getStringExtra("codes") == null ? "" : intent.getStringExtra("codes");
		fragment.fetchParks(fragment.new MoreCallback());
	}
}
