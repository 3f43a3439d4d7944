/*
 * Closes the dialog, then starts the system screen for Settings.ACTION_WIRELESS_SETTINGS from the
 * fragment; the host activity is left open.
 */
package com.dalrera.dt.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 无网络对话框的"设置"：打开系统的网络设置。
 */
class PositiveClickListener implements DialogInterface.OnClickListener {

    private final MoreSetFragment fragment;

    PositiveClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
