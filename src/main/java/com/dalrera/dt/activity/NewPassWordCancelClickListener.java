/*
 * Leaves through onBackPressed, so any back handling that NewPassWordActivity defines also applies
 * to this button.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 设置新密码页取消按钮：放弃重置，与返回键相同关闭本页
 */
class NewPassWordCancelClickListener implements View.OnClickListener {

	private final NewPassWordActivity activity;

	NewPassWordCancelClickListener(NewPassWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
