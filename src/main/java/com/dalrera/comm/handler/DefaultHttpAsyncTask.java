/*
 * Runs one POST request on the AsyncTask background thread and hands the response text to an
 * ICallBack on the UI thread. A progress dialog shows for the duration unless
 * setShowProgress(false) is called first. The path comes as the first execute argument, and the
 * form fields and file parts come from the constructor.
 */
package com.dalrera.comm.handler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.R;

import java.util.Map;

public class DefaultHttpAsyncTask extends AsyncTask<String, String, String>{
	
	
	private Context mctx;
	
	private boolean isShowProgress = true;
	
	private Map<String, String> paramsMap;
	private Map<String, byte[]> filesMap;
	
	private ICallBack callback;
	
	private ProgressDialog mDialog;

	public DefaultHttpAsyncTask(Context ctx, ICallBack callback) {
		this(ctx, null, null, callback);
	}
	
	public DefaultHttpAsyncTask(Context ctx, Map<String, byte[]> filesMap, ICallBack callback) {
		this(ctx, null, filesMap, callback);
	}
	
	public DefaultHttpAsyncTask(Context ctx, Map<String, String> paramsMap,
			Map<String, byte[]> filesMap, ICallBack callback) {
		this.mctx = ctx;
		this.paramsMap = paramsMap;
		this.filesMap = filesMap;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		Log.d("info", "请求路径：" + params[0]);
		Log.d("info", "请求参数：" + JsonUtil.beanToJson(paramsMap));
		// Only params[0] is read; any further execute arguments are ignored.
		return DefaultHttpRequest.executePostByStream(params[0], paramsMap, filesMap);
	}

	@Override
	protected void onCancelled() {
		// A cancelled task, such as one cancelled by TimeoutThreadHandler, gets this call instead
		// of onPostExecute, so the callback never runs.
		super.onCancelled();
		if(isShowProgress){
			mDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isShowProgress){
			mDialog = new ProgressDialog(mctx);
			mDialog.setMessage(mctx.getText(R.string.loading));
			mDialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("info", "请求返回");
		super.onPostExecute(result);
		if(isShowProgress){
			mDialog.dismiss();
		}
		Log.d("result", "结果:" + result);
		
		callback.execute(result);
	}

	/**
	 * Must be called before execute, because onPreExecute decides there whether a dialog is
	 * created for onPostExecute or onCancelled to dismiss.
	 */
	public void setShowProgress(boolean isShowProgress){
		this.isShowProgress = isShowProgress;
	}
}
