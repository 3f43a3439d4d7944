package com.dalrera.dt.activity;

import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;

/**
 * 回复运单任务的结果：成功时把该消息记为已读并记下回复（Y 接受 / N 拒绝），刷新列表；失败时提示原因。
 */
class ReplyTransportOrderCallback implements ResultCallback {

    private final MsgListActivity activity;
    private final String agree;

    ReplyTransportOrderCallback(MsgListActivity activity, String agree) {
        this.activity = activity;
        this.agree = agree;
    }

    @Override
    public void onResult(HttpResult result) {
        if ("1".equals(result.getResult())) {
            activity.userService.updateMsg(activity.recordId, "Y", agree);
            Toast.makeText(activity, "Y".equals(agree) ? "已接受运单任务" : "已拒绝运单任务",
                    Toast.LENGTH_SHORT).show();
            activity.loadMessages();
        } else {
            Toast.makeText(activity, result.getInfo(), Toast.LENGTH_LONG).show();
        }
    }
}
