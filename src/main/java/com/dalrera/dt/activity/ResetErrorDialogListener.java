/*
 * OK button of the recovery screen's error dialog only dismisses it, leaving the phone and code
 * fields as entered so they can be corrected.
 */
package com.dalrera.dt.activity;

import android.content.DialogInterface;

/**
 * 错误对话框的确定按钮：关闭对话框，留在找回密码页改正
 */
class ResetErrorDialogListener implements DialogInterface.OnClickListener {

    private final ResetPassWordActivity activity;

    ResetErrorDialogListener(ResetPassWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
