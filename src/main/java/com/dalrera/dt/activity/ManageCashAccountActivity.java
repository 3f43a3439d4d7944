/*
 * Shows the WeChat and Alipay withdrawal accounts and lets the user bind whichever is not bound
 * yet. The labels start from four intent extras. WeChat binding goes through WXUtil, which reports
 * back to this activity's handler, and then the wallet is fetched again to show the account name.
 * Alipay binding opens a separate screen for a result. WXUtil is created in onCreate and released
 * in onDestroy.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.utils.WXUtil;

import java.util.HashMap;
import java.util.Map;

public class ManageCashAccountActivity extends BaseActivity implements View.OnClickListener {
	private TextView	recommend_wechat, recommend_alipay;
	private TextView	weChat_changeOrBind, aliPay_changeOrBind;
	private WXUtil		wxUtil;
	/**
	 * WXUtil receives this handler in its constructor; message 1 marks WeChat as bound and reloads
	 * the wallet so the account name replaces the hint.
	 */
	private Handler		handler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case 1:
											weChat_changeOrBind.setText("已绑定");
											getUserInfoWithWallet();
											break;

										default:
											break;
										}
									};
								};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_cash_account);
		wxUtil = new WXUtil(ManageCashAccountActivity.this, handler);
		init();
	}

	private void init() {
		recommend_wechat = (TextView) findViewById(R.id.recommend_wechat);
		recommend_alipay = (TextView) findViewById(R.id.recommend_alipay);
		weChat_changeOrBind = (TextView) findViewById(R.id.weChat_changeOrBind);
		aliPay_changeOrBind = (TextView) findViewById(R.id.aliPay_changeOrBind);

		weChat_changeOrBind.setOnClickListener(this);
		aliPay_changeOrBind.setOnClickListener(this);

		tvTitle.setText("管理提现帐户");

		// All four extras must be present, because equals is called on each one. An empty account
		// shows a recommendation hint, and a bind flag of "Y" shows the bound label.
		recommend_wechat.setText(getIntent().getStringExtra("wx_acc").equals("") ? "推荐微信用户使用" : getIntent().getStringExtra("wx_acc"));
		recommend_alipay.setText(getIntent().getStringExtra("alipay_acc").equals("") ? "推荐支付宝用户使用" : getIntent().getStringExtra("alipay_acc"));
		weChat_changeOrBind.setText(getIntent().getStringExtra("is_wx_bind").equals("Y") ? "已绑定" : "绑定");
		aliPay_changeOrBind.setText(getIntent().getStringExtra("is_ali_bind").equals("Y") ? "已绑定" : "绑定");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weChat_changeOrBind:
			// Both buttons act only while their label reads the unbound text, so tapping an
			// account that is already bound does nothing.
			if (weChat_changeOrBind.getText().toString().equals("绑定")) {
				wxUtil.WXLogin();
			}
			break;
		case R.id.aliPay_changeOrBind:
			if (aliPay_changeOrBind.getText().toString().equals("绑定")) {
				Intent intentzf = new Intent(ManageCashAccountActivity.this, WeChatOrAliPayBindingActivity.class);
				// Request code 2000 is matched in onActivityResult.
				startActivityForResult(intentzf, 2000);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2001 counts as a successful bind; its data is expected to carry the
		// account under "result_value".
		if (requestCode == 2000 && resultCode == 2001) {
			recommend_alipay.setText(data.getStringExtra("result_value"));
			aliPay_changeOrBind.setText("已绑定");
		}

	}

	/**
	 * Posts the user token. On result "1" the response object is read as a string map, and wx_acc
	 * is shown only when it is non-empty. Any other result toasts the server info, and a null
	 * reply toasts a connection error.
	 */
	private void getUserInfoWithWallet() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", UserService.getUser(ManageCashAccountActivity.this).getToken());

		DefaultHttpUtils.executePostByStream(ManageCashAccountActivity.this, "yunba.carrier.v1.wallet.get", params, new ICallBack() {

			@Override
			public void execute(HttpResult httpResult) {
				if (httpResult != null) {
					if ("1".equals(httpResult.getResult())) {
						Map<String, String> map = (Map<String, String>) httpResult.getRsObj();
						if (!MapUtils.getString(map, "wx_acc").equals("")) {
							recommend_wechat.setText(MapUtils.getString(map, "wx_acc"));
						}
					} else {
						Utils.toast(ManageCashAccountActivity.this, httpResult.getInfo());
					}
				} else {
					Utils.toast(ManageCashAccountActivity.this, "连接异常");
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets WXUtil release what it registered.
		wxUtil.receiverCleck();
	}
}
