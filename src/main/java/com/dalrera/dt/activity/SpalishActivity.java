/*
 * Splash screen that either goes straight to LoginActivity or first offers an update. With no
 * network it logs in at once. Otherwise it asks the server for version info and compares ver_code
 * with the installed version code, showing the upgrade popup only when the server's code is
 * higher. A failed call, an empty map or a version that is not newer all call login, which starts
 * LoginActivity and finishes the splash. In the popup, cancel, the back key and a download result
 * of 0 also call login. Result 1 instead sets isAPP, so that onResume logs in when the user comes
 * back.
 */
package com.dalrera.dt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseApplication;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.http.DownApkUtil;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页
 */

public class SpalishActivity extends Activity {
    /**
     * Set to true when the download helper reports result 1; onResume reads it to send the user on
     * to login on returning.
     */
    private Boolean isAPP = false;
    /**
     * Stays null until showPopupWindow runs, which is why onKeyDown checks for null before
     * isShowing.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalish);
        isNetworkAvailable();
    }

    /**
     * 进入登录页面
     */
    private void login() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 网络是否可用
     */
    private void isNetworkAvailable() {
        boolean flag = Utils.isNetworkAvailable(this);
        if (!flag) {
            login();
        } else {
            findNewVersion();
        }
    }

    /**
     * 检查新版本
     */
    private void findNewVersion() {
        // Called from onCreate on the main thread, so runOnUiThread runs this block right away
        // instead of queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                DefaultHttpUtils.executePostByStream(SpalishActivity.this, "yunba.carrier.v1.version.get", map, new ICallBack() {

                    @Override
                    public void execute(final HttpResult result) {

                        if (result != null && "1".equals(result.getResult())) {
                            Map<String, String> resultMap = (Map<String, String>) result.getRsObj();
                            if (resultMap != null && !resultMap.isEmpty()) {
                                int currVerCode = Utils.getVerCode((BaseApplication) getApplication());
                                int verCode = MapUtils.getInt(resultMap, "ver_code");
                                // Example: installed code 5 with ver_code 6 shows the popup, while
                                // ver_code 5 or lower goes straight to login.
                                if (verCode > currVerCode) {
                                    //升级
                                    showPopupWindow(resultMap);
                                } else {
                                    //不升级
                                    login();
                                }
                            } else {
                                //没有版本信息,直接登录
                                login();
                            }

                        } else {
                            //不检测版本,直接登录
                            login();
                        }
                    }
                });

            }
        });

    }

    //升级弹框
    private void showPopupWindow(Map<String, String> resultMap) {

        String newVerName = MapUtils.getString(resultMap, "vername");
        String newVerInfo = MapUtils.getString(resultMap, "verdesc");
        final String downSrc = MapUtils.getString(resultMap, "downSrc");
        String isandatory = MapUtils.getString(resultMap, "ismandatory");
        StringBuilder msg = new StringBuilder();
        // The popup body lists the current version name, the new one and the server's description
        // on separate lines.
        msg.append("当前版本: ").append(Utils.getVerName(this)).append("\n最新版本: ").append(newVerName).append("\n更新信息:\n ").append(newVerInfo);

        View mView = LayoutInflater.from(this).inflate(R.layout.popupwindow_base, null, true);
        TextView tvCon = (TextView) mView.findViewById(R.id.base_popupwindow_tv_con);
        TextView tvSure = (TextView) mView.findViewById(R.id.base_popupwindow_tv_sure);
        TextView tvCancle = (TextView) mView.findViewById(R.id.base_popupwindow_tv_cancle);
        TextView title = (TextView) mView.findViewById(R.id.base_title);
        tvCon.setText(msg.toString());
        tvSure.setText("立即更新");
        tvCancle.setText("下次再说");
        title.setText("是否立即升级？");

        tvCon.setGravity(Gravity.LEFT);
        // 如果强制更新   则不显示取消
        if (isandatory.equals("Y")) {
            tvCancle.setVisibility(View.GONE);
        } else {
            tvCancle.setVisibility(View.VISIBLE);
        }

        // Full-screen and not focusable, so key presses still reach this activity's onKeyDown,
        // which handles back while the popup is showing.
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // A background drawable is set so that setOutsideTouchable can take effect on this
        // PopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (!popupWindow.isShowing()) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownApkUtil downApkUtil = new DownApkUtil(SpalishActivity.this, downSrc, new DownApkUtil.IResult() {

                    @Override
                    public void iResultLisener(int result) {
                        // Result 0 goes to login at once. Result 1 defers login until the activity
                        // resumes, and other codes leave the user on the splash.
                        switch (result) {
                            case 0:
                                login();
                                break;
                            case 1:
                                //回到页面时进入登录页
                                isAPP = true;
                                break;
                            default:
                                break;
                        }
                    }
                });
                downApkUtil.downApk();
                // The popup closes as soon as the download starts; login then waits for the
                // helper's callback instead of happening here.
                popupWindow.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
                popupWindow.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        // Checked on every resume, so after result 1 the next return to this activity opens
        // LoginActivity and finishes the splash.
        if (isAPP) {
            login();
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back while the popup is showing closes it and goes to login, the same as tapping 下次再说.
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            login();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

}
