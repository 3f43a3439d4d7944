/*
 * Next button of the recovery screen: hands the phone check and the server check of the code to
 * ResetPassWordActivity.verifyCode.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 下一步：校验手机号并向服务器核对验证码
 */
class ResetNextClickListener implements View.OnClickListener {

    private final ResetPassWordActivity activity;

    ResetNextClickListener(ResetPassWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.verifyCode();
    }
}
