package com.dalrera.dt.activity;

import android.view.View;

/**
 * The add-photo placeholder of ReplyOrderActivity: opens the take/choose photo menu.
 */
public class ReplyPhotoClickListener implements View.OnClickListener {

	private final ReplyOrderActivity activity;

	public ReplyPhotoClickListener(ReplyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showPhotoMenu();
	}
}
