/*
 * Static screen that only sets its layout and the title asking the user to install WeChat.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;

/**
 * 提示用户先安装微信
 */
public class WeChatInstallationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_installation);
        tvTitle.setText("安装微信");
    }
}
