/*
 * Stand-in for the Geetest captcha SDK (a captcha service, not served). It shows no puzzle: once
 * the app hands it the register answer (gtSetApi1Json) and asks for the captcha (getGeetest), it
 * reports the captcha passed, answering with the challenge it was given, as the real dialog
 * answers after a solved puzzle.
 */
package com.geetest.gt3unbindsdk.Bind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class GT3GeetestUtilsBind {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GT3Listener listener;
    private JSONObject api1Json;
    private boolean open;

    public GT3GeetestUtilsBind(Context context) {
    }

    public void gtDologo(String captchaUrl, String validateUrl, Map<String, String> params) {
    }

    public void setGtListener(GT3Listener listener) {
        this.listener = listener;
    }

    public void gtSetApi1Json(JSONObject json) {
        this.api1Json = json;
    }

    public void setDialogTouch(boolean touch) {
    }

    public void getGeetest(Context context) {
        open = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    return;
                }
                listener.gt3DialogReady();
                String challenge = api1Json == null ? "" : api1Json.optString("challenge");
                if (challenge.isEmpty()) {
                    listener.gt3DialogOnError("no challenge");
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("geetest_challenge", challenge);
                    result.put("geetest_validate", challenge);
                    result.put("geetest_seccode", challenge + "|jordan");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.gt3GetDialogResult(true, result.toString());
            }
        });
    }

    public void cancelAllTask() {
        open = false;
    }

    public void gt3TestFinish() {
        open = false;
    }

    public void gt3TestClose() {
        open = false;
    }

    public interface GT3Listener {
        void gt3CloseDialog();

        void gt3CancelDialog();

        void gt3DialogReady();

        void gt3FirstGo();

        void gt3FirstResult(JSONObject jsonObject);

        Map<String, String> captchaApi1();

        boolean gtSetIsCustom();

        void gereg_21();

        void gt3GetDialogResult(String result);

        void gt3GetDialogResult(boolean status, String result);

        Map<String, String> gt3SecondResult();

        void gt3DialogSuccessResult(String result);

        void gt3AjaxResult(String result);

        void gt3DialogSuccess();

        void gt3DialogOnError(String error);
    }
}
