/*
 * Handles the login reply after a new password is set in NewPassWordActivity. Any result other
 * than "1" goes to showPromptDialog with the server's info. Otherwise the user is built, stored
 * with the password, kept on the activity and passed to openCarStatus.
 */
package com.dalrera.dt.activity;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Utils;

import java.util.Map;

/**
 * driver.userLogin 的回答：登录成功时保存用户（密码存加密后的值）并进入车辆状态页；
 * 不成功时（如换了设备）提示原因，确定后弹出短信验证
 */
@SuppressWarnings("unchecked")
class NewPassWordLoginCallback implements ResultCallback {

	private final NewPassWordActivity activity;
	private final String pwd;

	NewPassWordLoginCallback(NewPassWordActivity activity, String pwd) {
		this.activity = activity;
		this.pwd = pwd;
	}

	@Override
	public void onResult(HttpResult result) {
		if (!"1".equals(result.getResult())) {
			activity.showPromptDialog(result.getInfo());
			return;
		}
		// A reply without a map still gives an empty UserInfo, so the steps below run either way.
		UserInfo user = result.getRsObj() instanceof Map
				? new UserInfo((Map<String, ?>) result.getRsObj()) : new UserInfo();
		// An empty tel is filled from the "tel" extra that the page was opened with.
		if (user.getTel() == null || "".equals(user.getTel())) {
			user.setTel(activity.getIntent().getStringExtra("tel"));
		}
		UserService.saveUserInfo(activity, user);
		// The password is stored only after Utils.encode has transformed it.
		UserService.updateUserPwd(activity, Utils.encode(pwd));
		activity.userInfo = user;
		activity.openCarStatus(user);
	}
}
