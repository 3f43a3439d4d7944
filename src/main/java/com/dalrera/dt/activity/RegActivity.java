/*
 * Runs the driver sign-up screen: initViews binds the form fields and hands the verify-code,
 * submit, clear and back actions to Reg* helper objects that each receive this activity.
 * submitRegistration checks the inputs in a fixed order and shows the first problem as a toast.
 * Only when every check passes does it send the form to the driver.regUser API with a
 * RegSubmitCallback. navigateToCarStatus opens the car status screen for a given user, back and
 * the home menu item return to LoginActivity, and onDestroy unregisters the SMS receiver if one is
 * set.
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
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.utils.Verfy;

import java.util.HashMap;

public class RegActivity extends BaseActivity {

    private EditText nameEdit;
    /**
     * Fields without a modifier are package-private, so classes in this package, such as the Reg*
     * listeners built with this activity, can read and set them.
     */
    EditText phoneEdit;
    EditText verifyCodeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    Button getVerifyCodeButton;
    private Button regButton;
    private ImageView clearButton;

    UserService userService;

    /**
     * Not assigned in this class; onDestroy unregisters it only when it is non-null.
     */
    SmsReciver smsReceiver;

    Handler handler = new RegHandler(this);

    /**
     * 120000 ms in total with 1000 ms ticks gives 120 one-second ticks, two minutes in all.
     */
    CountDownTimer countDownTimer = new RegCountDownTimer(this, 120000l, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews runs, or its findViewById calls would find
        // no views.
        setContentView(R.layout.reg);
        initViews();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initViews() {
        this.phoneEdit = (EditText) findViewById(R.id.txt_login_code);
        this.verifyCodeEdit = (EditText) findViewById(R.id.note_verify);
        this.passwordEdit = (EditText) findViewById(R.id.txt_pwd);
        this.confirmPasswordEdit = (EditText) findViewById(R.id.txt_confirm_pwd);
        this.nameEdit = (EditText) findViewById(R.id.txt_reg_name);
        this.clearButton = (ImageView) findViewById(R.id.reg_clear);
        this.regButton = (Button) findViewById(R.id.btn_reg);
        this.getVerifyCodeButton = (Button) findViewById(R.id.note_verify_this);
        // tvTitle and ivReturn are fields inherited from BaseActivity.
        this.tvTitle.setText(getResources().getString(R.string.title_reg));
        this.ivReturn.setOnClickListener(new RegBackClickListener(this));
        this.getVerifyCodeButton
                .setOnClickListener(new RegVerifyClickListener(this));

        this.regButton.setOnClickListener(new RegSubmitClickListener(this));
        this.clearButton.setOnClickListener(new RegClearClickListener(this));
    }

    /**
     * Checks stop at the first failure, in this order: phone empty, name empty, phone format,
     * password empty, password format, confirmation empty, mismatch, code empty. For example, with
     * a valid phone and name but passwords abc123 and abc124, the mismatch message is chosen.
     */
    final void submitRegistration() {

        String imei = Utils.getUUID(this);
        String phone = this.phoneEdit.getText().toString();
        String code = this.verifyCodeEdit.getText().toString();
        String pwd = this.passwordEdit.getText().toString();
        String confirmPwd = this.confirmPasswordEdit.getText().toString();
        String name = this.nameEdit.getText().toString();
        // Stays null when all checks pass, and also in the password-format branch, which shows its
        // own toast; so at most one toast appears.
        String regMsg = null;
        if ("".equals(phone)) {
            regMsg = "请输入手机号";
        } else if ("".equals(name)) {
            regMsg = "请输入真实姓名";
        } else if (!Verfy.checkPhone(phone)) {
            regMsg = "输入的手机号码无效，请重新输入";
        } else if ("".equals(pwd)) {
            regMsg = "请输入密码";
        } else if (!Verfy.checkPwd(pwd)) {
            Toast.makeText(this, "密码长度为6-16位，仅能包含英文、数字、下划线，且不能以下划线开头",
                    Toast.LENGTH_SHORT).show();
        } else if ("".equals(confirmPwd)) {
            regMsg = "请输入确认密码";
        } else if (!pwd.equals(confirmPwd)) {
            regMsg = "两次输入的密码不同，请重新输入";
        } else if ("".equals(code)) {
            regMsg = "请输入验证码";
        } else {
            //获取app中渠道号
            String channel = StringUtil.getMetaData(this, "BaiduMobAd_CHANNEL");
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("code", code);
            // The raw password is never put in params; only the value returned by
            // Utils.encode is sent.
            params.put("pwd", Utils.encode(pwd));
            params.put("mark", imei);
            params.put("userName", name);
            params.put("channel", channel);

            // The same params map goes to RegSubmitCallback, so it holds exactly the values sent
            // in this request.
            ApiClient.request(this, "driver.regUser", params,
                    new RegSubmitCallback(this, params));
        }

        if (regMsg != null) {
            Toast.makeText(this, regMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the user as a Parcelable extra under the key user; finish removes the sign-up screen,
     * so going back from the car status screen does not land here.
     */
    void navigateToCarStatus(UserInfo user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, CarStatusActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back always opens LoginActivity and finishes this screen, instead of returning to whatever
     * is below it in the task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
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

    /**
     * matches needs the whole string to fit: a 1, then a digit 3-9, then nine more digits, 11 in
     * all. 13812345678 gives false; 12812345678 or a 10-digit string gives true.
     */
    private boolean isInvalidPhone(String phone) {
        String regex = "1[3-9]\\d{9}";
        return !phone.matches(regex);
    }

    void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title_error);
        builder.setIcon(17301543);
        builder.setMessage(msg);
        // The confirm button's RegErrorDialogListener receives this activity.
        builder.setPositiveButton(R.string.btn_confirm,
                new RegErrorDialogListener(this));
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }
}
