/*
 * OK button of the registration error dialog only dismisses it, leaving the form as filled so the
 * user can correct it.
 */
package com.dalrera.dt.activity;

import android.content.DialogInterface;

/**
 * 注册错误对话框的确定按钮：关闭对话框，留在注册页改正
 */
class RegErrorDialogListener implements DialogInterface.OnClickListener {

    private final RegActivity activity;

    RegErrorDialogListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
