package com.dalrera.dt.fragment;

import android.content.DialogInterface;

import com.dalrera.dt.pojo.HttpResult;

/**
 * "Verify again" confirmed on a reviewed verification page: the page goes back to the
 * not-reviewed state, so the form can be edited and submitted anew. The driver page first reloads
 * its last verification, so the form starts from what was last submitted.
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
			final DriverAuthFragment fragment = driverAuthFragment;
			fragment.loadLastAuth(fragment.new LastAuthCallback() {
				@Override
				public void onResult(HttpResult result) {
					super.onResult(result);
					fragment.updateStatus("");
				}
			});
		}
	}
}
