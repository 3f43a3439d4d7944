/*
 * Shows the "address", "lat" and "lng" extras as plain text on activity_map, under a title set on
 * BaseActivity's tvTitle.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;

/**
 * 地图位置：显示传入的地址和经纬度
 */
public class MapActivity extends BaseActivity {

    private TextView mapAddress; // 地址
    private TextView mapLat; // 纬度
    private TextView mapLng; // 经度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        tvTitle.setText("地图位置");
        // A missing extra becomes "", so a label shows for example "纬度：" with no value rather than
        // "null".
        String lat = getIntent().getStringExtra("lat") == null ? "" : getIntent().getStringExtra("lat");
        String lng = getIntent().getStringExtra("lng") == null ? "" : getIntent().getStringExtra("lng");
        String address = getIntent().getStringExtra("address") == null ? "" : getIntent().getStringExtra("address");
        mapAddress = (TextView) findViewById(R.id.map_address);
        mapLat = (TextView) findViewById(R.id.map_lat);
        mapLng = (TextView) findViewById(R.id.map_lng);
        mapAddress.setText(address);
        mapLat.setText("纬度：" + lat);
        mapLng.setText("经度：" + lng);
    }
}
