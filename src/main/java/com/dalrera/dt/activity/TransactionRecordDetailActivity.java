/*
 * Shows one transaction from the launching intent: the "trade_method" string as given and the list
 * position "num". A missing "num" is read as 0 and so is shown as 1.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;

/**
 * 交易详情：显示列表传来的交易类型（奖励/提现）和该条在列表中的位置 "num"。
 */
public class TransactionRecordDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_record_detail);
        tvTitle.setText("交易详情");
        ((TextView) findViewById(R.id.trade_method)).setText(getIntent().getStringExtra("trade_method"));
        // "num" is the 0-based list position, shown counting from 1.
        ((TextView) findViewById(R.id.trade_num)).setText(String.valueOf(getIntent().getIntExtra("num", 0) + 1));
    }
}
