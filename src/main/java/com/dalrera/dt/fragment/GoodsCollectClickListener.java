/*
 * Opens the saved-goods list screen from MoreSetFragment, passing no extras with the intent.
 */
package com.dalrera.dt.fragment;

import android.content.Intent;
import android.view.View;

import com.dalrera.dt.activity.GoodsCollectListActivity;

/**
 * "货源收藏"一行：打开收藏的货源列表。
 */
class GoodsCollectClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    GoodsCollectClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), GoodsCollectListActivity.class));
    }
}
