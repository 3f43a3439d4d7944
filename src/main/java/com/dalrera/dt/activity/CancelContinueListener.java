package com.dalrera.dt.activity;

import android.content.DialogInterface;

/**
 * "否" in AddCarInfoActivity's prompt when the business phone of the GPS form is not the
 * user's own: closes the prompt and leaves the form open to change the phone; nothing is sent.
 */
public class CancelContinueListener implements DialogInterface.OnClickListener {

	private AddCarInfoActivity activity;

	public CancelContinueListener(AddCarInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
