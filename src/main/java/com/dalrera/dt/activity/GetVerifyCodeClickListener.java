/*
 * Requests an SMS code for the phone number passed to NewPassWordActivity as the "tel" extra. The
 * countdown starts and the button is disabled before the request goes out, and a failed send
 * undoes both through the timer.
 */
package com.dalrera.dt.activity;

import android.content.IntentFilter;
import android.view.View;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.SmsReciver;
import com.dalrera.dt.pojo.HttpResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证弹窗的获取验证码：向 "tel" 手机号发短信，开始倒计时，并监听短信自动填入验证码
 */
class GetVerifyCodeClickListener implements View.OnClickListener {

	private final NewPassWordActivity activity;

	GetVerifyCodeClickListener(NewPassWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The receiver is created and registered on the first tap only; later taps reuse it, so a
		// second receiver is never registered.
		if (activity.smsReceiver == null) {
			activity.smsReceiver = new SmsReciver(activity.smsHandler);
			activity.registerReceiver(activity.smsReceiver, new IntentFilter(SmsReciver.ACTION));
		}
		activity.countDownTimer.start();
		activity.getCodeButton.setEnabled(false);

		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("phone", activity.getIntent().getStringExtra("tel"));
		ApiClient.requestQuietly(activity, "driver.sendMsg", requestBody, new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				if (!"1".equals(result.getResult())) {
					Toast.makeText(activity, "发送失败，" + result.getInfo(), Toast.LENGTH_SHORT).show();
					// Cancelling stops the ticks, and calling onFinish directly then restores the
					// button's text and enables it at once.
					activity.countDownTimer.cancel();
					activity.countDownTimer.onFinish();
				}
			}
		});
	}
}
