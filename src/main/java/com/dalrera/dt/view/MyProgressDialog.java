/*
 * Builds, but does not show, a loading dialog from the loading_dialog layout with the given
 * message.
 */
package com.dalrera.dt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrera.dt.R;

/**
 * 加载中对话框
 */
public class MyProgressDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.loading_dialog_tv);
        tvMsg.setText(msg);
        Dialog dialog = new Dialog(context);
        // The dialog is not cancelable, so the back key leaves it up and the caller must dismiss
        // it.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }
}
