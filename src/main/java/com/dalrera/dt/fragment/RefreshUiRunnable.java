/*
 * Reruns MoreSetFragment.initViews, but only while the fragment still has a view.
 */
package com.dalrera.dt.fragment;

/**
 * 网络可用时重新初始化设置页的各项显示。
 */
class RefreshUiRunnable implements Runnable {

    private final MoreSetFragment fragment;

    RefreshUiRunnable(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getView() != null) {
            fragment.initViews();
        }
    }
}
