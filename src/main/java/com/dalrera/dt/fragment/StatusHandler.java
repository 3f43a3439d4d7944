/*
 * Runs on the handler's looper and passes the message's obj, cast to String, to
 * MyAccountNumberPersonalFragment.updateStatus.
 */
package com.dalrera.dt.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * 个人认证页收到审核状态（广播的 ispass）后在主线程刷新状态显示
 */
class StatusHandler extends Handler {

    private final MyAccountNumberPersonalFragment fragment;

    StatusHandler(MyAccountNumberPersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message may arrive after the fragment has left its activity, so it is ignored unless
        // the fragment is still added.
        if (fragment.isAdded()) {
            fragment.updateStatus((String) msg.obj);
        }
    }
}
