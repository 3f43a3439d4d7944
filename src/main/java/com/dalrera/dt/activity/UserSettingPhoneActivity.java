/*
 * Turns a handler message into this screen's result, putting the bundle's "phone" and "code"
 * strings into a RESULT_OK intent before the screen closes.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dalrera.dt.base.BaseActivity;

public class UserSettingPhoneActivity extends BaseActivity {

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent intent =new Intent();
			intent.putExtra("phone", msg.getData().getString("phone"));
			intent.putExtra("code", msg.getData().getString("code"));
			UserSettingPhoneActivity.this.setResult(RESULT_OK, intent);
			finish();
		}
	};
}
