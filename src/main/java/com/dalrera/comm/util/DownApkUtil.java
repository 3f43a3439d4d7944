/*
 * Downloads an APK from a URL into the app's files directory and opens the package installer, with
 * a horizontal ProgressDialog shown meanwhile. downApk shows the dialog and starts a worker thread
 * that runs downLoadFile. downLoadFile reports size, progress and completion through sendMsg to
 * updateProgressHandler, which drives the dialog. On success the worker calls toInstall, which
 * also finishes the Activity; on failure it shows an error dialog on its own Looper.
 */
package com.dalrera.comm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.dalrera.dt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 下载apk，安装工具类
 */
public class DownApkUtil {

	private Context mctx = null;
	// 下载apk地址
	private String path;
	private ProgressDialog pDialog;

	/**
	 * mctxtemp must be an Activity, because toInstall casts it in order to finish it.
	 */
	public DownApkUtil(Context mctxtemp, String path) {
		this.mctx = mctxtemp;
		this.path = path;
	}

	public void downApk() {
		pDialog = new ProgressDialog(this.mctx);
		// 设置进度条风格，风格为长形，有水平进度条
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setMessage("正在下载，请稍候.....");
		pDialog.setProgress(0);
		pDialog.show();

		// 打开新线程下载文件
		new Thread(new updateRunnable()).start();
	}

	// 下载文件用到
	private class updateRunnable implements Runnable {

		@Override
		public void run() {
			// The worker needs its own Looper to build and show the error dialog. After a
			// successful download quit() runs before loop(), so loop() returns at once; after a
			// failure the loop keeps the thread alive until the dialog is dismissed.
			Looper.prepare();
			Log.i("DownApkUtil", "download apk start ====>> path = " + path);
			String filePath = DownApkUtil.this.downLoadFile(path);
			Log.i("DownApkUtil", "download apk end ====>> filePath = "
					+ filePath);

			if (filePath != null) {
				toInstall(filePath);
				Looper.myLooper().quit();
			} else {
				pDialog.dismiss();
				AlertDialog.Builder adb = new AlertDialog.Builder(
						mctx.getApplicationContext());
				adb.setTitle(R.string.alert_title_error);
				adb.setMessage(R.string.msg_downupdate_err);
				adb.setPositiveButton(R.string.btn_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				AlertDialog dialog = adb.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						Looper.myLooper().quit();
					}
				});
				// TYPE_SYSTEM_ALERT lets the dialog appear although it is built from the
				// application context, which has no Activity window.
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
			}

			Looper.loop();
		}
	}

	// 用来接收更新进度条的handler
	private Handler updateProgressHandler = new Handler() {

		// The field initializer runs in the constructor, so this Handler is bound to the Looper of
		// the thread that creates DownApkUtil, and the worker's messages are handled there; for
		// what 0 and 1, arg1 carries a byte count.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 接收下载文件的大小，并设置进度条的总数
			case 0:
				pDialog.setMax(msg.arg1);
				break;
			// 更新进度条进度
			case 1:
				pDialog.setProgress(msg.arg1);
				break;
			// 下载完后，隐藏进度条
			case 2:
				pDialog.setMessage("下载完成");
				pDialog.dismiss();
				break;
			}
		}
	};

	// 安装下载的apk
	private void toInstall(String filePath) {
		// The file is made readable by everyone so the installer, a separate app, can read it from
		// this app's private files directory.
		File file = new File(filePath);
		// 安装程序自己读这个文件
		file.setReadable(true, false);

		Uri uri = Uri.fromFile(file);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		mctx.startActivity(installIntent);

		// 将当前的activity完成
		((Activity) mctx).finish();
	}

	// 开启新线程运行的方法，下载文件
	private String downLoadFile(String path) {
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File file = null;
		int fileSize = 0;
		String fileName = "";
		String filePath = null;
		try {
			URL url = new URL(path);
			httpConnection = (HttpURLConnection) url.openConnection();
			// 设置文件名称
			String disposition = httpConnection
					.getHeaderField("Content-disposition");
			String tag = "filename=";
			if (disposition != null) {
				// Everything after "filename=" is taken as it is, so "attachment;
				// filename=app.apk" gives "app.apk"; without the header the last segment of the
				// URL path is used.
				fileName = disposition.substring(disposition.indexOf(tag)
						+ tag.length());
			} else {
				String urlPath = url.getPath();
				fileName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
			}

			// 获取文件的字节大小
			int filesize = httpConnection.getContentLength();
			// 设置进度条的总长度
			this.sendMsg(0, filesize);

			is = httpConnection.getInputStream();
			if (is != null) {
				if (android.os.Environment.MEDIA_MOUNTED
						.equals(android.os.Environment.getExternalStorageState())) {
					// 应用自己的目录：别的应用不能在安装前替换安装包
					String sdCardLp = mctx.getFilesDir().getPath();
					File filedir = new File(sdCardLp);
					if (!filedir.exists()) {
						filedir.mkdir();
					}
					file = new File(filedir, fileName);
					String dirPath = filedir.getCanonicalPath() + File.separator;
					// Comparing canonical paths rejects a name that resolves outside the files
					// directory, such as "../x.apk".
					if (!file.getCanonicalPath().startsWith(dirPath)) {
						throw new IOException("Invalid file name: " + fileName);
					}
				} else {
					// Here file stays null, so file.exists() below throws and the catch leaves
					// filePath null.
					Log.i("MEDIA_MOUNTED", "MEDIA_MOUNTED=================");
				}

				// 文件存在则删除
				if (file.exists()) {
					file.delete();
				}
				fos = new FileOutputStream(file, false);

				byte[] buf = new byte[4096];
				int readsize = 0;
				// Each chunk of up to 4096 bytes adds to the running total, which is sent as the
				// current progress.
				while ((readsize = is.read(buf)) > 0) {
					fos.write(buf, 0, readsize);
					fileSize += readsize;
					// 设置当前下载进度
					this.sendMsg(1, fileSize);
				}
				// filePath is set only after the whole stream is written; any exception leaves it
				// null, and run() treats null as failure.
				filePath = file.getPath();

				// 下载完成后，调用handler
				this.sendMsg(2, 0);
			}
		} catch (Exception e) {
			Log.d("ERROR", e.toString());
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				Log.d("ERROR", e.getMessage());
			}
		}
		return filePath;
	}

	private void sendMsg(int what, int arg1) {
		Message updateMsg = new Message();
		updateMsg.what = what;
		updateMsg.arg1 = arg1;

		this.updateProgressHandler.sendMessage(updateMsg);
	}
}
