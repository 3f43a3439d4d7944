/*
 * Logout button: after confirmation it overwrites the stored user with a new UserInfo carrying
 * only the old phone number, then starts the login screen in a new, cleared task. Cancel does
 * nothing.
 */
package com.dalrera.dt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dalrera.dt.R;
import com.dalrera.dt.activity.LoginActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

/**
 * "退出登录"按钮：确认后清除本地登录信息（只保留手机号），回到登录页面。
 */
class ExitClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    ExitClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final Context context = fragment.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title_prompt);
        builder.setMessage("确认退出登录？");
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saving a fresh UserInfo replaces every stored field; only the phone number is
                // carried over.
                UserInfo loggedOut = new UserInfo();
                loggedOut.setTel(UserService.getUser(context).getTel());
                UserService.saveUserInfo(context, loggedOut);
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the existing activities, so Back from
                // the login screen does not return to the logged-in pages.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fragment.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.btn_cancle, null);
        builder.show();
    }
}
