/*
 * Shows a full-screen popup asking the user to complete authentication. The close button only
 * dismisses it, while the confirm button opens CarrierAuthenticationActivity from the stored
 * context and then dismisses it. Each showJudge call builds a new window.
 */
package com.dalrera.dt.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.activity.CarrierAuthenticationActivity;

/**
 * @Description 提示认证弹窗
 */
public class JudgeActhenticationPopuwindow {

    private Context context;

    public JudgeActhenticationPopuwindow(Context context) {
        this.context = context;
    }

    /**
     * @Description 弹窗
     */
    public void showJudge() {

        View mView = LayoutInflater.from(context).inflate(R.layout.judge_acthentication_popuwindow, null, true);
        TextView judgeClose = (TextView) mView.findViewById(R.id.judge_close);
        TextView judgeDetermine = (TextView) mView.findViewById(R.id.judge_determine);

        // Full-screen and focusable; the background drawable lets setOutsideTouchable(true)
        // dismiss the popup on outside taps.
        final PopupWindow popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //创建一个位图
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        judgeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        judgeDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CarrierAuthenticationActivity.class);
                context.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        if (!popupWindow.isShowing()) {
            popupWindow.setOutsideTouchable(true);
            // Centred with no offset over the whole screen, anchored on the inflated view.
            popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }
    }

}
