/*
 * When a waybill notification built by MsgManageService is tapped, announces it with the
 * openWaybill broadcast and brings up MainActivity; NEW_TASK is needed because a receiver's
 * context is not an activity.
 */
package com.dalrera.dt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrera.dt.activity.MainActivity;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("com.weimingfj.dt.openWaybill"));
        Intent newIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }
}
