/*
 * Runs the first step of a password reset. The user enters a phone number and an SMS verification
 * code, and verifyCode checks the number before sending both to the driver.verifyCode API with a
 * ResetVerifyCallback. navigateToNewPassword then opens NewPassWordActivity with the phone number
 * that verifyCode stored. The buttons are wired to Reset* helper objects built with this activity.
 * Back and the home menu item return to LoginActivity, and onDestroy unregisters the SMS receiver
 * if one is set.
 */
package com.dalrera.dt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.SmsReciver;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.utils.Verfy;

import java.util.HashMap;

public class ResetPassWordActivity extends BaseActivity {

    private Button resetButton;
    private ImageView clearButton;
    EditText phoneEdit;
    EditText codeEdit;
    /**
     * Stored by verifyCode, so navigateToNewPassword can pass it on after the verification request
     * has been made.
     */
    private String phone;
    Button getCodeButton;

    SmsReciver smsReceiver;

    Handler handler = new ResetHandler(this);
    /**
     * 120000 ms in total with 1000 ms ticks gives 120 one-second ticks, two minutes in all.
     */
    CountDownTimer countDownTimer = new ResetCountDownTimer(this, 120000l, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reset_password);
        initViews();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initViews() {
        this.phoneEdit = (EditText) findViewById(R.id.txt_reset_password_code);
        this.codeEdit = (EditText) findViewById(R.id.reset_password_note_verify);
        this.resetButton = (Button) findViewById(R.id.btn_reset_password);
        this.clearButton = (ImageView) findViewById(R.id.reset_password_iv_delete);
        this.tvTitle.setText(getResources().getString(R.string.forget_pwd));
        this.ivReturn.setOnClickListener(new ResetBackClickListener(this));
        this.getCodeButton = (Button) findViewById(R.id.reset_password_note_verify_this);
        // tvTitle and ivReturn above are inherited from BaseActivity; the code button text is set
        // to black here.
        this.getCodeButton.setTextColor(getResources().getColor(R.color.black));

        this.getCodeButton.setOnClickListener(new ResetVerifyClickListener(this));

        this.resetButton.setOnClickListener(new ResetNextClickListener(this));

        this.clearButton.setOnClickListener(new ResetClearClickListener(this));
    }

    final void verifyCode() {
        // Only the phone is trimmed and checked here, first for empty and then for format; the
        // code is sent as typed.
        this.phone = this.phoneEdit.getText().toString().trim();
        String code = this.codeEdit.getText().toString();
        if ("".equals(this.phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!Verfy.checkPhone(this.phone)) {
            Toast.makeText(this, "输入的手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", this.phone);
            params.put("code", code);

            // The same params map goes to ResetVerifyCallback, so it holds the values sent in this
            // request.
            ApiClient.request(this, "driver.verifyCode", params,
                    new ResetVerifyCallback(this, params));
        }
    }

    void navigateToNewPassword(UserInfo user) {
        Intent intent = new Intent();
        // Passes the trimmed phone under the key tel; finish removes this screen from the back
        // stack.
        intent.putExtra("tel", this.phone);
        intent.setClass(this, NewPassWordActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always opens LoginActivity and finishes this screen.
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title_error);
        builder.setIcon(17301543);
        builder.setMessage(msg);
        // The confirm button's ResetErrorDialogListener receives this activity.
        builder.setPositiveButton(R.string.btn_confirm,
                new ResetErrorDialogListener(this));
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item with this fixed id leads to LoginActivity, the same way back does; the
        // superclass result is returned either way.
        if (item.getItemId() == 16908332) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // smsReceiver is not assigned in this class, so it is unregistered only when non-null.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }
}
