/*
 * Queries yunba.carrier.v1.version.get with no parameters and compares its ver_code with the
 * installed version code. A strictly higher server code stores flag "N", shows the new-version
 * mark and offers an update dialog. Otherwise it stores "Y", hides the mark and toasts that the
 * app is up to date. A null or non-"1" result does nothing and shows no message.
 */
package com.dalrera.dt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.dalrera.dt.R;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.http.DownApkUtil;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * "检查更新"一行：向服务器查询最新版本，版本号更高时显示新版本标记、提示并下载安装，否则隐藏标记、提示已是最新版本。
 */
class CheckVersionClickListener implements View.OnClickListener {

    private final MoreSetFragment fragment;

    CheckVersionClickListener(MoreSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final Context context = fragment.getActivity();
        DefaultHttpUtils.executePostByStream(context, "yunba.carrier.v1.version.get",
                new HashMap<String, String>(), new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // A failure is silent: the mark and the stored flag keep their previous values.
                if (result == null || !"1".equals(result.getResult())) {
                    return;
                }
                Map<String, String> versionMap = (Map<String, String>) result.getRsObj();
                // For example, server 12 against installed 11 gives true, while 11 against 11
                // gives false; a null rsObj also gives false and leads to the up-to-date toast.
                boolean hasNewVersion = versionMap != null
                        && MapUtils.getInt(versionMap, "ver_code") > Utils.getVerCode(context);
                // 有新版本时在"检查更新"旁显示新版本标记
                UserService.saveVersionPicFlag(context, hasNewVersion ? "N" : "Y");
                fragment.versionPic.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
                if (hasNewVersion) {
                    showUpdateDialog(context, versionMap);
                } else {
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the update dialog text from the installed version name plus the server's vername and
     * verdesc; the positive button starts a DownApkUtil download of downSrc.
     */
    private void showUpdateDialog(final Context context, Map<String, String> versionMap) {
        final String downSrc = MapUtils.getString(versionMap, "downSrc");
        String message = "当前版本: " + Utils.getVerName(context)
                + "\n最新版本: " + MapUtils.getString(versionMap, "vername")
                + "\n更新信息:\n " + MapUtils.getString(versionMap, "verdesc");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_title_prompt);
        builder.setMessage(message);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download's result code is ignored by the empty callback.
                new DownApkUtil(context, downSrc, new DownApkUtil.IResult() {
                    @Override
                    public void iResultLisener(int iResult) {
                    }
                }).downApk();
            }
        });
        // 强制更新时不能选择以后再说
        if (!"Y".equals(MapUtils.getString(versionMap, "ismandatory"))) {
            builder.setNegativeButton("下次再说", null);
        }
        builder.show();
    }
}
