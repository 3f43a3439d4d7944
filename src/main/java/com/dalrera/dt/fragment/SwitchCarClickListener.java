/*
 * Posts "driver.getUserBindingTrucks" with the user id of the fragment's userInfo. The answer goes
 * to a new CarListCallback of the fragment, which shows the choice.
 */
package com.dalrera.dt.fragment;

import android.view.View;

import com.dalrera.comm.http.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * "切换/绑定车辆"一行：读取用户绑定的车辆，结果交给 CarListCallback 弹出车辆选择框。
 */
class SwitchCarClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    SwitchCarClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> params = new HashMap<String, String>();
        // userInfo must be set on the fragment before the first click.
        params.put("userid", fragment.userInfo.getUserId());
        ApiClient.request(fragment.getActivity(), "driver.getUserBindingTrucks", params,
                fragment.new CarListCallback());
    }
}
