/*
 * Confirms the payment password entered on the previous screen and submits it. The same six-box
 * watcher as on the entry screen runs here, and at six digits the input is compared with the
 * "payPassword" extra. On a match, the "type" extra picks one of three requests: reset, set or
 * forget. Each request posts the encoded password, then opens RapidWithdrawalResultActivity with a
 * success or failure label and finishes this screen. On a mismatch, a toast is shown and the flow
 * restarts on the screen for that type.
 */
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
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayPasswordAgainActivity extends BaseActivity {

    private List<TextView> textViewList;

    private EditText payPassword;
    private TextView textViewFirst, textViewSecond, textViewThird, textViewFour, textViewFive, textViewSix, textViewHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
        init();
    }

    /**
     * Title and hint are fixed here, unlike the entry screen, which reads them from extras, even
     * though the launcher also sends them.
     */
    protected void init() {
        tvTitle.setText("重复支付密码");
        textViewHint = (TextView) findViewById(R.id.textView_hint);
        textViewHint.setText("重复支付密码");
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
                    // Masked boxes are skipped, so only the newest digit is shown for 200 ms
                    // before it becomes a dot.
                    if (!textViewList.get(i).getText().toString().equals("●")) {
                        // show the typed digit briefly, then mask it
                        textViewList.get(i).setText(payPassword.getText().toString().substring(i, i + 1));
                        Handler handler = new Handler();
                        final int finalI = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips masking when the field got shorter during the delay, so a
                                // deleted position stays blank.
                                if (finalI < payPassword.getText().length()) {
                                    textViewList.get(finalI).setText("●");
                                }
                            }
                        }, 200);
                    }
                }
                // Clears the boxes from the current length up to the sixth, so a deletion blanks
                // the freed box.
                for (int i = payPassword.getText().toString().length(); i < 6; i++) {
                    textViewList.get(i).setText("");
                }
                if (payPassword.getText().toString().length() == 6) {
                    // Compared with the first entry, passed in as "payPassword"; "type" must be
                    // present, since every branch below calls equals on it.
                    if (payPassword.getText().toString().equals(getIntent().getStringExtra("payPassword"))) {
                        // A "type" other than these three submits nothing and leaves the screen
                        // open.
                        if (getIntent().getStringExtra("type").equals("reset")) {
                            resetPayPassword("yunba.carrier.v1.wallet.password.update");
                        } else if (getIntent().getStringExtra("type").equals("set")) {
                            setPayPassword("yunba.carrier.v1.account.password.add");
                        } else if (getIntent().getStringExtra("type").equals("forget")) {
                            forgetUserPWD();
                        }
                    } else {
                        // A mismatch restarts entry: "reset" goes back to asking for the old
                        // password on PayPasswordChangeActivity, while "set" and any other type
                        // return to PayPasswordActivity with a matching title and hint. Only
                        // "type" is carried over; the first entry is dropped.
                        Utils.toast(PayPasswordAgainActivity.this, "两次输入的密码不一致，请重新输入");
                        Intent intent = null;
                        if (getIntent().getStringExtra("type").equals("reset")) {
                            intent = new Intent(PayPasswordAgainActivity.this, PayPasswordChangeActivity.class);
                            intent.putExtra("title", "原支付密码");
                            intent.putExtra("hint", "请输入原支付密码");
                        } else if (getIntent().getStringExtra("type").equals("set")) {
                            intent = new Intent(PayPasswordAgainActivity.this, PayPasswordActivity.class);
                            intent.putExtra("title", "设置支付密码");
                            intent.putExtra("hint", "为了您的资金安全，请设置支付密码");
                        } else {
                            intent = new Intent(PayPasswordAgainActivity.this, PayPasswordActivity.class);
                            intent.putExtra("title", "新支付密码");
                            intent.putExtra("hint", "请输入新支付密码");
                        }
                        intent.putExtra("type", getIntent().getStringExtra("type"));
                        if (intent != null) {
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the new password under "payment_pwd" to the endpoint passed in.
     */
    private void setPayPassword(String constant) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Utils.encode is applied to every password this class sends, old or new, so the request
        // never holds the raw digits.
        map.put("payment_pwd", Utils.encode(payPassword.getText().toString()));
        DefaultHttpUtils.executePostByStream(PayPasswordAgainActivity.this, constant, map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // The result screen opens whatever the outcome: a server result of "1" maps to the
                // success label, anything else or a null result to failure. A null result shows a
                // connection-error toast instead of the server message, and finish() keeps the
                // user from going back into the confirmation.
                Intent intent = new Intent(PayPasswordAgainActivity.this, RapidWithdrawalResultActivity.class);
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        intent.putExtra("result", "设置成功");
                    } else {
                        intent.putExtra("result", "设置失败");
                    }
                    Utils.toast(PayPasswordAgainActivity.this, result.getInfo());
                } else {
                    Utils.toast(PayPasswordAgainActivity.this, "连接异常");
                    intent.putExtra("result", "设置失败");
                }
                // Tells the result screen which flow it came from; resetPayPassword and
                // forgetUserPWD send "reset" and "forget".
                intent.putExtra("type", "set");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Unlike set, this update also sends the old password collected earlier in the flow, encoded
     * the same way, plus the user's token.
     */
    private void resetPayPassword(String constant) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("new_payment_pwd", Utils.encode(payPassword.getText().toString()));
        // The old password is present only when PayPasswordActivity forwarded it for type "reset".
        map.put("old_payment_pwd", Utils.encode(getIntent().getStringExtra("oldPayPassword")));
        map.put("token", UserService.getUser(this).getToken());
        DefaultHttpUtils.executePostByStream(PayPasswordAgainActivity.this, constant, map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // Same outcome handling as setPayPassword, labelled "reset".
                Intent intent = new Intent(PayPasswordAgainActivity.this, RapidWithdrawalResultActivity.class);
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        intent.putExtra("result", "设置成功");
                    } else {
                        intent.putExtra("result", "设置失败");
                    }
                    Utils.toast(PayPasswordAgainActivity.this, result.getInfo());
                } else {
                    Utils.toast(PayPasswordAgainActivity.this, "连接异常");
                    intent.putExtra("result", "设置失败");
                }
                intent.putExtra("type", "reset");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Reset after a forgotten password: instead of the old password it sends the token and a
     * "code" stored in the "shipper.auth.state" preferences, using a fixed endpoint.
     */
    private void forgetUserPWD() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", UserService.getUser(this).getToken());
        map.put("code", getSharedPreferences("shipper.auth.state", MODE_PRIVATE).getString("code", ""));
        map.put("payment_pwd", Utils.encode(payPassword.getText().toString()));
        DefaultHttpUtils.executePostByStream(PayPasswordAgainActivity.this, "yunba.carrier.v1.wallet.password.reset", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // Same outcome handling, labelled "forget".
                Intent intent = new Intent(PayPasswordAgainActivity.this, RapidWithdrawalResultActivity.class);
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        intent.putExtra("result", "设置成功");
                    } else {
                        intent.putExtra("result", "设置失败");
                    }
                    Utils.toast(PayPasswordAgainActivity.this, result.getInfo());
                } else {
                    Utils.toast(PayPasswordAgainActivity.this, "连接异常");
                    intent.putExtra("result", "设置失败");
                }
                intent.putExtra("type", "forget");
                startActivity(intent);
                finish();
            }
        });
    }
}
