/*
 * Closes MoreSetFragment's car popup, then opens AddCarNumberActivity through the fragment with
 * addType "1".
 */
package com.dalrera.dt.fragment;

import android.content.Intent;
import android.view.View;

import com.dalrera.dt.activity.AddCarNumberActivity;

/**
 * 车辆弹出框的"添加车辆"：关闭弹出框，打开添加车牌号页面。
 */
class AddCarClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    AddCarClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The popup is closed before the new screen starts, so it is not left open over the
        // fragment.
        fragment.popupWindow.dismiss();
        Intent intent = new Intent(fragment.getActivity(), AddCarNumberActivity.class);
        // 1：只添加车辆（2 为添加后继续寻找货源）
        intent.putExtra("addType", "1");
        fragment.startActivity(intent);
    }
}
