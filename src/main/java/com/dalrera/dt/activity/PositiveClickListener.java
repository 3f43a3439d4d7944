package com.dalrera.dt.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalrera.dt.utils.MapUtils;

/**
 * 回复对话框的确认键：车队邀请（8）为"接受"，向服务器回复同意；运单任务（10）为"查看"，打开运单详情，在那里接受或拒绝。
 */
class PositiveClickListener implements DialogInterface.OnClickListener {

    private final MsgListActivity activity;

    PositiveClickListener(MsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ("8".equals(activity.dialogType)) {
            activity.replyTeam("Y", activity.reasonInput.getText().toString());
        } else if ("10".equals(activity.dialogType)) {
            Intent intent = new Intent(activity, WorkOrderInfoActivity.class);
            intent.putExtra("id", MapUtils.getString(activity.infoMap, "orderId"));
            intent.putExtra("status", 0);
            // 运单详情返回 oid、agree，由 onActivityResult 标记该消息
            activity.startActivityForResult(intent, activity.requestCode);
        }
    }
}
