/*
 * Serves two screens chosen by the "title" extra. With "设置" it is the settings page: its exit row
 * asks for confirmation, then clears the saved user down to the phone number and opens
 * LoginActivity. With any other title, the same layout is relabelled as a pay-password menu whose
 * two rows open PayPasswordChangeActivity and forgetPassWordActivity. The installed version name
 * is shown as "V" plus versionName and hidden in the pay-password mode. A receiver registered in
 * onCreate and removed in onDestroy finishes the activity when the "return_ybwallet" broadcast
 * arrives.
 */
package com.dalrera.dt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.view.BasePopupView;

/**
 * 设置、修改支付密码
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout exitLogin; //退出登录
    private TextView firstLyout;
    private TextView secondLayout;
    private RelativeLayout versonLayout;
    private TextView verson;
    private BroadcastReceiver broadcastReceiver;
    private static final String USER_TAG = "user_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settting);
        broadcastReceiver = new MBroadCastReceiver();
        IntentFilter filter = new IntentFilter("return_ybwallet");
        // Registering here pairs with the unregister in onDestroy; broadcastReceiver is always set
        // by this point, so the null check there always passes.
        registerReceiver(broadcastReceiver, filter);
        tvTitle.setText(getIntent().getStringExtra("title"));

        verson = ((TextView) findViewById(R.id.current_verson));
        versonLayout = ((RelativeLayout) findViewById(R.id.first_layout));

        //版本号
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        String versiontext = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // On NameNotFoundException versiontext stays empty and the version label shows blank
            // instead of failing.
            versiontext = "V" + packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        verson.setText(versiontext);

        // The mode is read back from the title just set from the extra; a missing extra leaves an
        // empty title and so selects the pay-password mode.
        init(tvTitle.getText().toString());
    }

    /**
     * 初始化控件
     */
    private void init(String title) {

        if (title.equals("设置")) {
            TextView tv_exit = (TextView) findViewById(R.id.second_layout_text);
            tv_exit.setGravity(Gravity.CENTER_HORIZONTAL);
            tv_exit.setTextColor(getResources().getColor(R.color.news_red));
            exitLogin = (RelativeLayout) findViewById(R.id.exit_login);
            exitLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logout steps run only inside sureListener, that is, after the user
                    // confirms in the popup.
                    BasePopupView authPopView = new BasePopupView(SettingActivity.this, "确认退出运吧·司机版", "确定", "取消");

                    authPopView.showPopupWindow(new BasePopupView.ISureListener() {
                        @Override
                        public void sureListener() {
                            clearAuthInfo();
                            Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, "second");


                }
            });
        } else {
            // Pay-password mode reuses the settings rows. Both are relabelled, their arrows are
            // shown, the divider and the version text are hidden, and both rows are routed to
            // onClick below.
            exitLogin = (RelativeLayout) findViewById(R.id.exit_login);
            verson.setVisibility(View.GONE);
            firstLyout = (TextView) findViewById(R.id.first_layout_text);
            secondLayout = (TextView) findViewById(R.id.second_layout_text);

            versonLayout.setOnClickListener(this);
            exitLogin.setOnClickListener(this);
            ImageView cellBackFirst = (ImageView) findViewById(R.id.cell_back_first);
            ImageView cellBackSecond = (ImageView) findViewById(R.id.cell_back_second);

            firstLyout.setText("修改支付密码");
            secondLayout.setText("忘记支付密码");

            cellBackFirst.setVisibility(View.VISIBLE);
            cellBackSecond.setVisibility(View.VISIBLE);
            View grey_line = findViewById(R.id.grey_line);
            grey_line.setVisibility(View.GONE);
        }

    }


    /**
     * 清空本地登录信息，仅保留手机号
     */
    private void clearAuthInfo() {

        String tel = UserService.getUser(this).getTel();
        UserInfo userInfo = new UserInfo();
        userInfo.setTel(tel);
        UserService.saveUserInfo(this, userInfo);
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;

        switch (v.getId()) {

            case R.id.first_layout:
                //修改支付密码
                intent = new Intent(SettingActivity.this, PayPasswordChangeActivity.class);
                // These extras start the change screen in "reset" mode, asking first for the old
                // pay password.
                intent.putExtra("title", "原支付密码");
                intent.putExtra("hint", "请输入原支付密码");
                intent.putExtra("type", "reset");
                break;

            // In this mode the exit_login row carries the label 忘记支付密码, so it opens
            // forgetPassWordActivity instead of logging out.
            case R.id.exit_login:
                intent = new Intent(this, forgetPassWordActivity.class);
                break;

        }
        // Any other id leaves intent null, so a click there starts nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    public class MBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "return_ybwallet" action closes the screen; the filter registered in
            // onCreate admits only that action anyway.
            if ("return_ybwallet".equals(action)) {
                finish();
            }
        }
    }

}
