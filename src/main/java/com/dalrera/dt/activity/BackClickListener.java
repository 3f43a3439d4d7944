package com.dalrera.dt.activity;

import android.content.Intent;
import android.view.View;

/**
 * WorkOrderInfoActivity's header button ("反馈"): opens ReplyOrderActivity for this order. The
 * reply screen's RESULT_OK comes back under refreshRequestCode and reloads the order.
 */
public class BackClickListener implements View.OnClickListener {

	private final WorkOrderInfoActivity activity;

	public BackClickListener(WorkOrderInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ReplyOrderActivity.class);
		intent.putExtra("id", activity.orderId);
		intent.putExtra("status", activity.orderStatus);
		activity.startActivityForResult(intent, activity.refreshRequestCode);
	}
}
