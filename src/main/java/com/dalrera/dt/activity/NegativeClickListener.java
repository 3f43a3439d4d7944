/*
 * Reads dialogType, which ItemClickListener set before opening the dialog. Only type "8" sends a
 * reply, with "N" and the text of reasonInput. Every type then closes the dialog.
 */
package com.dalrera.dt.activity;

import android.content.DialogInterface;

/**
 * 回复对话框的取消键：车队邀请（8）为"拒绝"，带上输入的理由回复服务器；运单任务（10）为"忽略"，只关闭对话框。
 */
class NegativeClickListener implements DialogInterface.OnClickListener {

    private final MsgListActivity activity;

    NegativeClickListener(MsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ("8".equals(activity.dialogType)) {
            activity.replyTeam("N", activity.reasonInput.getText().toString());
        }
        dialog.dismiss();
    }
}
