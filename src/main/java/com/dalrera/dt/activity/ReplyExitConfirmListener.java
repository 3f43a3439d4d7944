package com.dalrera.dt.activity;

import android.view.View;

/**
 * "确定" in ReplyOrderActivity's exit popup: closes the popup, drops the draft and leaves the screen.
 */
public class ReplyExitConfirmListener implements View.OnClickListener {

	private final ReplyOrderActivity activity;

	public ReplyExitConfirmListener(ReplyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.popupWindow != null) {
			activity.popupWindow.dismiss();
		}
		activity.replyPrefsEditor.clear().commit();
		activity.finish();
	}
}
