/*
 * Handles the server's answer to a reply sent from MsgListActivity. On success it updates the
 * message at the activity's recordId with "Y" and the reply, toasts accepted or rejected plus the
 * subject, and reloads the list. On failure it shows the server's info. The subject defaults to
 * the team-invitation wording, and ReplyTransportOrderCallback passes the transport-order one.
 */
package com.dalrera.dt.activity;

import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;

/**
 * 回复车队邀请的结果：成功时把该消息记为已读并记下回复（Y 接受 / N 拒绝），刷新列表；失败时提示原因。
 * ReplyTransportOrderCallback 以“运单任务”为提示对象复用它。
 */
class ReplyTeamCallback implements ResultCallback {

    private final MsgListActivity activity;
    private final String agree;
    private final String subject;

    ReplyTeamCallback(MsgListActivity activity, String agree) {
        this(activity, agree, "车队邀请");
    }

    ReplyTeamCallback(MsgListActivity activity, String agree, String subject) {
        this.activity = activity;
        this.agree = agree;
        this.subject = subject;
    }

    @Override
    public void onResult(HttpResult result) {
        if ("1".equals(result.getResult())) {
            activity.userService.updateMsg(activity.recordId, "Y", agree);
            // Any agree other than "Y" gets the rejected wording: "N" with subject 运单任务 gives
            // 已拒绝运单任务.
            Toast.makeText(activity, ("Y".equals(agree) ? "已接受" : "已拒绝") + subject,
                    Toast.LENGTH_SHORT).show();
            activity.loadMessages();
        } else {
            Toast.makeText(activity, result.getInfo(), Toast.LENGTH_LONG).show();
        }
    }
}
