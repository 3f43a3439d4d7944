/*
 * Shows a share screen whose one button opens an SMS app with a prefilled invitation text and
 * download address.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;

public class ShareActivity extends BaseActivity implements View.OnClickListener{

	private Button shareButton;
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_share_sms:
			// With no address after smsto:, the recipient is left for the user to choose; the text
			// goes in the sms_body extra.
			Uri smsUri=Uri.parse("smsto:");    
			Intent sendIt= new Intent(Intent.ACTION_SENDTO, smsUri);      
			sendIt.putExtra("sms_body", "欢迎使用运吧司机版，下载地址：https://download.example:8446/d/dt?u=sj");        
			startActivity(sendIt);    
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_activity);
		initViews();
	}

	/**
	 * 初始化UI
	 */
	@SuppressWarnings("deprecation")
	public void initViews() {
		shareButton=(Button) findViewById(R.id.btn_share_sms);
		shareButton.setOnClickListener(this);
		tvTitle.setText(getResources().getString(R.string.lbl_share));
	}

}
