/*
 * Displays one message's text and receive date, both taken from the launching Intent's "msg" and
 * "receiveDate" extras, under the message-detail title.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;

/**
 * 消息通知界面
 */
public class MsgListInfoActivity extends BaseActivity {
    private TextView msgText, receiveDateText;// 消息文本,接收消息日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list_info);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        msgText = (TextView) this.findViewById(R.id.tv_msg_info);
        receiveDateText = (TextView) this
                .findViewById(R.id.tv_msg_info_receive_date);

        tvTitle.setText(getResources().getString(
                R.string.lbl_msg_list_info));
        showMessage();
    }

    /**
     * 将Intent里的消息内容显示出来
     */
    private void showMessage() {
        // Reads the extras on each call; initViews calls this last, after both TextViews are
        // bound.
        Intent intent = getIntent();
        String msg = intent.getStringExtra("msg");
        String receiveDate = intent.getStringExtra("receiveDate");
        System.out.println("msg=" + msg + "/n receiveDate=" + receiveDate);
        msgText.setText(msg);
        receiveDateText.setText(receiveDate);
    }

}
