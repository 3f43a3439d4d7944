/*
 * Clears only pwdInput of NewPassWordActivity by setting empty text; no other field or state is
 * touched.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 设置新密码页新密码输入框旁的清除按钮
 */
class NewPassWordClearClickListener implements View.OnClickListener {

	private final NewPassWordActivity activity;

	NewPassWordClearClickListener(NewPassWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pwdInput.setText("");
	}
}
