/*
 * Shows a full-screen confirmation popup from the popupwindow_base layout, using the message and
 * button labels given at construction. Each showPopupWindow call inflates a fresh view and window,
 * so one instance can be shown repeatedly. The confirm button runs the caller's ISureListener and
 * then dismisses the popup, while cancel only dismisses it.
 */
package com.dalrera.dt.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.dt.R;

public class BasePopupView {
    private Context context;
    private String con;
    private String sureName;
    private String cancelName;

    public BasePopupView(Context context,String con,String sureName,String cancelName) {
        this.context = context;
        this.con = con;
        this.sureName = sureName;
        this.cancelName = cancelName;
    }

    public void showPopupWindow(final ISureListener iSureListener, String type) {
        View mView = LayoutInflater.from(context).inflate(R.layout.popupwindow_base, null, true);
        TextView tvCon = (TextView) mView.findViewById(R.id.base_popupwindow_tv_con);
        final TextView tvSure = (TextView) mView.findViewById(R.id.base_popupwindow_tv_sure);
        final TextView tvCancle = (TextView) mView.findViewById(R.id.base_popupwindow_tv_cancle);
        // Only type "single" hides the cancel button; any other value, including null, leaves both
        // buttons as the layout defines them.
        if ("single".equals(type)){
            tvSure.setVisibility(View.VISIBLE);
            tvCancle.setVisibility(View.GONE);
        }

        tvCon.setText(con);
        tvSure.setText(sureName);
        tvCancle.setText(cancelName);

        // A focusable full-screen window; the background drawable set next lets outside touches
        // dismiss it.
        final PopupWindow popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//产生背景，使之点击外部可以取消

        // A newly created window is never showing yet, so this branch always runs.
        if (!popupWindow.isShowing()) {
            //设置焦点使之点击外部可以取消
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);

        }

        //确定
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so whatever it starts, such as an activity,
                // begins while the popup is still open.
                iSureListener.sureListener();
                popupWindow.dismiss();
            }
        });

        //取消
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });

    }
    //定义接口及抽象方法
    public interface ISureListener{
        //在onClick方法中调用sureListener方法
        void sureListener();
    }


}
