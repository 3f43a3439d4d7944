/*
 * Opens the view-or-photograph menu tagged with BACK_REQUEST_CODE, the code that marks the ID card
 * back as the slot being filled.
 */
package com.dalrera.dt.fragment;

import android.view.View;

/**
 * 身份证背面照片：弹出查看 / 拍照菜单
 */
class BackImageClickListener implements View.OnClickListener {

    private final MyAccountNumberPersonalFragment fragment;

    BackImageClickListener(MyAccountNumberPersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showPicturePopup(MyAccountNumberPersonalFragment.BACK_REQUEST_CODE);
    }
}
