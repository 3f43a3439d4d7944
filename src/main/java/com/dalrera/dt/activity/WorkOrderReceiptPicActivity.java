/*
 * Shows up to three receipt pictures in a swipeable pager. The paths come from the intent extras
 * picPath1 to picPath3. Null or empty paths are dropped, the rest keep their order, and the
 * resulting list is handed to WorkOrderReceiptPicAdapter.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dalrera.comm.adapter.WorkOrderReceiptPicAdapter;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderReceiptPicActivity extends BaseActivity {

    private List<String> picPaths; // 单据图片路径
    private ViewPager picPager; // 单据翻页器
    private String picPath1; // 图片路径1
    private String picPath2; // 图片路径2
    private String picPath3; // 图片路径3

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_work_order_receipt);

        initViews();
    }

    /**
     * 初始化页面元素
     */
    private void initViews() {
        // 页面标题
        this.tvTitle.setText(this.getResources().getString(R.string.text_orger_pic));

        // 单据翻页器
        this.picPager = (ViewPager) this.findViewById(R.id.receipt_pager);

        // 单据图片路径
        this.picPaths = new ArrayList<String>();

        // 单据
        this.picPath1 = this.getIntent().getStringExtra("picPath1");
        this.picPath2 = this.getIntent().getStringExtra("picPath2");
        this.picPath3 = this.getIntent().getStringExtra("picPath3");

        // Each path is added only if it is neither empty nor null. For example, picPath1 "a.jpg",
        // picPath2 "" and picPath3 null give the list ["a.jpg"], so the pager has one page.
        if(!"".equals(this.picPath1) && this.picPath1 != null) {
            picPaths.add(this.picPath1);
        }

        if(!"".equals(this.picPath2) && this.picPath2 != null) {
            picPaths.add(picPath2);
        }

        if(!"".equals(this.picPath3) && this.picPath3 != null) {
            picPaths.add(picPath3);
        }

        // The adapter receives the same list built above, and its order decides page order.
        WorkOrderReceiptPicAdapter picAdpater = new WorkOrderReceiptPicAdapter(this, picPaths);
        picPager.setAdapter(picAdpater);
    }
}
