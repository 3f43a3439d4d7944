package com.dalrera.dt.activity;

import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;

/**
 * Answer of "driver.replyTransportOrder". On success the reply ("Y" accept, "N" reject) is kept
 * for the caller's result and the order is loaded again to show its new status.
 */
public class ReplyCallback implements ResultCallback {

	private final WorkOrderInfoActivity activity;
	private final String isAgree;

	public ReplyCallback(WorkOrderInfoActivity activity, String isAgree) {
		this.activity = activity;
		this.isAgree = isAgree;
	}

	@Override
	public void onResult(HttpResult httpResult) {
		Toast.makeText(activity, httpResult.getInfo(), Toast.LENGTH_SHORT).show();
		if ("1".equals(httpResult.getResult())) {
			activity.agreeResult = isAgree;
			activity.initViews();
		}
	}
}
