/*
 * Stand-in for Umeng push's PushAgent (the served SDK lacks setDebugMode, and real pushes need
 * Umeng's servers). Only the members the app calls, plus deliver(), which hands a message body to
 * the registered push service as a push from the server would.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private Class<? extends UmengMessageService> serviceClass;
    private boolean debugMode;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /** Registers this install: its device token is made once and kept. */
    public void register(IUmengRegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
        String deviceToken = sp.getString("deviceToken", null);
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceToken", deviceToken).commit();
        }
        callback.onSuccess(deviceToken);
    }

    public void onAppStart() {
    }

    /** Hands a pushed message body to the registered service, as a push arriving would. */
    public void deliver(String messageBody) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(UmengMessageService.MESSAGE_BODY, messageBody);
        context.startService(intent);
    }
}
