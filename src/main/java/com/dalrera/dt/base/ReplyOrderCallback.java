/*
 * Toasts the server info for every reply. Only result "1" makes userService.update mark the
 * message at receiver.date as read ("Y") with this reply's agree value.
 */
package com.dalrera.dt.base;

import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;

/**
 * 运单任务的回复结果：提示服务器的信息；成功时把这条消息记为已读并记下回复（agree）
 */
class ReplyOrderCallback implements ResultCallback {

	private final FleetBroadcastReceiver receiver;
	private final String agree;

	ReplyOrderCallback(FleetBroadcastReceiver receiver, String agree) {
		this.receiver = receiver;
		this.agree = agree;
	}

	@Override
	public void onResult(HttpResult result) {
		if ("1".equals(result.getResult())) {
			receiver.userService.update("Y", agree, receiver.date);
		}
		Toast.makeText(receiver.context, result.getInfo(), Toast.LENGTH_SHORT).show();
	}
}
