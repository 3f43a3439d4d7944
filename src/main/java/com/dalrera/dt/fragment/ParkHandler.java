package com.dalrera.dt.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * ParkFragment's handler: a message posted to it from any thread goes on with the park list on
 * the main thread, filling in the next missing driving distance.
 */
public class ParkHandler extends Handler {

	private final ParkFragment fragment;

	public ParkHandler(ParkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.isAdded()) {
			fragment.fetchDistances();
		}
	}
}
