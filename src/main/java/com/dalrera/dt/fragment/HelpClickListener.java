/*
 * Each click starts HelpWebActivity with no extras, using the fragment's host activity as the
 * context and the fragment to launch it.
 */
package com.dalrera.dt.fragment;

import android.content.Intent;
import android.view.View;

import com.dalrera.dt.activity.HelpWebActivity;

/**
 * "帮助"一行：打开帮助页面。
 */
class HelpClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    HelpClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), HelpWebActivity.class));
    }
}
