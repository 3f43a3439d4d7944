/*
 * Lets a user set a new password. resetPassword checks the two fields, then posts the encoded
 * password and the phone number from the launching intent to driver.resetPwd. The
 * ResetPasswordCallback gets the phone and the plain password. login encodes a password and posts
 * it to driver.userLogin with the device UUID read in onCreate. openCarStatus hands a UserInfo to
 * CarStatusActivity and closes this screen. The SMS code popup, its receiver and its countdown use
 * fields shared with separate handler and listener classes built with this activity.
 */
package com.dalrera.dt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.SmsReciver;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.utils.Verfy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPassWordActivity extends BaseActivity {
	List<Map<String, String>> records;
	EditText pwdInput;
	private EditText confirmPwdInput;
	private Button loginButton;
	private Button cancelButton;
	private ImageView clearImage;

	/**
	 * Built with this activity so it can reach its fields. The timer below is also created once
	 * per screen, so every start() works on the same instance.
	 */
	Handler smsHandler = new NewPassWordSmsHandler(this);
	UserService userService;
	UserInfo userInfo;
	EditText authCodeInput;
	Button getCodeButton;
	PopupWindow authPopup;
	SmsReciver smsReceiver;
	String deviceMark;
	CountDownTimer countDownTimer = new NewPassWordCountDownTimer(this, 120000, 1000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_password);
		userInfo = UserService.getUser(this);
		// deviceMark is read once here and is sent as "mark" by every login call.
		deviceMark = Utils.getUUID(this);
		initViews();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void initViews() {
		pwdInput = (EditText) findViewById(R.id.txt_new_password);
		confirmPwdInput = (EditText) findViewById(R.id.txt_sure_new_password);
		loginButton = (Button) findViewById(R.id.btn_login);
		cancelButton = (Button) findViewById(R.id.btn_cancle);
		clearImage = (ImageView) findViewById(R.id.new_password_clear);
		tvTitle.setText(getResources().getString(R.string.btn_reset_password));
		ivReturn.setOnClickListener(new NewPassWordLeftClickListener(this));
		loginButton.setOnClickListener(new NewPassWordLoginClickListener(this));
		cancelButton.setOnClickListener(new NewPassWordCancelClickListener(this));
		clearImage.setOnClickListener(new NewPassWordClearClickListener(this));
	}

	/**
	 * Checks run in this order and stop at the first failure with a toast: empty password,
	 * Verfy.checkPwd, empty confirmation, then a mismatch. Only a mismatch clears both fields. A
	 * request is sent only when all checks pass.
	 */
	final void resetPassword() {
		String pwdStr = pwdInput.getText().toString().trim();
		String[] arr = pwdStr.split("_");
		String confirmPwdStr = confirmPwdInput.getText().toString().trim();
		if ("".equals(pwdStr)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!Verfy.checkPwd(pwdStr)) {
			Toast.makeText(this, "密码开头不能为下划线，长度为6-16位", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(confirmPwdStr)) {
			Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
		} else if (!pwdStr.equals(confirmPwdStr)) {
			Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
			pwdInput.setText("");
			confirmPwdInput.setText("");
		} else {
			// The phone number comes from the "tel" extra of the launching intent, not from the
			// stored user. The password goes out encoded by Utils.encode, while the callback keeps
			// the plain text.
			String userTel = getIntent().getStringExtra("tel");

			Map<String, String> requestBody = new HashMap<String, String>();
			requestBody.put("phone", userTel);
			requestBody.put("pwd", Utils.encode(pwdStr));
			ApiClient.request(this, "driver.resetPwd", requestBody,
					new ResetPasswordCallback(this, userTel, pwdStr));
		}
	}

	/**
	 * Takes the plain password and encodes it itself, so callers must not pass an already encoded
	 * value. The callback also receives the plain password.
	 */
	public void login(final String username, final String password) {
		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("name", username);
		requestBody.put("pwd", Utils.encode(password));
		requestBody.put("mark", deviceMark);
		ApiClient.request(this, "driver.userLogin", requestBody,
				new NewPassWordLoginCallback(this, password));
	}

	void showPromptDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title_prompt);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.btn_confirm,
				new PromptDialogClickListener(this));
		builder.show();
	}

	/**
	 * Inflates a new popup on each call and overwrites authCodeInput, getCodeButton and authPopup,
	 * which the listener classes read. The popup fills the screen and is focusable. A background
	 * drawable is set so that touches outside it can dismiss it.
	 */
	final void showAuthPopup() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupView = inflater.inflate(R.layout.message_auth_popup_menu,
				null, true);
		authCodeInput = (EditText) popupView
				.findViewById(R.id.message_auth_note_verify);
		getCodeButton = (Button) popupView
				.findViewById(R.id.message_get_note_verify);
		Button subCodeButton = (Button) popupView
				.findViewById(R.id.message_login);
		Button cancleButton = (Button) popupView
				.findViewById(R.id.message_cancle);
		authPopup = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		authPopup.setBackgroundDrawable(new BitmapDrawable());
		if (!authPopup.isShowing()) {
			authPopup.setOutsideTouchable(true);
			authPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		}
		getCodeButton.setOnClickListener(new GetVerifyCodeClickListener(this));
		subCodeButton.setOnClickListener(new VerifyCodeLoginClickListener(this));
		cancleButton.setOnClickListener(new AuthPopupCancelClickListener(this));
	}

	/**
	 * Passes the user as a Parcelable under "user" and then finishes, so Back from the next screen
	 * does not return here.
	 */
	void openCarStatus(UserInfo user) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("user", user);

		Intent carStatus = new Intent();
		carStatus.setClass(this, CarStatusActivity.class);
		carStatus.putExtras(bundle);
		this.startActivity(carStatus);
		this.finish();
	}

	/**
	 * Back only closes this screen. The home item below opens LoginActivity first.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title_error);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.btn_confirm,
				new ErrorDialogClickListener(this));
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home item starts LoginActivity and finishes, and the event is still passed to the
		// superclass afterwards.
		if (id == android.R.id.home) {
			Intent acctIntent=new Intent();
			acctIntent.setClass(this, LoginActivity.class);
			startActivity(acctIntent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// smsReceiver stays null until a receiver has been registered. Unregistering one that was
		// never registered would throw.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
	}
}
