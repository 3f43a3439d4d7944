package com.dalrera.dt.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点在照片菜单外时关闭菜单；下次点照片时重新生成。返回 false，列表项仍收到点击
 */
class PopupTouchListener implements View.OnTouchListener {

    private final MyAccountNumberPersonalFragment fragment;

    PopupTouchListener(MyAccountNumberPersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The null and isShowing checks make any touch after the menu is gone do nothing.
        if (fragment.pictureMenu != null && fragment.pictureMenu.isShowing()) {
            fragment.pictureMenu.dismiss();
            fragment.pictureMenu = null;
        }
        return false;
    }
}
