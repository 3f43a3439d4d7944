/*
 * Installs itself as the process-wide handler for uncaught exceptions and turns each crash into a
 * report of device model, OS release, app version and stack traces. getInstance makes one shared
 * instance, and init must run to register it. With a network connection the report is posted to
 * the server and the crash is passed on to the previously installed handler. Without one, the
 * report is saved to a log file on external storage and a dialog offers to restart or quit.
 */
package com.dalrera.comm.handler;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import com.dalrera.comm.Constant;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.MainActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler{

	private  Context mContext;
	private  Thread.UncaughtExceptionHandler mDefaultHandler;
	private String path;
	private static ExceptionHandler instance;

	private ExceptionHandler(Context ctx){
		this.mContext = ctx;
		path=Environment.getExternalStorageDirectory()+"/test/";
	}

	public static ExceptionHandler getInstance(Context ctx){
		// The Context of the first call is kept; later calls return the same instance whatever
		// Context they pass.
		if(instance == null){
			instance = new ExceptionHandler(ctx);
		}
		return instance;
	}

	public void init(){
		// Skipping the capture when this handler is already installed keeps a second init from
		// saving it as its own predecessor, which would make the hand-off at the end of
		// uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		//打印异常信息
		ex.printStackTrace();
		//拼装报文
		StringBuffer sb = new StringBuffer();
		sb.append("手机型号：").append(Build.MODEL).append("\n");
		sb.append("手机系统：").append(Build.VERSION.RELEASE).append("\n");
		sb.append("应用版本：").append(Utils.getVerName(mContext)).append("\n");
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Walks the cause chain, appending the full trace of each nested cause in turn after the
		// main one.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		sb.append(writer.toString());
		//如果网络通畅则直接发送，否则写入本地日志文件并提示重启
		if(Utils.isNetworkAvailable(mContext)){
			final Map<String,String> params=new HashMap<String, String>();
			// Before the first login there is no user, and the report goes without one.
			UserInfo user = UserService.getUser(mContext);
			params.put("uid", user == null ? "" : user.getUserId());
			params.put("e", sb.toString());
			// The request runs on a thread of its own, as the platform refuses network use on the
			// main thread, and the crashing thread waits until it returns.
			Thread report = new Thread() {
				@Override
				public void run() {
					DefaultHttpRequest.executePostByStream(Constant.REPORT_ERROR, params, null);
				}
			};
			report.start();
			try {
				report.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Hands the crash on to the handler present before init, so whatever handling existed
			// before still runs after the report is sent.
			mDefaultHandler.uncaughtException(thread, ex);
		}else{
			long timestamp = System.currentTimeMillis();
			String time=DateUtil.getCurrDateStr("yyyyMMdd");
			File dir = new File(path);
			// Names join the day and the current milliseconds, as in log-<yyyyMMdd>-<millis>.log,
			// so crashes in different milliseconds of the same day land in separate files.
			String fileName = "log-" + time + "-" + timestamp + ".log";
			if(!dir.exists()){
				dir.mkdirs();
			}
			try {
				FileOutputStream fos =new FileOutputStream(path+fileName);
				fos.write(sb.toString().getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// In this branch the previous handler is not called; the dialog's buttons decide
			// whether the process restarts or just exits.
			showErrorTip();
		}
	}

	/**
	 * 出现错误时提示重启
	 * 实现方式：代码设置定时器重新加载程序主页面后,关闭当前异常系统
	 * 或者 运行时直接退出不让其在执行
	 */
	private void showErrorTip(){
		new Thread(){
			public void run() {
				// A plain thread has no Looper, and the dialog needs one to be built and to
				// receive button clicks; Looper.loop then keeps this thread running while the
				// dialog is up.
				Looper.prepare();
				AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
				adb.setTitle(R.string.alert_title_error);
				adb.setIcon(android.R.drawable.ic_dialog_alert);	
				adb.setMessage("很抱歉,程序出现异常,即将重新启动应用。");
				adb.setPositiveButton(R.string.btn_restart, new DialogInterface.OnClickListener() {
					//继续
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//重新启动程序
						Intent intent = new Intent(mContext, MainActivity.class);
						PendingIntent restartIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
						//退出应用
						AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						// The alarm fires 1000 ms after the current wall-clock time, after the
						// process below has been killed, and reopens MainActivity.
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				//退出
				adb.setNegativeButton(R.string.btn_quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
				//创建对话框,设置为系统级窗口以便在非Activity上下文中弹出
				AlertDialog dialog = adb.create();
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
				Looper.loop();

			}
		}.start();
	}

}
