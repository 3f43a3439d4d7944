/*
 * Downloads an APK from a URL into the app's private files directory with a progress dialog, then
 * starts the package installer. downApk posts message 0 to build the dialog and starts a worker
 * thread that begins the xUtils download. Progress, completion and failure callbacks send messages
 * 1, 2 and 3 to updateProgressHandler, which updates or dismisses the dialog. The handler reports
 * 1 for success, or 0 for failure or back-key cancellation, to IResult. Message 0 is queued first,
 * so progressDialog exists before messages 1 to 3 use it.
 */
package com.dalrera.dt.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownApkUtil {
    private Context context;
    private IResult iResult;
    private String strPath;
    private ProgressDialog progressDialog;
    private String path;
    /**
     * Handle of the running download, set in downLoadFile and used by the back-key listener to
     * cancel it.
     */
    private Callback.Cancelable down;

    public DownApkUtil(Context context, String path, IResult iResult) {
        this.context = context;
        this.path = path;
        this.iResult = iResult;
    }

    /**
     * Message 0 is queued before the worker starts, so the dialog is created ahead of any progress
     * message handled on the handler's thread.
     */
    public void downApk() {
        sendMsg(0, 0);
        new Thread(new updateRunnable()).start();
    }

    private class updateRunnable implements Runnable {

        @Override
        public void run() {
            Looper.prepare();
            Log.i("DownApkUtil", "download apk start ====>> path = " + path);
            // The get call returns before the download finishes, and strPath is set only in
            // onSuccess, so the logged path is whatever strPath held at that moment.
            String filePath = downLoadFile(path);
            Log.i("DownApkUtil", "download apk end ====>> filePath = " + filePath);
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    private void toInstall(File file) {
        Log.d("info", "download apk start Install====>> path = " + path);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // From Android 7.0 a file URI cannot be passed to another app, so a FileProvider content
        // URI is used with read permission granted; the authority string must match the provider
        // the app declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
            //申请项目下fileprovider key系统会自动找到该contentProvider
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.dalrera.dt.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Before 7.0 the installer reads the file itself.
            file.setReadable(true, false);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The installer is started only if some activity can handle the intent; otherwise nothing
        // happens and nothing is reported.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }

    //下载安装包到本地
    private String downLoadFile(final String path) {
        RequestParams params = new RequestParams(path);
        params.setAutoRename(true);
        params.setCancelFast(true);//true表示可以立即取消下载

        // Kept in the app's own storage, where no other app can replace it before it is installed.
        params.setSaveFilePath(context.getFilesDir().getPath() + "/ybsj.apk");
        down = x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.d("info", "DownApkUtil***onCancelled**" + cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                sendMsg(3, 0);
                Log.d("info", "DownApkUtil***onError**" + ex);
            }

            @Override
            public void onFinished() {
                Log.d("info", "DownApkUtil***onFinished**");
            }

            @Override
            public void onSuccess(File file) {
                strPath = file.getAbsolutePath();
                sendMsg(2, 0);
                toInstall(file);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Example: 2,500,000 of 10,000,000 bytes gives 25.0, sent as 25 for the 0 to 100
                // dialog. A total of 0 makes the quotient infinite, or NaN at 0 of 0, which the
                // cast turns into Integer.MAX_VALUE or 0.
                double persent = ((double) current / (double) total) * 100;
                sendMsg(1, (int) persent);
            }

            @Override
            public void onStarted() {
                Log.d("info", "DownApkUtil***开始下载**");
            }

            @Override
            public void onWaiting() {
                Log.d("info", "DownApkUtil***onWaiting**");
            }
        });
        return strPath;
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructs DownApkUtil, which is where the dialog is created and changed.
     */
    private Handler updateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMessage("正在下载中...");
                    progressDialog.setProgress(0);
                    progressDialog.setMax(100);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // The back key is consumed on both press and release so default handling
                    // cannot close the dialog. The download is cancelled, the dialog dismissed and
                    // 0 reported only on release.
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            boolean result = false;
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    down.cancel();
                                    dialog.dismiss();
                                    iResult.iResultLisener(0);
                                }
                                result = true;
                            }
                            return result;
                        }
                    });
                    progressDialog.show();
                    break;
                case 1:
                    // arg1 carries the whole-number percentage computed in onLoading.
                    progressDialog.setProgress(msg.arg1);
                    break;
                case 2:
                    progressDialog.setMessage("下载完成");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    iResult.iResultLisener(1);
                    break;
                case 3:
                    Toast.makeText(context, "下载出错", Toast.LENGTH_LONG).show();
                    progressDialog.setMessage("下载出错");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    iResult.iResultLisener(0);
                    break;

            }
        }
    };

    /**
     * code goes into what (0 create dialog, 1 progress, 2 done, 3 error) and argCode into arg1,
     * which only case 1 reads.
     */
    private void sendMsg(int code, int argCode) {
        Message msg = new Message();
        msg.what = code;
        msg.arg1 = argCode;
        updateProgressHandler.sendMessage(msg);
    }

    /**
     * Called with 1 after a successful download and with 0 after an error or a back-key
     * cancellation.
     */
    public interface IResult {
        void iResultLisener(int iResult);
    }
}
