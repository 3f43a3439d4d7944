/*
 * Drives the label of the registration get-code button. RegVerifyClickListener disables the button
 * and starts this timer, and the finish re-enables the button.
 */
package com.dalrera.dt.activity;

import android.os.CountDownTimer;

/**
 * 注册页获取验证码按钮的倒计时：计时中显示剩余秒数，结束后按钮恢复可点
 */
class RegCountDownTimer extends CountDownTimer {

    private final RegActivity activity;

    RegCountDownTimer(RegActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows whole seconds left, truncated: 119800 ms gives 119.
        activity.getVerifyCodeButton.setText("重新获取" + millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        activity.getVerifyCodeButton.setText("重新发送");
        activity.getVerifyCodeButton.setEnabled(true);
    }
}
