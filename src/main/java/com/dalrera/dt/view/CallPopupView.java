/*
 * Opens the phone dialer prefilled with a number, but only when every character is a digit;
 * otherwise it shows an error toast.
 */
package com.dalrera.dt.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class CallPopupView {

    /**
     * @param tel 拨打电话
     */
    public static void callPopup(Context context,String tel){
        if (isNumeric(tel)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            // NEW_TASK lets a Context that is not an Activity start the dialer.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "电话号码错误", Toast.LENGTH_SHORT).show();
        }
    }

        // 判断是否为数字
    public static boolean isNumeric(String str){
        // Scans from the last character. An empty string passes because the loop never runs, and
        // null throws NullPointerException. '+', '-' or spaces fail the check.
        for (int i = str.length(); --i >= 0;) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
