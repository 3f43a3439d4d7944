package com.dalrera.dt.activity;

import android.view.View;

/**
 * Sends ReplyOrderActivity's report with the status last chosen.
 */
public class ReplySendClickListener implements View.OnClickListener {

	private final ReplyOrderActivity activity;

	public ReplySendClickListener(ReplyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reportOrder();
	}
}
