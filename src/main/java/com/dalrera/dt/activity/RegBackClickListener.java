/*
 * Title-bar back arrow of the registration screen calls onBackPressed, so it behaves exactly like
 * the system back key.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 注册页标题栏的返回：与返回键相同，回到登录页
 */
class RegBackClickListener implements View.OnClickListener {

    private final RegActivity activity;

    RegBackClickListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
