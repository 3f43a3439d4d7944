/*
 * Shows one message's detail: its text and receive date come in as the intent extras
 * "resultContent" and "receive_date" and fill two text views.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;

public class MessageListDetailActivity extends BaseActivity {

    private TextView message_info, message_time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail_list);
        init();
    }


    private void init() {
        tvTitle.setText("消息详情");
        message_info = (TextView) findViewById(R.id.message_info);
        message_time = (TextView) findViewById(R.id.message_time);
        // Replaces the trailing "click to view" phrase, which only makes sense in the list, with a
        // full stop.
        message_info.setText(getIntent().getStringExtra("resultContent").replaceAll("，点击查看！", "。"));

        message_time.setText(getIntent().getStringExtra("receive_date"));
    }

}
