/*
 * Binds one row of the car selection popup: the plate number, and a tick shown only on the row
 * holding MoreSetFragment's selected car.
 */
package com.dalrera.dt.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.adapter.AddCarListAdapter;
import com.dalrera.dt.utils.MapUtils;

import java.util.Map;

/**
 * 车辆选择框的一行：显示车牌号，正在使用的车辆（selectedIndex）打勾。
 */
class CarItemBinder implements AddCarListAdapter.AddCarItemBinder {

    private final MoreSetFragment fragment;

    CarItemBinder(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bind(View view, Map<String, String> data) {
        TextView carNoText = (TextView) view.findViewById(R.id.add_car_item_tv_car_no);
        ImageView selectedImage = (ImageView) view.findViewById(R.id.add_car_item_iv_selected);
        carNoText.setText(MapUtils.getString(data, "TRUCK_PLATE"));
        // This compares map identity, not content: a row is ticked only if its map is the very
        // object at selectedIndex in carList, and a selectedIndex of -1 ticks no row.
        boolean selected = fragment.selectedIndex >= 0
                && data == fragment.carList.get(fragment.selectedIndex);
        selectedImage.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
