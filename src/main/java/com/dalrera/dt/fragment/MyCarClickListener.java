/*
 * On each click, the car stored through UserService picks the page: with a stored car,
 * CarSettingActivity opens; without one, AddCarNumberActivity opens instead.
 */
package com.dalrera.dt.fragment;

import android.content.Intent;
import android.view.View;

import com.dalrera.dt.activity.AddCarNumberActivity;
import com.dalrera.dt.activity.CarSettingActivity;
import com.dalrera.dt.service.UserService;

/**
 * "我的车辆"一行：有当前车辆时打开车辆设置，否则打开添加车牌号页面。
 */
class MyCarClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    MyCarClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The stored car is read again on every click, so a car saved after the row was built is
        // still seen.
        if (UserService.getCarInfo(fragment.getActivity()) != null) {
            intent = new Intent(fragment.getActivity(), CarSettingActivity.class);
        } else {
            intent = new Intent(fragment.getActivity(), AddCarNumberActivity.class);
            // The same addType value "1" is sent by BindingTrucksCallback's add-car button.
            intent.putExtra("addType", "1");
        }
        fragment.startActivity(intent);
    }
}
