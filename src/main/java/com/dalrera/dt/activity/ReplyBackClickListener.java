package com.dalrera.dt.activity;

import android.view.View;

/**
 * Leaving ReplyOrderActivity: asks first through the exit popup.
 */
public class ReplyBackClickListener implements View.OnClickListener {

	private final ReplyOrderActivity activity;

	public ReplyBackClickListener(ReplyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showExitDialog();
	}
}
