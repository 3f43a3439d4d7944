/*
 * The title bar back button calls onBackPressed, so it follows whatever the back key does on
 * NewPassWordActivity.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 设置新密码页标题栏的返回：与返回键相同，关闭本页
 */
class NewPassWordLeftClickListener implements View.OnClickListener {

	private final NewPassWordActivity activity;

	NewPassWordLeftClickListener(NewPassWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
