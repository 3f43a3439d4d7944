package com.dalrera.dt.activity;

import android.app.Activity;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;

/**
 * Answer of "driver.reportedTransportOrder": shows the server's info; on success the draft is
 * cleared and the screen closes with RESULT_OK, so the order screen that opened it reloads.
 */
public class ReplyReportCallback implements ResultCallback {

	private final ReplyOrderActivity activity;

	public ReplyReportCallback(ReplyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(HttpResult httpResult) {
		Toast.makeText(activity, httpResult.getInfo(), Toast.LENGTH_SHORT).show();
		if ("1".equals(httpResult.getResult())) {
			// The draft and its photos are sent: the next report starts empty.
			activity.replyPrefsEditor.clear().commit();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
