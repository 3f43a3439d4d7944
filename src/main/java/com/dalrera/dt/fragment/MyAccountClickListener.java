/*
 * Each click starts MyAccountNumberActivity with no extras, using the fragment's host activity as
 * the context and the fragment to launch it.
 */
package com.dalrera.dt.fragment;

import android.content.Intent;
import android.view.View;

import com.dalrera.dt.activity.MyAccountNumberActivity;

/**
 * "我的账号"一行：打开账号页面。
 */
class MyAccountClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    MyAccountClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), MyAccountNumberActivity.class));
    }
}
