/*
 * Edits one field of the stored user, chosen by the "type" extra: real name, address or phone
 * number, with "content" as the starting text. initViews shows only the inputs for that type, and
 * the confirm button checks the input before sending it to "driver.editUser". A phone change first
 * needs an SMS code: the verify button requests it, and "driver.verifyCode" checks it before
 * submitPhone sends the new number. Each success updates the shared userInfo, saves it through
 * saved() and closes the screen.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.SmsReciver;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Verfy;

import java.util.HashMap;
import java.util.Map;

public class UserSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds "user_real_name", "user_addr" or "user_tel". Setup and the confirm click both call
	 * type.equals, so the launching intent must carry this extra or they throw
	 * NullPointerException.
	 */
	private String type;
	private TextView titleText;
	/**
	 * 设置编辑输入框
	 */
	private EditText editText;
	 
	/**
	 * 地区设置布局
	 */
	private LinearLayout areaLayout;

	/**
	 * 地区输入框
	 */
	private EditText areaEdit;
 
	/**
	 * 电话号码设置布局
	 */
	private LinearLayout phoneLayout;
	/**
	 * 原电话号
	 */
	private TextView oldPhoneText;
	/**
	 * 验证码输入框
	 */
	EditText verifyEdit;
	/**
	 * 新手机号输入框
	 */
	EditText phoneEdit;
	/**
	 * 获取新手机验证码按钮
	 */
	Button verifyButton;
	private Button yesButton,noButton;
	SmsReciver smsReceiver;
	/**
	 * Current value from the caller, filled into the name or area box.
	 */
	private String content;
	
	/**
	 * Text read from the input that matches type when confirm is pressed.
	 */
	private String value;
	UserService userService;
	UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting);
		userInfo =UserService.getUser(this);
		Intent intent =this.getIntent();
		type=intent.getStringExtra("type");
		content=intent.getStringExtra("content");
		initViews();
	}

	/**
	 * 初始化控件
	 */
	public void initViews(){

		titleText=(TextView) findViewById(R.id.setting_name);
		editText =(EditText) findViewById(R.id.setting_edit);
		phoneLayout=(LinearLayout) findViewById(R.id.setting_phone_layout);
		areaLayout=(LinearLayout) findViewById(R.id.setting_area_layout);
		oldPhoneText =(TextView) findViewById(R.id.tv_old_phone);
		verifyEdit =(EditText) findViewById(R.id.ed_alter_verify);
		phoneEdit =(EditText) findViewById(R.id.ed_alter_phone);
		
		verifyButton =(Button) findViewById(R.id.btn_alter_verify);
		verifyButton.setOnClickListener(this);
		areaEdit =(EditText) findViewById(R.id.setting_area);
		yesButton=(Button) findViewById(R.id.btn_yes);
		yesButton.setOnClickListener(this);
		noButton =(Button) findViewById(R.id.btn_no);
		noButton.setOnClickListener(this);
		
		  tvTitle.setText(getResources().getString(R.string.my_account_number));
		  //根据type参数判断是修改真实姓名、地区还是电话号码
		  if(type.equals("user_real_name")){
			  titleText.setText("真实姓名");
			  areaLayout.setVisibility(View.GONE);
			  editText.setVisibility(View.VISIBLE);
			  phoneLayout.setVisibility(View.GONE);
			  editText.setText(content);
		  } 
		  if(type.equals("user_addr")){
			  titleText.setText("地区");
			  areaLayout.setVisibility(View.VISIBLE);
			  phoneLayout.setVisibility(View.GONE);
			  editText.setVisibility(View.GONE);
			  areaEdit.setText(content);
		  } 
		  // The phone layout shows the stored number, not the content extra.
		  if(type.equals("user_tel")){
			  titleText.setText("电话号码");
			  areaLayout.setVisibility(View.GONE);
			  phoneLayout.setVisibility(View.VISIBLE);
			  editText.setVisibility(View.GONE);
			   oldPhoneText.setText(userInfo.getTel());
		  } 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
//		验证码点击
		case R.id.btn_alter_verify:
		    //验证码监听
			// The first tap registers an SMS receiver that feeds handler, unregistered when the
			// screen is destroyed. Each tap then starts the countdown, disables the button and asks
			// the server to text a code to the current phone, not the new one.
			if (smsReceiver == null) {
				smsReceiver = new SmsReciver(handler);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				registerReceiver(smsReceiver, filter);
			}
			
			countDown.start();
			verifyButton.setEnabled(false);
			Map<String,String>params=new HashMap<String,String>();
			params.put("userid", userInfo.getUserId());
			params.put("phone", userInfo.getTel());
			ApiClient.request(this,"driver.sendMsg",params,new ResultCallback(){
			@Override
			public void onResult(HttpResult result) {
				// Only a result other than "1" is shown; success stays silent.
				if(!"1".equals(result.getResult())){
				Toast.makeText(UserSettingActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
				}
			}});
			break;
//			确认点击
		case R.id.btn_yes:
			//修改电话
			if(type.equals("user_tel")){
				// The checks run in this order, and the first failure shows a toast and stops:
				// stored number empty, stored number malformed, code empty, new number empty, new
				// number malformed.
				value = oldPhoneText.getText().toString();
				
				if(StringUtil.isEmpty(value)){
					Toast.makeText(this, "电话号码不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				
				if(!Verfy.checkPhone(value)){
					Toast.makeText(this, "请输入正确电话号码!", Toast.LENGTH_LONG).show();
				}else {
					
					if("".equals(verifyEdit.getText().toString())) {
						Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
						return;
					}
					if("".equals(phoneEdit.getText().toString())) {
						Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
						return;
					}
					if(!Verfy.checkPhone(phoneEdit.getText().toString())){
						Toast.makeText(this, "输入的手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
				     // The code is verified against the old phone. The new number is sent only by
				     // submitPhone, and only after the result is "1".
				     Map<String,String> param =new HashMap<String, String>();
				     param.put("userid",userInfo.getUserId());
					 param.put("phone",userInfo.getTel());
					 param.put("code", verifyEdit.getText().toString());
					ApiClient.request(this,"driver.verifyCode",param, new ResultCallback(){
					@Override
					public void onResult(HttpResult result) {
					// Only a "1" result goes on to submitPhone. Any other result shows the
					// server's info text and keeps the screen open.
					if("1".equals(result.getResult())){
					submitPhone();
					}else{
					Toast.makeText(UserSettingActivity.this, result.getInfo(), Toast.LENGTH_SHORT).show();
					}
					}});
					
				}
			}
			//修改真姓名
			if(type.equals("user_real_name")){
				// The name and the area go straight to saveField with no SMS step, and only
				// emptiness is checked.
				value = editText.getText().toString();
				
				if(StringUtil.isEmpty(value)){
					Toast.makeText(this, "真实姓名不能为空!", Toast.LENGTH_LONG).show();
					return;
				}else{
					saveField("user_real_name",value);
				}
				
			}
			//修改地区
			if(type.equals("user_addr")){
				value = areaEdit.getText().toString();
			 
				if(StringUtil.isEmpty(value)){
					Toast.makeText(this, "地区不能为空!", Toast.LENGTH_LONG).show();
					return;
				}
				saveField("user_addr",value);
			}
			break;
//			取消点击
		case R.id.btn_no:
			// Cancel closes without sending anything or changing the stored user.
			finish();
			break;
		}
		
	}

	/**
	 * Runs for 120 s and ticks each second. The label shows whole seconds left, so 119500 ms gives
	 * 119. onFinish re-enables the button that the tap disabled.
	 */
	CountDownTimer countDown = new CountDownTimer(120 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			verifyButton.setText("等待" + millisUntilFinished / 1000 + "秒");

		}

		@Override
		public void onFinish() {
			verifyButton.setText("重新获取");
			verifyButton.setEnabled(true);
		}

	};
//	短信内容传送handler
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Fills the code box with the "content" string from the message's bundle, which the
			// SmsReciver built with this handler can post.
			verifyEdit.setText(msg.getData().getString("content"));
		}
	};
	/**
	 * 绑定手机号服务器通信
	 */
	final void submitPhone(){

	    // The local phone is changed only after the result is "1", and then the screen closes.
	    Map<String,String>params =new HashMap<String,String>();
		params.put("userid", userInfo.getUserId());
		// The new number is read from the box again at send time, so any edit made after the code
		// check is what gets sent.
		params.put("tel", phoneEdit.getText().toString());
		ApiClient.request(UserSettingActivity.this,"driver.editUser", params, new ResultCallback() {
			@Override
			public void onResult(final HttpResult result) {
			if("1".equals(result.getResult())) {
			Toast.makeText(UserSettingActivity.this, "修改成功", Toast.LENGTH_LONG).show();
			//修改UserInfo
			userInfo.setTel(phoneEdit.getText().toString());
			saved();
			finish();
			}
			else {
			Toast.makeText(UserSettingActivity.this, result.getInfo(), Toast.LENGTH_LONG).show();
			}
			}});
	
	}
	
	/**
	 * 保存修改后的用户，并通知账户页刷新
	 */
	private void saved(){
		// The user is saved through UserService before the change broadcast goes out.
		UserService.saveUserInfo(this, userInfo);
		sendBroadcast(new Intent("com.dalrera.dt.userchange"));
	}

	/**
	 * 向服务器请求修改
	 * @param type
	 * @param field
	 */
	public void saveField(String type,final String field){

		// The type parameter hides the field of the same name. A result other than "1" keeps the screen open
		// and shows nothing.
		if(type.equals("user_real_name")){
			// Each field goes out in its own editUser call that carries only userid and the one
			// changed key, name or addr.
			Map<String,String>params =new HashMap<String,String>();
			params.put("userid", userInfo.getUserId());
			params.put("name", field);
			ApiClient.request(this, "driver.editUser", params, new ResultCallback(){
				@Override
				public void onResult(final HttpResult result) {
				 if("1".equals(result.getResult())){
				 Toast.makeText(UserSettingActivity.this ,"修改成功",Toast.LENGTH_LONG).show();
				 // field is final so that this callback can store it on userInfo after the reply.
				 userInfo.setUserName(field);
				 saved();
				 finish();
				 }
				 
				}});
		}
		
		if(type.equals("user_addr")){
			Map<String,String>params =new HashMap<String,String>();
			params.put("userid", userInfo.getUserId());
			params.put("addr", field);
			ApiClient.request(this, "driver.editUser", params, new ResultCallback(){
				@Override
				public void onResult(final HttpResult result) {
				if("1".equals(result.getResult())){
				Toast.makeText(UserSettingActivity.this ,"修改成功",Toast.LENGTH_LONG).show();
				 userInfo.setAddr(field);
				 saved();
					finish();
				}
			}});
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver exists only once the verify button has been tapped, hence the null test
		// before unregistering.
		super.onDestroy();
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
	}
}
