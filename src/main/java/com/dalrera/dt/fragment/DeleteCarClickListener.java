/*
 * Handles the unbind menu item. It closes the popup, reads the current car from local storage and,
 * if there is one, asks for confirmation. Confirming sends driver.unbindingTruck with the user id
 * and car id. A "1" result clears the saved car, sets selectedIndex to -1 and toasts success; any
 * other result toasts the server's info. With no saved car, the click only closes the menu.
 */
package com.dalrera.dt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.R;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.service.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * 解除绑定菜单的"解除绑定"：关闭菜单，确认后解除当前车辆的绑定并清除本地的车辆信息。
 */
class DeleteCarClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    DeleteCarClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.popupWindow.dismiss();
        final Context context = fragment.getActivity();
        // The car is captured once, so the id sent is the one read at click time, even if the
        // saved car changes while the dialog is open.
        final CarInfo car = UserService.getCarInfo(context);
        if (car == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否解除绑定");
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", fragment.userInfo.getUserId());
                params.put("cid", car.getCarId());
                ApiClient.request(context, "driver.unbindingTruck", params, new ResultCallback() {
                    @Override
                    public void onResult(HttpResult result) {
                        if ("1".equals(result.getResult())) {
                            UserService.cleanCarInfo(context);
                            // -1 is the value CarItemBinder treats as no selection, so no row in
                            // the car popup is ticked.
                            fragment.selectedIndex = -1;
                            Toast.makeText(context, "解绑成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, result.getInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Cancel only closes the dialog; nothing is sent.
        builder.setNegativeButton(R.string.btn_cancle, null);
        builder.show();
    }
}
