/*
 * Only dismisses MoreSetFragment's popup window, so the current car and selection stay as they
 * were.
 */
package com.dalrera.dt.fragment;

import android.view.View;

/**
 * 车辆弹出框的"取消"：关闭弹出框。
 */
class CancelClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    CancelClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.popupWindow.dismiss();
    }
}
