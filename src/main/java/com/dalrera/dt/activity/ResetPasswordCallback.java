/*
 * Handles the password-reset answer for NewPassWordActivity. On success it logs in with the phone
 * and new password given at construction; otherwise the server's info goes to the error dialog.
 */
package com.dalrera.dt.activity;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;

/**
 * driver.resetPwd 的回答：重置成功时用手机号和新密码登录；失败时弹出错误对话框
 */
class ResetPasswordCallback implements ResultCallback {

	private final NewPassWordActivity activity;
	private final String tel;
	private final String pwd;

	ResetPasswordCallback(NewPassWordActivity activity, String tel, String pwd) {
		this.activity = activity;
		this.tel = tel;
		this.pwd = pwd;
	}

	@Override
	public void onResult(HttpResult result) {
		if ("1".equals(result.getResult())) {
			activity.login(tel, pwd);
		} else {
			activity.showErrorDialog(result.getInfo());
		}
	}
}
