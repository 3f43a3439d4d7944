/*
 * Register button: hands validation and submission entirely to RegActivity.submitRegistration and
 * keeps no state of its own.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 注册按钮：校验表单并提交注册
 */
class RegSubmitClickListener implements View.OnClickListener {

    private final RegActivity activity;

    RegSubmitClickListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitRegistration();
    }
}
