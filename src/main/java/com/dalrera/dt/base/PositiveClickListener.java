/*
 * For type "8" it replies to the fleet invitation with "Y" and the input text; every other type
 * accepts the transport order with an empty reason.
 */
package com.dalrera.dt.base;

import android.content.DialogInterface;

/**
 * 车队邀请点"接受"、运单任务点"查看"：回复服务器同意（邀请带上输入框里的文字）
 */
class PositiveClickListener implements DialogInterface.OnClickListener {

	private final FleetBroadcastReceiver receiver;

	PositiveClickListener(FleetBroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ("8".equals(receiver.type)) {
			receiver.replyTeam("Y", receiver.reasonInput.getText().toString());
		} else {
			receiver.replyTransportOrder("Y", "");
		}
	}
}
