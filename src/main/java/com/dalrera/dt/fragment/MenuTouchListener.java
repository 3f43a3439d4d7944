/*
 * Any touch delivered to the view this listener is set on dismisses MoreSetFragment's popupWindow,
 * however far the gesture has gone.
 */
package com.dalrera.dt.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸解除绑定菜单之外的区域时关闭菜单。
 */
class MenuTouchListener implements View.OnTouchListener {

    private final MoreSetFragment fragment;

    MenuTouchListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.popupWindow.dismiss();
        // Returning false leaves the touch unconsumed, so the touched view still handles it after
        // the menu closes.
        return false;
    }
}
