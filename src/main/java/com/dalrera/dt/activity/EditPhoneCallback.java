/*
 * Handles the server's reply to the phone change made in PhoneSettingActivity. Only result "1"
 * changes anything: the SMS receiver and the timer are stopped, the new number from newPhoneInput
 * is saved to the local user, and the page closes.
 */
package com.dalrera.dt.activity;

import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.service.UserService;

/**
 * driver.editUser 的回答：成功时停止短信监听和倒计时，把新手机号存入本地用户并关闭本页；
 * 失败时提示原因
 */
class EditPhoneCallback implements ResultCallback {

	private final PhoneSettingActivity activity;

	EditPhoneCallback(PhoneSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(HttpResult result) {
		if (!"1".equals(result.getResult())) {
			Toast.makeText(activity, "修改失败，" + result.getInfo(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (activity.smsReceiver != null) {
			activity.unregisterReceiver(activity.smsReceiver);
			activity.smsReceiver = null;
		}
		activity.countDownTimer.cancel();
		String phone = activity.newPhoneInput.getText().toString();
		// The code is changed only when it equalled the old tel, so a code that was the phone
		// number follows the new number.
		if (activity.userInfo.getTel().equals(activity.userInfo.getCode())) {
			activity.userInfo.setCode(phone);
		}
		activity.userInfo.setTel(phone);
		UserService.saveUserInfo(activity, activity.userInfo);
		Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
