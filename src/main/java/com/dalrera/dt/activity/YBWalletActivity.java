/*
 * Wallet home screen. Each onResume reloads wallet.get with the user's token, keeps the returned
 * map in walletMap and shows the balance from it. The three rows open the transaction list, the
 * cash-account manager with the four binding values taken from walletMap, or a pay-password screen
 * chosen by is_set_pwd.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.common.Constant;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包：余额、交易记录、提现帐户、支付密码
 */
public class YBWalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only from a successful wallet.get reply.
     */
    private TextView walletBalance;
    /** wallet.get 的返回，提现帐户页的四个参数从这里取 */
    private Map<String, String> walletMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybwallet);
        tvTitle.setText("我的钱包");
        walletBalance = (TextView) findViewById(R.id.wallet_balance);
        findViewById(R.id.transaction_record_layout).setOnClickListener(this);
        findViewById(R.id.cash_account_layout).setOnClickListener(this);
        findViewById(R.id.pay_password_layout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a binding made on the account screen shows on the next visit.
        getUserInfoWithWallet();
    }

    @Override
    public void onClick(View v) {
        // Stays null for an unknown view, and then nothing is started.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.transaction_record_layout:
                //交易记录
                intent = new Intent(this, TransactionRecordActivity.class);
                break;
            case R.id.cash_account_layout:
                //管理提现帐户，四个参数都要传，未取到时为""
                intent = new Intent(this, ManageCashAccountActivity.class);
                intent.putExtra("wx_acc", MapUtils.getString(walletMap, "wx_acc"));
                intent.putExtra("alipay_acc", MapUtils.getString(walletMap, "alipay_acc"));
                intent.putExtra("is_wx_bind", MapUtils.getString(walletMap, "is_wx_bind"));
                intent.putExtra("is_ali_bind", MapUtils.getString(walletMap, "is_ali_bind"));
                break;
            case R.id.pay_password_layout:
                // Only the exact value "N" means no password has been set; any other value, an
                // empty one included, leads to the SettingActivity screen.
                if ("N".equals(MapUtils.getString(walletMap, "is_set_pwd"))) {
                    //还没有支付密码：设置支付密码
                    intent = new Intent(this, PayPasswordActivity.class);
                    intent.putExtra("title", "设置支付密码");
                    intent.putExtra("hint", "为了您的资金安全，请设置支付密码");
                    intent.putExtra("type", "set");
                    // This break ends the switch, so the SettingActivity lines below run only when
                    // is_set_pwd is not "N".
                    break;
                }
                //支付密码：标题不是"设置"时 SettingActivity 为支付密码模式
                intent = new Intent(this, SettingActivity.class);
                intent.putExtra("title", "支付密码");
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 路由：yunba.carrier.v1.wallet.get
     */
    private void getUserInfoWithWallet() {
        // The request carries only the token; a null result in the callback is treated as a
        // connection error.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", UserService.getUser(this).getToken());
        DefaultHttpUtils.executePostByStream(this, Constant.GET_USER_INFO_WALLET, map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        // The reply object is cast straight to a string map and replaces the
                        // previous walletMap on every successful load.
                        walletMap = (Map<String, String>) result.getRsObj();
                        // Same display as MyFragment: "" or "0.0" shows "0".
                        String balance = MapUtils.getString(walletMap, "balance");
                        // For example, "0.0" and "" both show "0", while "12.5" is shown as it is.
                        walletBalance.setText(balance.equals("") || balance.equals("0.0") ? "0" : balance);
                    } else {
                        Utils.toast(YBWalletActivity.this, result.getInfo());
                    }
                } else {
                    Utils.toast(YBWalletActivity.this, "连接异常");
                }
            }
        });
    }
}
