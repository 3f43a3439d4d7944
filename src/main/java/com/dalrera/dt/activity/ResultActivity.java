/*
 * Shows the outcome of carrier authentication. onCreate reads the status isPass, the message info
 * and the source flag isLogin from the Intent extras. When the status is empty, init asks the
 * server for it through getAuthenticationDetails. Either way the status reaches setStatus as
 * message 0 posted to handler, and setStatus picks the icon, text and buttons. The back arrow and
 * the hardware back key route the same way: a rejected status "N" from the login flow clears the
 * saved user down to the phone number and opens LoginActivity, while flag "D", or status "D" from
 * the login flow, opens MainActivity; each path then finishes.
 */
package com.dalrera.dt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.view.CallPopupView;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 认证结果页面
 */
public class ResultActivity extends BaseActivity implements View.OnClickListener {

    //认证结果
    private String isPass;
    //描述信息
    private String info;
    //来源标记
    private String isLogin="";
    //图片
    private ImageView resultImage;
    //描述
    private TextView resultText;
    //重新认证
    private TextView resultAuthentication;
    //完成
    private TextView resultFinsh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_result);
        //获取通过的 类型
        isPass = getIntent().getStringExtra("ispass") == null ? "" : getIntent().getStringExtra("ispass");
        info = getIntent().getStringExtra("info") == null ? "" : getIntent().getStringExtra("info");
        isLogin = getIntent().getStringExtra("isLogin") == null ? "" : getIntent().getStringExtra("isLogin");
        tvTitle.setText("认证中心");
        // init must run after the extras are read, because it decides from isPass whether to fetch
        // the status from the server.
        init();
    }

    private void init() {

        resultImage = ((ImageView) findViewById(R.id.result_image));
        resultText = ((TextView) findViewById(R.id.result_text));
        resultAuthentication = ((TextView) findViewById(R.id.result_authentication));
        resultFinsh = ((TextView) findViewById(R.id.result_finsh));

        resultAuthentication.setOnClickListener(this);
        resultFinsh.setOnClickListener(this);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's right view passes a fixed number to CallPopupView.callPopup;
                // setStatus makes this view visible, labelled as customer service, only for
                // statuses other than "D" and "Y".
                CallPopupView.callPopup(ResultActivity.this, "4000000000");
            }
        });

        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: isLogin "Y" with isPass "N" goes to LoginActivity, isLogin "D" with any
                // status goes to MainActivity, and isLogin "Y" with isPass "Y" matches no branch
                // and only finishes. onKeyDown repeats this table, so a change here belongs there
                // too.
                if (isLogin.equals("Y") && isPass.equals("N")) {
                    //清除本地登录信息后回到登录页
                    clearAuthInfo();
                    Intent intent = new Intent(ResultActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else if(isLogin.equals("D")){
                    //跳转首页
                    Intent intent = new Intent(ResultActivity.this, MainActivity.class);
                    startActivity(intent);
                }else if (isLogin.equals("Y") && isPass.equals("D")) {
                    Intent intent = new Intent(ResultActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // finish runs on every path, so pressing the arrow always closes this screen,
                // whether or not another activity was started.
                finish();
            }
        });

        //认证结果为空时从服务器获取
        if (Utils.isNull(isPass)) {
            // getAuthenticationDetails fills isPass and info from the response and then posts the
            // same message 0, so setStatus runs only once a status is known; on a failed call only
            // a toast appears.
            getAuthenticationDetails();
        } else {
            //显示认证状态
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and lets the network callback update views. Message 0 is the only code it handles.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //通过，审核中  冻结 未通过
                    setStatus();
                    break;
            }

        }
    };


    /**
     * Three outcomes. "D" shows the success icon with a fixed string resource and hides both
     * buttons. "Y" shows success with the server comment, or a fixed greeting when info is empty.
     * Any other value, including an empty status, shows the failure icon, info, the retry and done
     * buttons and the customer-service view.
     */
    private void setStatus() {
        resultImage.setVisibility(View.VISIBLE);
        if (isPass.equals("D")) {
            tvRight.setVisibility(View.GONE);
            resultImage.setImageDrawable(this.getResources().getDrawable(R.mipmap.me_icon_success));
            resultText.setText(this.getResources().getText(R.string.authentication_result_text));
            resultAuthentication.setVisibility(View.GONE);
            resultFinsh.setVisibility(View.GONE);
        } else if (isPass.equals("Y")) {
            tvRight.setVisibility(View.GONE);
            resultImage.setImageDrawable(this.getResources().getDrawable(R.mipmap.me_icon_success));
            resultText.setText(info);
            resultAuthentication.setVisibility(View.GONE);
            resultFinsh.setVisibility(View.GONE);
            if (Utils.isNull(info)){
                resultText.setText("您好，您的认证已通过！");

            }

            //当认证成功之后不区分是否是第一次认证都变为N
            SharedPreferences sharedPreferences = getSharedPreferences(UserService.getUser(this).getUserId(), Context.MODE_APPEND);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ispassFirst", "N");
            editor.commit();
        } else {
            tvRight.setText(this.getResources().getText(R.string.customer_service));
            tvRight.setVisibility(View.VISIBLE);
            resultAuthentication.setVisibility(View.VISIBLE);
            resultFinsh.setVisibility(View.VISIBLE);
            resultImage.setImageDrawable(this.getResources().getDrawable(R.mipmap.mine_icon_failure));
            resultText.setText(info);
        }

    }


    /**
     * 清空本地登录信息，仅保留手机号
     */
    private void clearAuthInfo() {

        // Saves a new UserInfo that carries only the previous phone number in place of the current
        // user. Both back paths call this before opening LoginActivity.
        String tel = UserService.getUser(this).getTel();
        UserInfo userInfo = new UserInfo();
        userInfo.setTel(tel);
        UserService.saveUserInfo(this,userInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //认证
            case R.id.result_authentication:
                Intent intentAuthent = new Intent(this, CarrierAuthenticationActivity.class);
                // Retry passes isLogin on to CarrierAuthenticationActivity and closes this screen.
                // onCreate already turned a missing value into "", so the null guard never changes
                // it.
                intentAuthent.putExtra("isLogin", isLogin == null ? "" : isLogin);
                startActivity(intentAuthent);
                finish();
                break;
            //完成
            case R.id.result_finsh:

                // Done opens MainActivity only when the screen came from the login flow ("Y"); for
                // any other flag it just closes.
                if (isLogin.equals("Y")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }

                finish();

                break;

            default:
                break;

        }
    }


    /**
     * 获取认证详情
     */

    private void getAuthenticationDetails() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The request sends an empty parameter map. On success rsObj is read as a map holding
        // carrier_status and comment.
        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.user.auth.get", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if (result != null) {
                    // "1" marks success. Any other result only shows the server's info text, and a
                    // null result does nothing at all.
                    if ("1".equals(result.getResult())) {
                        Map<String, Object> resultmap = (Map<String, Object>) result.getRsObj();
                        isPass = MapUtils.getString(resultmap, "carrier_status");
                        info = MapUtils.getString(resultmap, "comment");
                        handler.sendEmptyMessage(0);

                    } else {
                        Utils.toast(ResultActivity.this, result.getInfo());
                    }
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same routing as the back arrow in init: "Y"+"N" goes to login after clearing, "D" or
            // "Y"+"D" goes home, and finish always follows.
            if (isLogin.equals("Y") && isPass.equals("N")) {
                //清除本地登录信息后回到登录页
                clearAuthInfo();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else if (isLogin.equals("D")) {
                //跳转首页
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else if (isLogin.equals("Y") && isPass.equals("D")) {
                //跳转首页
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
