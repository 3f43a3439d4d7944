/*
 * Takes an audit result string from msg.obj, stores it as the carrier status of the account
 * screen's user, saves that user locally and then checks the personal tab.
 */
package com.dalrera.dt.activity;

import android.os.Handler;
import android.os.Message;

import com.dalrera.dt.service.UserService;

/**
 * 我的账户页收到审核结果（ispass）时：记入本地用户的认证状态，并转到个人认证页签显示结果
 */
class ResultHandler extends Handler {

	private final MyAccountNumberActivity activity;

	ResultHandler(MyAccountNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String ispass = (String) msg.obj;
		// A null result changes nothing, not even the tab.
		if (ispass == null) {
			return;
		}
		if (activity.userInfo != null) {
			activity.userInfo.setCarrierStatus(ispass);
			UserService.saveUserInfo(activity, activity.userInfo);
		}
		activity.personalRadio.setChecked(true);
	}
}
