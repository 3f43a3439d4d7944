/*
 * Shows a short Toast with the given text on the given Context.
 */
package com.dalrera.comm.util;

import android.content.Context;
import android.widget.Toast;

public class Helper {

    public static void showToast(Context activity, String code) {
         Toast.makeText(activity,
                 code, Toast.LENGTH_SHORT).show();
    }
    
}
