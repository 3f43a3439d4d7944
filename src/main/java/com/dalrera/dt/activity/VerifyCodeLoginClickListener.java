/*
 * Sends the code typed in the SMS popup, with the "tel" intent extra, to driver.verifyCode. On
 * success it stops the countdown, unregisters the SMS receiver if one is held, closes the popup
 * and logs in with the same phone and the trimmed password field.
 */
package com.dalrera.dt.activity;

import android.view.View;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.pojo.HttpResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证弹窗的提交：向服务器核对验证码，正确时关闭弹窗并用新密码再次登录
 */
class VerifyCodeLoginClickListener implements View.OnClickListener {

	private final NewPassWordActivity activity;

	VerifyCodeLoginClickListener(NewPassWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String code = activity.authCodeInput.getText().toString().trim();
		if ("".equals(code)) {
			Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Declared final so the anonymous callback can use it; the same number is both checked and
		// used for login.
		final String tel = activity.getIntent().getStringExtra("tel");
		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("phone", tel);
		requestBody.put("code", code);
		ApiClient.request(activity, "driver.verifyCode", requestBody, new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				if ("1".equals(result.getResult())) {
					activity.countDownTimer.cancel();
					if (activity.smsReceiver != null) {
						activity.unregisterReceiver(activity.smsReceiver);
						activity.smsReceiver = null;
					}
					activity.authPopup.dismiss();
					// The password is read when the reply arrives, not when the button was tapped.
					activity.login(tel, activity.pwdInput.getText().toString().trim());
				} else {
					Toast.makeText(activity, result.getInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
