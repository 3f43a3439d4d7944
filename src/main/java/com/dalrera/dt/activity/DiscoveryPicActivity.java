/*
 * Shows a pager of merchant pictures. Their paths come from the launching intent as extras
 * "picPath0" to "picPath" + (count - 1), and their number comes from the "count" extra. A missing
 * count gives 0 and an empty pager.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dalrera.comm.adapter.WorkOrderReceiptPicAdapter;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryPicActivity extends BaseActivity {

    private ViewPager viewPager;

    private Intent intent;
    private List<String> picPaths = new ArrayList<String>();
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.discovery_pic_layout);
        intent = this.getIntent();
        count = intent.getIntExtra("count",0);
        for (int i = 0; i < count; i++) {
            // A missing picPath extra adds null to the list.
            picPaths.add(intent.getStringExtra("picPath"+i));
        }
        initViews();
    }

    public void initViews() {
        tvTitle.setText("商家图片");
        viewPager = (ViewPager) findViewById(R.id.pic_pager);
        WorkOrderReceiptPicAdapter pagerAdapter = new WorkOrderReceiptPicAdapter(this, picPaths);
        viewPager.setAdapter(pagerAdapter);
    }
}
