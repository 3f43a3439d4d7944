/*
 * Verifies the logged-in user by SMS code before a new payment password is set. A click on the
 * get-code button asks the server to send a code, and on success starts a 120-second countdown
 * that keeps the button disabled. A click on confirm sends the typed six-character code for
 * validation; on success it opens PayPasswordActivity in "forget" mode and saves the code in
 * shared preferences. A broadcast with action return_ybwallet closes the screen; the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.dalrera.dt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记支付密码：短信验证码验证
 */
public class forgetPassWordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 手机号
     */
    private TextView uesrPhone;

    /**
     * 验证码输入框
     */
    private EditText userCode;

    /**
     * 确定
     */
    private TextView forgetSure;

    /**
     * 获取验证码
     */
    private TextView getCode;

    /**
     * 倒计时
     */
    private CountDownTimer codeCountDownTimer;

    /**
     * 错误提示
     */
    private TextView errorHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // The receiver is registered before init, so a return_ybwallet broadcast can close this
        // screen at any point in its life; onDestroy must unregister it, or the receiver keeps the
        // activity alive after it is gone.
        broadcastReceiver = new MBroadCastReceiver();
        IntentFilter filter = new IntentFilter("return_ybwallet");
        registerReceiver(broadcastReceiver, filter);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        tvTitle.setText("确认个人信息");
        uesrPhone = (TextView) findViewById(R.id.forget_phone);
        userCode = (EditText) findViewById(R.id.forget_code);
        // Any edit hides the error hint left by a failed validation, so the hint never stays
        // beside a changed code. errorHint is assigned a few lines below; the watcher reads it
        // only when the text changes, which is after init has finished.
        this.userCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                errorHint.setVisibility(View.GONE);
            }
        });
        forgetSure = (TextView) findViewById(R.id.forget_password_sure);
        getCode = (TextView) findViewById(R.id.get_code_forget);
        errorHint = (TextView) findViewById(R.id.error_hint_code);
        forgetSure.setOnClickListener(this);
        getCode.setOnClickListener(this);
        //将用户手机号显示Textview
        uesrPhone.setText(UserService.getUser(this).getTel());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // getVerification's success callback calls codeCountDownTimer.start(). The timer it
            // starts is created just below on the first click and reused on every later click.
            case R.id.get_code_forget: //获取验证码
                this.getVerification();
                //倒计时类
                if (this.codeCountDownTimer == null) {
                    // Runs 120000 ms with 1000 ms ticks. For example, millisUntilFinished 45300
                    // becomes 45 after integer division and shows "45S重新获取". The button stays
                    // unclickable until onFinish restores it.
                    codeCountDownTimer = new CountDownTimer(120000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            getCode.setText(millisUntilFinished / 1000L + "S重新获取");
                        }

                        @Override
                        public void onFinish() {
                            // Restores the button's look, text and clickability so a new code can
                            // be requested. Clickable was set to false only after a successful
                            // send.
                            getCode.setBackground(getResources().getDrawable(R.drawable.text_blue_background));
                            getCode.setText("获取验证码");
                            getCode.setClickable(true);
                            if (codeCountDownTimer != null) {
                                codeCountDownTimer.cancel();
                            }
                        }
                    };
                }
                break;
            case R.id.forget_password_sure: //确定
                // Only a code of exactly six characters is sent. For example, "12345" or "1234567"
                // only shows a toast and makes no request.
                if (userCode.getText().toString().length() == 6) {
                    this.checkVerification();
                } else {
                    Utils.toast(this, "请输入正确的验证码");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerification() {
        Map<String, String> map = new HashMap<>();
        // Sends the stored user's phone and token. A null result is ignored, and a result other
        // than "1" only toasts the server's info, leaving the button clickable.
        map.put("mobile_no", UserService.getUser(this).getTel());
        map.put("token", UserService.getUser(this).getToken());
        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.smscode.send", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if (result != null) {
                    // 调用是否成功
                    if ("1".equals(result.getResult())) {
                        // The countdown and the disabled state begin only after the server accepts
                        // the send, so a failed send can be retried at once.
                        codeCountDownTimer.start(); // 开始计时
                        getCode.setClickable(false);
                        Utils.toast(forgetPassWordActivity.this, result.getInfo());
                    } else {
                        Utils.toast(forgetPassWordActivity.this, result.getInfo());
                    }
                }
            }
        });
    }

    /**
     * 校验验证码
     */
    private void checkVerification() {
        Map<String, String> map = new HashMap<>();
        map.put("code", this.userCode.getText().toString());
        map.put("token", UserService.getUser(this).getToken());
        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.wallet.password.code.validate", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if (result != null) {
                    // 调用是否成功
                    if ("1".equals(result.getResult())) {
                        // On a "1" result, PayPasswordActivity opens with a title, a hint and type
                        // "forget". The validated code is then stored under key "code" in the
                        // preferences file shipper.auth.state; commit writes it synchronously.
                        Intent intent = new Intent(forgetPassWordActivity.this, PayPasswordActivity.class);
                        intent.putExtra("title", "新支付密码");
                        intent.putExtra("hint", "请输入新支付密码");
                        intent.putExtra("type", "forget");
                        startActivity(intent);
                        SharedPreferences sp = getSharedPreferences("shipper.auth.state", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("code", forgetPassWordActivity.this.userCode.getText().toString());
                        editor.commit();
                    } else {
                        // A failed check shows the hint; the text watcher hides it again on the
                        // next edit.
                        errorHint.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating getCode after the activity is
        // destroyed.
        if (this.codeCountDownTimer != null) {
            this.codeCountDownTimer.cancel();
        }
        if (this.broadcastReceiver != null) {
            this.unregisterReceiver(this.broadcastReceiver);
        }
    }

    /**
     * A non-static inner class: it holds the enclosing activity and finishes it when a
     * return_ybwallet broadcast arrives.
     */
    public class MBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("return_ybwallet".equals(action)) {
                forgetPassWordActivity.this.finish();
            }
        }
    }

    //注册广播
    private BroadcastReceiver broadcastReceiver;
}
