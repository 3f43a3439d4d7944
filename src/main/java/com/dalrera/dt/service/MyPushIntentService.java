/*
 * Forwards each incoming push message to MsgManageService instead of handling it here.
 */
package com.dalrera.dt.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengMessageService;
import com.dalrera.dt.common.Constant;

/**
 * 友盟推送消息处理：把推送内容交给 MsgManageService 保存并通知
 */
public class MyPushIntentService extends UmengMessageService {

    /**
     * Passes the raw body on under Constant.MSG_MANAGE without parsing or checking it, so a
     * missing body is forwarded as null.
     */
    @Override
    public void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra(MESSAGE_BODY);
        Log.d("info", "友盟推送消息：" + message);
        Intent msgIntent = new Intent(context, MsgManageService.class);
        msgIntent.putExtra(Constant.MSG_MANAGE, message);
        context.startService(msgIntent);
    }
}
