/*
 * Empties the password-recovery screen's phone field through the field that ResetPassWordActivity
 * exposes; the code field is left as it is.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 手机号输入框旁的清除按钮
 */
class ResetClearClickListener implements View.OnClickListener {

    private final ResetPassWordActivity activity;

    ResetClearClickListener(ResetPassWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.phoneEdit.setText("");
    }
}
