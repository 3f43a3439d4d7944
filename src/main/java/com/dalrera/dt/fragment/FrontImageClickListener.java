/*
 * Works like the back-image listener but with FRONT_REQUEST_CODE, which marks the ID card front as
 * the slot the menu's picture fills.
 */
package com.dalrera.dt.fragment;

import android.view.View;

/**
 * 身份证正面照片：弹出查看 / 拍照菜单
 */
class FrontImageClickListener implements View.OnClickListener {

    private final MyAccountNumberPersonalFragment fragment;

    FrontImageClickListener(MyAccountNumberPersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showPicturePopup(MyAccountNumberPersonalFragment.FRONT_REQUEST_CODE);
    }
}
