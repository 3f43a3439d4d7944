/*
 * Only dismisses the dialog of NewPassWordActivity it belongs to, so the user stays on the page to
 * correct the input.
 */
package com.dalrera.dt.activity;

import android.content.DialogInterface;

/**
 * 设置新密码页错误对话框的确定：关闭对话框，留在本页
 */
class ErrorDialogClickListener implements DialogInterface.OnClickListener {

	private final NewPassWordActivity activity;

	ErrorDialogClickListener(NewPassWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
