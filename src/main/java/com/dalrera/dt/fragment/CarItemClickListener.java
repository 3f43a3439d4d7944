/*
 * Handles a tap on a row of the car popup. Tapping the already selected row only closes the popup.
 * Any other row sends driver.setUserTruck with the user id and truck id. Only a "1" result builds
 * a CarInfo, saves it as the current car, moves selectedIndex and closes the popup. On failure the
 * server's info is toasted and the popup stays open with the old selection.
 */
package com.dalrera.dt.fragment;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 在车辆选择框中点一辆车：告诉服务器改用这辆车，成功后保存为当前车辆并关闭选择框。
 */
class CarItemClickListener implements AdapterView.OnItemClickListener {

    private final MoreSetFragment fragment;

    CarItemClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The position is used directly as a carList index, on the same scale as selectedIndex.
        if (position == fragment.selectedIndex) {
            fragment.popupWindow.dismiss();
            return;
        }
        // The truck and position are final because the callback reads them after the request
        // returns.
        final Map<String, String> truck = fragment.carList.get(position);
        final Context context = fragment.getActivity();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", fragment.userInfo.getUserId());
        params.put("cid", MapUtils.getString(truck, "TRUCK_ID"));
        ApiClient.request(context, "driver.setUserTruck", params, new ResultCallback() {
            @Override
            public void onResult(HttpResult result) {
                // Any result other than "1" leaves the saved car and selectedIndex unchanged.
                if (!"1".equals(result.getResult())) {
                    Toast.makeText(context, result.getInfo(), Toast.LENGTH_LONG).show();
                    return;
                }
                // 服务器回答这辆车的资料时用它，否则用列表中的这一行
                Map<String, ?> data = result.getRsObj() instanceof Map
                        ? (Map<String, ?>) result.getRsObj() : truck;
                // The id and plate always come from the list row, and the other fields come from
                // data. For example, when rsObj is a Map, the brand is its TRUCK_BRAND while the
                // plate is still the row's TRUCK_PLATE.
                CarInfo car = new CarInfo();
                car.setCarId(MapUtils.getString(truck, "TRUCK_ID"));
                car.setCarNo(MapUtils.getString(truck, "TRUCK_PLATE"));
                car.setCarNoColor(MapUtils.getString(data, "TRUCK_PLATE_COLOR"));
                car.setBrand(MapUtils.getString(data, "TRUCK_BRAND"));
                car.setModel(MapUtils.getString(data, "TRUCK_TYPE"));
                car.setCarLength(MapUtils.getString(data, "TRUCK_LENGTH"));
                car.setCarWeight(MapUtils.getString(data, "TRUCK_TON"));
                car.setCarVolume(MapUtils.getString(data, "TRUCK_CUNE"));
                car.setCarColor(MapUtils.getString(data, "TRUCK_COLOR"));
                // Each GPS flag is true only for exactly "Y"; any other or missing value gives
                // false.
                car.setBindingGps("Y".equals(MapUtils.getString(data, "IS_BINDING_GPS")));
                car.setHasGps("Y".equals(MapUtils.getString(data, "HAS_GPS")));
                car.setContacts(MapUtils.getString(data, "CONTACTS"));
                car.setContactTel(MapUtils.getString(data, "CONTACT_TEL"));
                UserService.saveCarInfo(context, car);
                // selectedIndex moves only after the car is saved, so the next time the popup
                // opens it ticks this row.
                fragment.selectedIndex = position;
                fragment.popupWindow.dismiss();
                Toast.makeText(context, "已切换到" + car.getCarNo(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
