package com.dalrera.dt.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows a review status that arrived by broadcast on the verification page. Message.obj is the
 * status String: empty (not reviewed), "N", "D" or "Y".
 */
public class AuditStatusHandler extends Handler {

	private CarAuthFragment carAuthFragment;
	private DriverAuthFragment driverAuthFragment;

	public AuditStatusHandler(CarAuthFragment fragment) {
		super(Looper.getMainLooper());
		this.carAuthFragment = fragment;
	}

	public AuditStatusHandler(DriverAuthFragment fragment) {
		super(Looper.getMainLooper());
		this.driverAuthFragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		String status = (String) msg.obj;
		if (carAuthFragment != null) {
			carAuthFragment.applyAuditStatus(status);
		} else {
			driverAuthFragment.updateStatus(status);
		}
	}
}
