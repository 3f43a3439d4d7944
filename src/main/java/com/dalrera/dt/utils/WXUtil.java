/*
 * Runs WeChat OAuth login and binds the resulting unionid on the server with payment type wx. The
 * constructor registers the app with the SDK and registers a broadcast receiver. WXLogin sends the
 * authorization request, and the receiver later gets a code. openid exchanges that code over HTTP
 * for a reply holding the unionid, and wxBinding posts the unionid and signals success to the
 * caller's handler with what = 1. The receiver stays registered until receiverCleck is called, so
 * each instance needs exactly one matching call to it.
 */
package com.dalrera.dt.utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.WeChatInstallationActivity;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.view.BasePopupView;
import com.dalrera.dt.view.MyProgressDialog;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXUtil {

    private Context context;
    private IWXAPI api; // IWXAPI 是第三方app和微信通信的openapi接口

    /**
     * Loading dialog for openid's request; each call to openid replaces it.
     */
    private Dialog dialog;
    /**
     * Caller-owned handler that receives what = 1 once binding succeeds.
     */
    private Handler handler;

    private BroadcastReceiver wxReceiver;

    public WXUtil(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");

        wxReceiver = new MBroadCastReceiver();
        IntentFilter filter = new IntentFilter("com.weixing.jyt.bangding");
        // From Android 13 registration takes an export flag; RECEIVER_NOT_EXPORTED lets only
        // broadcasts from this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wxReceiver, filter);
        }
    }

    /**
     * 微信登录
     */
    public void WXLogin() {
        // send oauth request
        final SendAuth.Req rep = new SendAuth.Req();
        // Requests the user-info scope; state is an opaque value that comes back with the
        // authorization response.
        rep.scope = "snsapi_userinfo";
        rep.state = "wechat_sdk_demo_test";
        api.sendReq(rep);
        // The request is sent before the install check. When WeChat is missing, an install prompt
        // also appears, and because "second" is not "single", both its buttons show.
        if (!api.isWXAppInstalled()) {
           BasePopupView basePopupView = new BasePopupView(context,"您的手机还未安装微信，请先安装微信","安装","取消");
           basePopupView.showPopupWindow(new BasePopupView.ISureListener() {
               @Override
               public void sureListener() {
                   Intent intent = new Intent(context, WeChatInstallationActivity.class);
                   context.startActivity(intent);
               }
           },"second");
        }
    }

    /**
     * Shows a loading dialog while posting to the token URL built by the receiver, and passes the
     * reply's unionid to wxBinding. The dialog is dismissed on success and on error; nothing is
     * done on cancel or finish.
     */
    private void openid(String https) {
        RequestParams params = new RequestParams(https);
        dialog = MyProgressDialog.createLoadingDialog(context, context.getResources().getString(R.string.loading));
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String openid = MapUtils.getString(JsonUtil.jsonToMap(result), "unionid");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The dialog is dismissed before binding starts, so the binding request runs
                // without it.
                wxBinding(openid);

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "网络连接失败,请检查你的网络。", Toast.LENGTH_SHORT).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            //请求结束
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 绑定微信
     *
     * @param unionId
     */
    private void wxBinding(String unionId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("payment_type", "wx");
        map.put("wx_unionid", unionId);
        DefaultHttpUtils.executePostByStream(context, "yunba.carrier.v1.wallet.category.add", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // Result "1" is reported to the handler as what = 1. Any other result toasts the
                // server's info text, and a null result toasts a connection error.
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        Utils.toast(context, result.getInfo());
                    }
                } else {
                    Utils.toast(context, "连接异常");
                }
            }
        });
    }

    /**
     * 广播接收者
     */
    private class MBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is handled. The code extra is concatenated into the token request
            // URL as is, without URL encoding.
            if ("com.weixing.jyt.bangding".equals(action)) {
                String code = intent.getStringExtra("code");
                final String tohttp = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";  //code 从微信返回的值
                openid(tohttp);
            }
        }
    }

    //最后注销广播
    public void receiverCleck() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is no longer
        // registered, so a second call on the same instance fails.
        context.unregisterReceiver(wxReceiver);
    }
}
