/*
 * Keeps five driver authorization strings under fixed keys in a private SharedPreferences file.
 * One editor is created in the constructor and reused by both saveAuthInfo and clearAuthInfo, and
 * each of them commits. Each getter returns null for a key that was never saved or has been
 * cleared.
 */
package com.dalrera.dt.service;

import android.content.Context;
import android.content.SharedPreferences;

public class DriverSpService {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private final static String PREF_NAME = "driver_auth_info";

    public DriverSpService(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    //存
    public void saveAuthInfo(String personal, String front, String back, String licenseimg, String qualification) {
        editor.putString("personal_driver", personal);
        editor.putString("front_driver", front);
        editor.putString("back_driver", back);
        editor.putString("licens_driver", licenseimg);
        editor.putString("qualification_driver", qualification);
        // commit() writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    //取
    public String getPersonalDriver() {
        // The null default lets callers tell "never saved or cleared" apart from a stored empty
        // string.
        return prefs.getString("personal_driver", null);
    }

    public String getFrontDriver() {
        return prefs.getString("front_driver", null);
    }

    public String getBackDriver() {
        return prefs.getString("back_driver", null);
    }

    public String getLicenseDriver() {
        // The key is spelled "licens_driver" in save, get and clear alike; all three must stay
        // identical.
        return prefs.getString("licens_driver", null);
    }

    public String getQualificationDriver() {
        return prefs.getString("qualification_driver", null);
    }

    //清空
    public void clearAuthInfo() {
        // Only these five keys are removed; any other entries in the same preferences file remain.
        editor.remove("personal_driver");
        editor.remove("front_driver");
        editor.remove("back_driver");
        editor.remove("licens_driver");
        editor.remove("qualification_driver");
        editor.commit();
    }

}
