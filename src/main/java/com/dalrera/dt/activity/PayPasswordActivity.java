/*
 * Collects a six-digit payment password through a hidden EditText that is mirrored into six boxes.
 * The text watcher briefly shows each new digit and masks it with a dot after 200 ms. It also
 * blanks the boxes past the typed length. Once six digits are typed it hands them to
 * onPasswordEntered, which forwards them with the "type" extra to PayPasswordAgainActivity for
 * confirmation. The title and hint come from the launching intent.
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

import java.util.ArrayList;
import java.util.List;

public class PayPasswordActivity extends BaseActivity {

    /**
     * Boxes in digit order; index i shows character i of payPassword.
     */
    private List<TextView> textViewList;

    protected EditText payPassword;
    private TextView textViewFirst, textViewSecond, textViewThird, textViewFour, textViewFive, textViewSix, textViewHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Blanks the boxes from the current length onward; clearing the field then fires the
        // watcher, which blanks the rest, so returning to this screen starts from an empty entry.
        for (int i = payPassword.getText().toString().length(); i < 6; i++) {
            textViewList.get(i).setText("");
        }
        payPassword.setText("");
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
                    // Boxes that are already masked are skipped, so earlier digits are not shown
                    // again on each change; typing the third digit reveals only box 2.
                    if (!textViewList.get(i).getText().toString().equals("●")) {
                        // show the typed digit briefly, then mask it
                        textViewList.get(i).setText(payPassword.getText().toString().substring(i, i + 1));
                        Handler handler = new Handler();
                        final int finalI = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the digit was deleted within the 200 ms, its box stays as the
                                // blanking loop left it instead of being masked.
                                if (finalI < payPassword.getText().length()) {
                                    textViewList.get(finalI).setText("●");
                                }
                            }
                        }, 200);
                    }
                }
                for (int i = payPassword.getText().toString().length(); i < 6; i++) {
                    textViewList.get(i).setText("");
                }
                // Fires on every change that leaves exactly six characters.
                if (payPassword.getText().toString().length() == 6) {
                    onPasswordEntered(payPassword.getText().toString());
                }
            }
        });
    }

    /**
     * Needs a non-null "type" extra, because it is compared with equals; only "reset" also carries
     * the old password forward. finish() removes this screen, so backing out of confirmation does
     * not return here.
     */
    protected void onPasswordEntered(String password) {
        Intent intent = new Intent(PayPasswordActivity.this, PayPasswordAgainActivity.class);
        intent.putExtra("payPassword", password);
        intent.putExtra("title", "重复支付密码");
        intent.putExtra("hint", "重复支付密码");
        intent.putExtra("type", getIntent().getStringExtra("type"));
        if (getIntent().getStringExtra("type").equals("reset")) {
            intent.putExtra("oldPayPassword", getIntent().getStringExtra("oldPayPassword"));
        }
        startActivity(intent);
        finish();
    }
}
