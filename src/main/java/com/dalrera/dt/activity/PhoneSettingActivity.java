/*
 * Changes the account's phone number in steps. The code button registers an SMS receiver, starts
 * the countdown, disables itself and asks driver.sendMsg to send a code to the current number. The
 * confirm button validates the shown old number, the code and the new number, then posts the code
 * to driver.verifyCode. updatePhone posts the new number to driver.editUser. The callbacks, the
 * SMS handler and the timer are separate classes built with this activity.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.SmsReciver;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Verfy;

import java.util.HashMap;
import java.util.Map;

public class PhoneSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private String type;
	private String content;
	private LinearLayout settingLayout;
	private TextView oldPhoneView;
	EditText verifyCodeInput;
	EditText newPhoneInput;
	Button getCodeButton;
	private Button confirmButton;
	private String oldPhone;
	private Handler smsHandler = new PhoneSettingSmsHandler(this);
	UserService userService;
	UserInfo userInfo;
	SmsReciver smsReceiver;
	/**
	 * Created once per screen, so each press of the code button starts the same timer again.
	 */
	CountDownTimer countDownTimer = new PhoneSettingCountDownTimer(this, 120000, 1000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_setting);
		userInfo = UserService.getUser(this);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		content = intent.getStringExtra("content");
		initViews();
	}

	public void initViews() {
		settingLayout = (LinearLayout) findViewById(R.id.setting_phone_layout);
		oldPhoneView = (TextView) findViewById(R.id.tv_old_phone);
		verifyCodeInput = (EditText) findViewById(R.id.ed_alter_verify);
		newPhoneInput = (EditText) findViewById(R.id.ed_alter_phone);
		getCodeButton = (Button) findViewById(R.id.btn_alter_verify);
		getCodeButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_yes);
		confirmButton.setOnClickListener(this);
		tvTitle.setText(getResources().getString(R.string.my_account_number_tel));
		oldPhoneView.setText(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_alter_verify:
			// The first press registers a receiver for incoming SMS, which reports to smsHandler.
			// It is unregistered when the screen is destroyed.
			if (smsReceiver == null) {
				smsReceiver = new SmsReciver(smsHandler);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				registerReceiver(smsReceiver, filter);
			}
			countDownTimer.start();
			// The button is disabled before the request goes out, so further presses do nothing
			// until something enables it again.
			getCodeButton.setEnabled(false);
			Map<String, String> requestBody = new HashMap<String, String>();
			requestBody.put("userid", userInfo.getUserId());
			// The code is sent to the number stored for the user, not to the new number typed in.
			requestBody.put("phone", userInfo.getTel());
			ApiClient.request(this, "driver.sendMsg", requestBody,
					new SendSmsCallback(this));
			break;
		case R.id.btn_yes:
			// The old number is read from the text view that initViews fills from the "content"
			// extra, so it is validated like typed input.
			oldPhone = oldPhoneView.getText().toString();
			if (StringUtil.isEmpty(oldPhone)) {
				Toast.makeText(this, "电话号码不能为空!", Toast.LENGTH_LONG).show();
				return;
			}
			if (!Verfy.checkPhone(oldPhone)) {
				Toast.makeText(this, "请输入正确电话号码!", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Checks stop at the first failure with a toast: empty code, then empty new number,
			// then invalid new number. The code's value is not checked locally.
			if ("".equals(verifyCodeInput.getText().toString())) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			} else if ("".equals(newPhoneInput.getText().toString())) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			} else if (!Verfy.checkPhone(newPhoneInput.getText()
					.toString())) {
				Toast.makeText(this, "输入的手机号码无效，请重新输入",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> reqBody = new HashMap<String, String>();
			reqBody.put("userid", userInfo.getUserId());
			reqBody.put("phone", userInfo.getTel());
			reqBody.put("code", verifyCodeInput.getText().toString());
			ApiClient.request(this, "driver.verifyCode", reqBody,
					new VerifyCodeCallback(this));
			break;
		}
	}

	/**
	 * Reads newPhoneInput at call time, so the "tel" sent is whatever the field holds at that
	 * moment, not necessarily the number validated on confirm.
	 */
	final void updatePhone() {
		Map<String, String> reqBody = new HashMap<String, String>();
		reqBody.put("userid", userInfo.getUserId());
		reqBody.put("tel", newPhoneInput.getText().toString());
		ApiClient.request(this, "driver.editUser", reqBody,
				new EditPhoneCallback(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only after the code button has been pressed at least once.
		// Unregistering it otherwise would throw.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
	}
}
