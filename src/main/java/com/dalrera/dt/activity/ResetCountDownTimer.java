/*
 * Drives the recovery screen's get-code button label. Each tick shows the whole seconds left, and
 * the finish restores the resend label and re-enables the button.
 */
package com.dalrera.dt.activity;

import android.os.CountDownTimer;

/**
 * 找回密码页获取验证码按钮的倒计时：计时中显示剩余秒数，结束后按钮恢复可点
 */
class ResetCountDownTimer extends CountDownTimer {

    private final ResetPassWordActivity activity;

    ResetCountDownTimer(ResetPassWordActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Division truncates, so 59999 ms left shows 59, not 60.
        activity.getCodeButton.setText("重新获取" + millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        activity.getCodeButton.setText("重新发送");
        activity.getCodeButton.setEnabled(true);
    }
}
