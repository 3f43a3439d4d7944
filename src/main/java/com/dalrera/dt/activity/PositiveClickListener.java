/*
 * Confirm button of MsgListActivity's reply dialog: sends an agreeing "Y" reply, choosing the
 * request by the activity's dialogType.
 */
package com.dalrera.dt.activity;

import android.content.DialogInterface;

/**
 * 回复对话框的确认键：车队邀请（8）为"接受"，运单任务（10）为"查看"并接受：都向服务器回复同意。
 */
class PositiveClickListener implements DialogInterface.OnClickListener {

    private final MsgListActivity activity;

    PositiveClickListener(MsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A team invitation ("8") sends the typed reason along; a transport order ("10") sends an
        // empty one; any other type sends nothing.
        if ("8".equals(activity.dialogType)) {
            activity.replyTeam("Y", activity.reasonInput.getText().toString());
        } else if ("10".equals(activity.dialogType)) {
            activity.replyTransportOrder("Y", "");
        }
    }
}
