package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.common.Constant;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 修改支付密码：先输入原支付密码，校验通过后到 PayPasswordActivity 输入新密码（type "reset"）。
 */
public class PayPasswordChangeActivity extends BaseActivity {

    private List<TextView> textViewList;

    private EditText payPassword;
    private TextView textViewFirst, textViewSecond, textViewThird, textViewFour, textViewFive, textViewSix, textViewHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
        init();
    }

    protected void init() {
        tvTitle.setText(getIntent().getStringExtra("title"));
        textViewHint = (TextView) findViewById(R.id.textView_hint);
        textViewHint.setText(getIntent().getStringExtra("hint"));
        payPassword = (EditText) findViewById(R.id.pay_password);
        textViewFirst = (TextView) findViewById(R.id.textview_first);
        textViewSecond = (TextView) findViewById(R.id.textview_second);
        textViewThird = (TextView) findViewById(R.id.textview_third);
        textViewFour = (TextView) findViewById(R.id.textview_four);
        textViewFive = (TextView) findViewById(R.id.textview_five);
        textViewSix = (TextView) findViewById(R.id.textview_six);
        textViewList = new ArrayList<TextView>();
        textViewList.add(textViewFirst);
        textViewList.add(textViewSecond);
        textViewList.add(textViewThird);
        textViewList.add(textViewFour);
        textViewList.add(textViewFive);
        textViewList.add(textViewSix);
        payPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                for (int i = 0; i < payPassword.getText().toString().length(); i++) {
                    if (!textViewList.get(i).getText().toString().equals("●")) {
                        // show the typed digit briefly, then mask it
                        textViewList.get(i).setText(payPassword.getText().toString().substring(i, i + 1));
                        Handler handler = new Handler();
                        final int finalI = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                textViewList.get(finalI).setText("●");
                            }
                        }, 200);
                    }
                }
                for (int i = payPassword.getText().toString().length(); i < 6; i++) {
                    textViewList.get(i).setText("");
                }
                // The old password is checked once all six characters are entered.
                if (payPassword.getText().toString().length() == 6) {
                    checkPayPassword(payPassword.getText().toString());
                }
            }
        });
    }

    /**
     * Checks the old password like PayPasswordAgainActivity sends it (encoded, with the token). A
     * pass opens the new-password step with the old password; a failure shows the server's info
     * and clears the boxes for another try.
     */
    private void checkPayPassword(final String oldPayPassword) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("old_payment_pwd", Utils.encode(oldPayPassword));
        map.put("token", UserService.getUser(this).getToken());
        DefaultHttpUtils.executePostByStream(PayPasswordChangeActivity.this, Constant.CHECK_PAY_PASSWORD, map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        Intent intent = new Intent(PayPasswordChangeActivity.this, PayPasswordActivity.class);
                        intent.putExtra("title", "新支付密码");
                        intent.putExtra("hint", "请输入新支付密码");
                        intent.putExtra("type", "reset");
                        intent.putExtra("oldPayPassword", oldPayPassword);
                        startActivity(intent);
                        finish();
                    } else {
                        Utils.toast(PayPasswordChangeActivity.this, result.getInfo());
                        payPassword.setText("");
                    }
                } else {
                    Utils.toast(PayPasswordChangeActivity.this, "连接异常");
                    payPassword.setText("");
                }
            }
        });
    }
}
