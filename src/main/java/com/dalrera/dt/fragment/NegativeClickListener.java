/*
 * Closes the dialog, then broadcasts Constant.ACTION_EXIT from the host activity and finishes that
 * activity.
 */
package com.dalrera.dt.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalrera.dt.common.Constant;

/**
 * 无网络对话框的"退出"：通知所有页面关闭，退出程序。
 */
class NegativeClickListener implements DialogInterface.OnClickListener {

    private final MoreSetFragment fragment;

    NegativeClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed first, so it is gone before its host activity finishes.
        dialog.dismiss();
        // BaseActivity 的页面收到广播后关闭；宿主页面直接关闭
        fragment.getActivity().sendBroadcast(new Intent(Constant.ACTION_EXIT));
        fragment.getActivity().finish();
    }
}
