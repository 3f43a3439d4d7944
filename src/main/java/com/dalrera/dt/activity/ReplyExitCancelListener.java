package com.dalrera.dt.activity;

import android.view.View;

/**
 * "取消" in ReplyOrderActivity's exit popup: closes the popup and stays.
 */
public class ReplyExitCancelListener implements View.OnClickListener {

	private final ReplyOrderActivity activity;

	public ReplyExitCancelListener(ReplyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.popupWindow != null) {
			activity.popupWindow.dismiss();
		}
	}
}
