/*
 * Title-bar back arrow of the password-recovery screen calls onBackPressed, so it behaves exactly
 * like the system back key.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 找回密码页标题栏的返回：与返回键相同，回到登录页
 */
class ResetBackClickListener implements View.OnClickListener {

    private final ResetPassWordActivity activity;

    ResetBackClickListener(ResetPassWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
