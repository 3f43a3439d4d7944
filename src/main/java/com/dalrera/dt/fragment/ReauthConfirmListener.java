package com.dalrera.dt.fragment;

import android.content.DialogInterface;

/**
 * "Verify again" confirmed on a reviewed verification page: the page goes back to the
 * not-reviewed state, so the form can be edited and submitted anew.
 */
public class ReauthConfirmListener implements DialogInterface.OnClickListener {

	private CarAuthFragment carAuthFragment;
	private DriverAuthFragment driverAuthFragment;

	public ReauthConfirmListener(CarAuthFragment fragment) {
		this.carAuthFragment = fragment;
	}

	public ReauthConfirmListener(DriverAuthFragment fragment) {
		this.driverAuthFragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (carAuthFragment != null) {
			carAuthFragment.applyAuditStatus("");
		} else {
			driverAuthFragment.updateStatus("");
		}
	}
}
