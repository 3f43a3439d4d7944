/*
 * Only forwards the tap to resetPassword of NewPassWordActivity; this listener checks nothing
 * itself.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 设置新密码页确定按钮：校验两次输入的新密码并提交重置
 */
class NewPassWordLoginClickListener implements View.OnClickListener {

	private final NewPassWordActivity activity;

	NewPassWordLoginClickListener(NewPassWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetPassword();
	}
}
