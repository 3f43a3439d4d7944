/*
 * Shows the outcome of setting, changing or recovering the payment password: the title follows the
 * "type" extra and the text is the "result" extra. The return arrow and the back key both go
 * through returnWallet, which broadcasts RETURN_YBWALLET before closing so receivers of that
 * action can close the screens in between.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.common.Constant;

/**
 * 支付密码设置结果。返回时发 return_ybwallet 广播，关掉中间的页面回到钱包。
 */
public class RapidWithdrawalResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapid_withdrawal_result);
        String type = getIntent().getStringExtra("type");
        // An unknown or missing type leaves the layout's title unchanged.
        if ("set".equals(type)) {
            tvTitle.setText("设置支付密码");
        } else if ("reset".equals(type)) {
            tvTitle.setText("修改支付密码");
        } else if ("forget".equals(type)) {
            tvTitle.setText("忘记支付密码");
        }
        ((TextView) findViewById(R.id.result_text)).setText(getIntent().getStringExtra("result"));
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnWallet();
            }
        });
    }

    private void returnWallet() {
        // The broadcast goes out before this screen finishes; sendBroadcast does not wait for
        // receivers.
        sendBroadcast(new Intent(Constant.RETURN_YBWALLET));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same as the return arrow.
            returnWallet();
            // Returning true consumes the key, so the default back handling is skipped and
            // returnWallet alone ends the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
