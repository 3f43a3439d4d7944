/*
 * Only a type "8" message, the fleet invitation, sends an "N" reply with the reason box text;
 * every other type just closes the dialog without telling the server.
 */
package com.dalrera.dt.base;

import android.content.DialogInterface;

/**
 * 车队邀请点"拒绝"：带上拒绝理由回复服务器；运单任务点"忽略"：只关掉对话框
 */
class NegativeClickListener implements DialogInterface.OnClickListener {

	private final FleetBroadcastReceiver receiver;

	NegativeClickListener(FleetBroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ("8".equals(receiver.type)) {
			receiver.replyTeam("N", receiver.reasonInput.getText().toString());
		}
		dialog.dismiss();
	}
}
