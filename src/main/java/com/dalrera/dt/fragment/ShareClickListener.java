/*
 * Each click starts ShareActivity with no extras, using the fragment's host activity as the
 * context and the fragment to launch it.
 */
package com.dalrera.dt.fragment;

import android.content.Intent;
import android.view.View;

import com.dalrera.dt.activity.ShareActivity;

/**
 * "分享"一行：打开分享页面。
 */
class ShareClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    ShareClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), ShareActivity.class));
    }
}
