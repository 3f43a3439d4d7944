/*
 * Receives WeChat SDK callbacks for this app and shows their outcome. onCreate and onNewIntent
 * pass each incoming intent to handleIntent, which calls back onReq or onResp; both of these
 * finish the activity. A successful login response hands its code to the app by a broadcast
 * restricted to this package. Other responses end in a toast.
 */
package com.dalrera.dt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalrera.dt.utils.Utils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this callback when a running instance is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			Log.d("", "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			Log.d("", "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
		finish();
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		Log.d("微信", "BaseResp:" + resp.errCode);
		String result = "";
		switch (resp.errCode) {
		case 0:
			String code = "";
			try {
				// The cast fails for responses other than SendAuth.Resp, such as shares, which
				// leaves code empty so the response counts as a share success.
				code = ((SendAuth.Resp) resp).code;
			} catch (Exception ex) {
			}
			if (Utils.isNull(code)) {
				result = "亲，分享成功了";
			} else {
				Intent in = new Intent("com.weixing.jyt.bangding");
				// Restricting the broadcast to this package keeps the code within the app.
				in.setPackage(getPackageName());
				in.putExtra("code", code);
				this.sendBroadcast(in);
			}
			break;
		case -2:
			result = "取消";
			break;
		case -4:
			result = "认证失败";
			break;
		default:
			result = "errcode_unknown";
			break;
		}
		// A successful login leaves result empty, so no toast appears for it.
		if (!result.equals("")) {
			Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_LONG)
					.show();
		}
		finish();

	}
}
