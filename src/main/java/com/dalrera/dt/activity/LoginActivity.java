/*
 * Signs a user in with a phone number and a one-time code, or automatically from a saved user
 * record. On the first window focus, a saved user with an id and a validate key starts an
 * automatic login behind a full-screen loading popup. Otherwise the user asks for a code, passes a
 * GTCodeView check that reports back through the handler, and the server validates the request,
 * which starts a two-minute resend countdown. A successful login saves the returned UserInfo and
 * opens ResultActivity when carrier_status is "N", otherwise MainActivity, and finishes this
 * activity.
 */
package com.dalrera.dt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;
import com.dalrera.dt.R;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.utils.Verfy;
import com.dalrera.dt.view.CallPopupView;
import com.dalrera.dt.view.GTCodeView;

import java.util.HashMap;
import java.util.Map;

/*****
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    //电话
    private EditText userTel;
    /**
     * Holds the code the user types; login() requires it to be non-empty.
     */
    private EditText userCode;
    //登录验证码
    private Button loginCode;
    //登录注册按钮
    private Button loginSige;

    /**
     * Shared error line: each request and validation step hides it first and shows it only with a
     * new message.
     */
    private TextView loginError;
    //语音验证
    private TextView loginVoiceBTN;
    //语音布局
    private LinearLayout loginVoiceLayout;
    //客户服务电话
    private TextView loginCustomerService;

    /**
     * Voice flag read back from the validated request map; "0" marks a voice request. It is set
     * before mCountDownTimer is started, so the timer callbacks never see it null.
     */
    private String vCode;

    /**
     * Stays null until showAutomaticPopup runs; onWindowFocusChanged uses null to mean the
     * automatic login has not started yet.
     */
    private PopupWindow popupWindow;

    /**
     * Delays handling of the automatic login response; it is kept so onDestroy can cancel it.
     */
    private CountDownTimer automaticTimer;

    /**
     * Seconds left in the resend countdown; getCode refuses new requests while it is above zero.
     */
    private int codeNum = 0;

    //验证码图片
    private GTCodeView gtCodeView;
    /**
     * Runs on the main thread. What 0 comes from onWindowFocusChanged, while 10 and 11 come from
     * the GTCodeView that is given this handler in getCode.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Automatic login runs only when the saved user has both an id and a validate key;
                // otherwise the phone field is left as init filled it.
                case 0:
                    UserInfo userInfo = UserService.getUser(LoginActivity.this);
                    if (null == userInfo || Utils.isNull(userInfo.getUserId()) || Utils.isNull(userInfo.getValidateKey())) {
                        return;
                    }
                    userTel.setText(userInfo.getTel());
                    automaticLoginHttp(userInfo.getTel(), userInfo.getValidateKey());
                    break;
                // Re-enables both request buttons, which onClick disabled, then sends the check
                // result map in msg.obj to the server.
                case 10://验证码验证成功
                    loginVoiceBTN.setClickable(true);
                    loginCode.setClickable(true);
                    Map<String, String> gtMap = (Map<String, String>) msg.obj;
                    codeHttp(gtMap);
                    break;
                // Only re-enables the buttons so the user can try again.
                case 11:
                    loginVoiceBTN.setClickable(true);
                    loginCode.setClickable(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SharedPreferences preferences = getSharedPreferences("com.dalrera.dt.driverowner.deviceToken", MODE_PRIVATE);
        preferences.getString("deviceToken", "");
        init();

        // Sends a broadcast with this action when the login screen is created.
        Intent intent = new Intent("com.wm.driverowner.activity.exit");
        sendBroadcast(intent);
    }

    private void init() {
        userTel = findViewById(R.id.login_user_tel);
        userCode = findViewById(R.id.login_user_code);
        loginCode = findViewById(R.id.login_code_button);
        loginSige = findViewById(R.id.login_sign_button);
        loginError = findViewById(R.id.login_error);
        loginVoiceBTN = findViewById(R.id.login_voice_btn);
        loginCustomerService = findViewById(R.id.login_customer_service);
        loginVoiceLayout = findViewById(R.id.login_voice_layout);

        loginCode.setOnClickListener(this);
        loginSige.setOnClickListener(this);
        loginVoiceBTN.setOnClickListener(this);

        loginCustomerService.setOnClickListener(this);
        // Pre-fills the phone field from the saved user and puts the cursor at its end; with no
        // saved phone the field stays empty.
        UserInfo userInfo = UserService.getUser(LoginActivity.this);
        if (null == userInfo || Utils.isNull(userInfo.getTel())) {
            return;
        }
        userTel.setText(userInfo.getTel());
        userTel.setSelection(userInfo.getTel().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tapped button is disabled before getCode; getCode enables it again on any
            // validation error, and handler messages 10 or 11 enable it after the check.
            case R.id.login_code_button://获取验证码
                loginCode.setClickable(false);
                getCode("");
                break;
            case R.id.login_voice_btn://获取语音验证按钮
                loginVoiceBTN.setClickable(false);
                // "" asks for a normal code and "0" for a voice code; the value goes through
                // GTCodeView and comes back in the request map.
                getCode("0");
                break;
            case R.id.login_sign_button://登录按钮
                login();
                break;
            case R.id.login_customer_service:
                CallPopupView.callPopup(this, "4001234567");
                break;
        }
    }


    //跳转界面
    private void loginInfo() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the result screen with isLogin "Y"; finish() keeps Back from returning to the login
     * form.
     */
    private void resultInfo() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("isLogin", "Y");
        startActivity(intent);
        finish();
    }

    /**
     * The checks run in order: empty phone, invalid phone, countdown still running. Example: 45
     * seconds after a request codeNum is about 75, so the third message is shown.
     */
    private void getCode(String voice) {
        String tel = userTel.getText().toString();
        loginError.setVisibility(View.GONE);
        if (tel.isEmpty()) {
            loginError.setText("请输入手机号");
            loginError.setVisibility(View.VISIBLE);
        } else if (!Verfy.checkPhone(tel)) {
            loginError.setText("输入的手机号码无效，请重新输入");
            loginError.setVisibility(View.VISIBLE);
        } else if (codeNum > 0) {
            loginError.setText("两分钟之内不能重复获取验证码");
            loginError.setVisibility(View.VISIBLE);
        } else {
            // On success the method returns with the buttons still disabled; the handler enables
            // them once the check reports back.
            gtCodeView = new GTCodeView(this, handler);
            gtCodeView.showGTCode(tel, voice);
            return;
        }
        loginVoiceBTN.setClickable(true);
        loginCode.setClickable(true);
    }

    private void login() {
        String tel = userTel.getText().toString();
        String code = userCode.getText().toString();
        loginError.setVisibility(View.GONE);
        if (tel.isEmpty()) {
            loginError.setText("请输入手机号");
            loginError.setVisibility(View.VISIBLE);
        } else if (!Verfy.checkPhone(tel)) {
            loginError.setText("输入的手机号码无效，请重新输入");
            loginError.setVisibility(View.VISIBLE);
        } else if (code.isEmpty()) {
            loginError.setText("请输入验证码");
            loginError.setVisibility(View.VISIBLE);
        } else {
            loginHttp(tel, code);
        }
    }


    /*******验证码验证**************/
    private void codeHttp(Map<String, String> map) {
        // Adds token "NO" to the check result map before posting it.
        map.put("token", "NO");
        DefaultHttpUtils.executePostByStream(this, "yunba.common.v1.geetest.validate", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // On "1" the check view is finished and the countdown starts. On any other result
                // the view is closed and the server's info is shown, and no countdown starts, so
                // the user can ask again at once.
                if (result.getResult().equals("1")) {
                    gtCodeView.gtFinish();
                    vCode = MapUtils.getString(map, "voice");
                    if (vCode.equals("0")) {
                        Toast.makeText(LoginActivity.this, " 发送成功，请稍后！", Toast.LENGTH_LONG).show();
                    }
                    mCountDownTimer.start();
                } else {
                    gtCodeView.gtClose();
                    loginError.setText(result.getInfo());
                    loginError.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /***********电话登录*************************/
    private void loginHttp(String tel, String code) {
        // Sends the phone, the code and a device mark from Utils.getUUID.
        String device_mark = Utils.getUUID(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tel", tel);
        map.put("code", code);
        map.put("device_mark", device_mark);
        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.user.login.by.code", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if (result.getResult().equals("1")) {
                    Map<String, String> map = (Map<String, String>) result.getRsObj();
                    UserInfo userInfo = new UserInfo();
                    userInfo.setToken(MapUtils.getString(map, "token"));
                    userInfo.setCode(MapUtils.getString(map, "user_code"));
                    userInfo.setUserId(MapUtils.getString(map, "user_id"));
                    userInfo.setUserName(MapUtils.getString(map, "carrier_name"));
                    userInfo.setTel(MapUtils.getString(map, "carrier_phone"));
                    userInfo.setCarrierStatus(MapUtils.getString(map, "carrier_status"));
                    userInfo.setIsPrivate(MapUtils.getString(map, "is_private"));
                    userInfo.setValidateKey(MapUtils.getString(map, "validate_key"));
                    userInfo.setImg(MapUtils.getString(map, "carrier_avatar"));
                    userInfo.setIsVIP(MapUtils.getString(map, "is_vip"));
                    // The saved UserInfo keeps the validate_key from the response, which a later
                    // automatic login reads back.
                    UserService.saveUserInfo(LoginActivity.this, userInfo);
                    // carrier_status "N" sends the user to the result screen; any other value goes
                    // to the main screen.
                    if (MapUtils.getString(map, "carrier_status").equals("N")) {
                        resultInfo();
                    } else {
                        loginInfo();
                    }
                } else {
                    loginError.setText(result.getInfo());
                    loginError.setVisibility(View.VISIBLE);
                }
            }

        });
    }


    /**
     * Shows the popup before posting, so popupWindow is no longer null and later focus changes do
     * not start a second automatic login.
     */
    private void automaticLoginHttp(String tel, String validateKey) {
        showAutomaticPopup();
        String device_mark = Utils.getUUID(this);
        Map<String, String> map = new HashMap<>();
        map.put("user_id", UserService.getUser(this).getUserId());
        map.put("validate_key", validateKey);
        map.put("device_mark", device_mark);
        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.user.login.auto", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                automaticLogin(result, validateKey);
            }

        });
    }

    /**
     * The response is handled when a 2000 ms timer finishes, so the popup stays up for about two
     * more seconds after the reply arrives. onTick does nothing.
     */
    private void automaticLogin(final HttpResult result, final String validateKey) {
        automaticTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                //关闭弹窗
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                if (result.getResult().equals("1")) {
                    Map<String, String> map = (Map<String, String>) result.getRsObj();
                    UserInfo userInfo = new UserInfo();
                    userInfo.setToken(MapUtils.getString(map, "token"));
                    userInfo.setCode(MapUtils.getString(map, "user_code"));
                    userInfo.setUserId(MapUtils.getString(map, "user_id"));
                    userInfo.setUserName(MapUtils.getString(map, "carrier_name"));
                    userInfo.setTel(MapUtils.getString(map, "carrier_phone"));
                    userInfo.setCarrierStatus(MapUtils.getString(map, "carrier_status"));
                    userInfo.setIsPrivate(MapUtils.getString(map, "is_private"));
                    // Keeps the validate key the request was made with instead of reading one from
                    // the response.
                    userInfo.setValidateKey(validateKey);
                    userInfo.setImg(MapUtils.getString(map, "carrier_avatar"));
                    userInfo.setIsVIP(MapUtils.getString(map, "is_vip"));
                    UserService.saveUserInfo(LoginActivity.this, userInfo);
                    if (MapUtils.getString(map, "carrier_status").equals("N")) {
                        resultInfo();
                    } else {
                        loginInfo();
                    }
                } else {
                    loginError.setText(result.getInfo());
                    loginError.setVisibility(View.VISIBLE);
                }
            }

        }.start();
    }

    private void showAutomaticPopup() {
        String[] effect = getResources().getStringArray(R.array.avi_list);

        View mView = LayoutInflater.from(this).inflate(R.layout.automatic_login_view, null, true);
        AVLoadingIndicatorView avi = mView.findViewById(R.id.avi);
        avi.setIndicator(effect[22]);

        // A full-screen, focusable popup; the background drawable is set along with outside touch.
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (!popupWindow.isShowing()) {
            popupWindow.setOutsideTouchable(true);
            avi.show();
            popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Automatic login is attempted only while no popup exists. If the saved user lacks an id
        // or a key, popupWindow stays null and each later focus gain checks again.
        if (hasFocus && popupWindow == null) {
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * 120000 ms countdown with 1-second ticks. Example: a tick at 119400 ms left sets codeNum to
     * 119 and, for a non-voice request, shows 119 on the code button.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(120000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            codeNum = (int) (millisUntilFinished / 1000);
            if (!vCode.equals("0")) {
                loginCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
                loginCode.setEnabled(false);
            }
        }

        // Clears codeNum so getCode accepts requests again. Only after a non-voice countdown are
        // the voice option shown and the code button enabled again.
        @Override
        public void onFinish() {
            codeNum = 0;
            if (!vCode.equals("0")) {
                loginVoiceLayout.setVisibility(View.VISIBLE);
                loginCode.setText("重新获取验证码");
                loginCode.setEnabled(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both timers so their callbacks do not touch views or start activities after the
        // activity is destroyed.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        if (automaticTimer != null) automaticTimer.cancel();

    }
}
