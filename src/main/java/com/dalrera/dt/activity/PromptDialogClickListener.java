/*
 * Confirm button of NewPassWordActivity's prompt dialog: opens the SMS verification popup,
 * whatever dialog or button index it receives.
 */
package com.dalrera.dt.activity;

import android.content.DialogInterface;

/**
 * 设置新密码页提示对话框的确定：弹出短信验证窗口，验证后再次登录
 */
class PromptDialogClickListener implements DialogInterface.OnClickListener {

	private final NewPassWordActivity activity;

	PromptDialogClickListener(NewPassWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showAuthPopup();
	}
}
