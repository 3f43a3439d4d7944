/*
 * Takes the code that SmsReciver extracts from an incoming SMS and fills the recovery screen's
 * code field.
 */
package com.dalrera.dt.activity;

import android.os.Handler;
import android.os.Message;

import com.dalrera.comm.util.SmsReciver;

/**
 * 找回密码页的短信 Handler：SmsReciver 从短信中取出的验证码填入验证码框
 */
class ResetHandler extends Handler {

    private final ResetPassWordActivity activity;

    ResetHandler(ResetPassWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message kinds, or a message with no code, are ignored, keeping whatever the user
        // typed.
        if (msg.what == SmsReciver.MSG_CODE && msg.obj != null) {
            activity.codeEdit.setText((String) msg.obj);
        }
    }
}
