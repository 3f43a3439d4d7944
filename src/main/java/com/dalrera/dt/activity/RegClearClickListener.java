/*
 * Empties the registration screen's phone field; a get-code click after that stops at the
 * enter-phone toast.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 手机号输入框旁的清除按钮
 */
class RegClearClickListener implements View.OnClickListener {

    private final RegActivity activity;

    RegClearClickListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.phoneEdit.setText("");
    }
}
