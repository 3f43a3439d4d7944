/*
 * Sends signed form POST requests through xUtils and hands each outcome to an ICallBack as an
 * HttpResult. Each method writes token, method, time and appkey into the caller's map. It then
 * computes sign from that map, copies every entry into body parameters and posts asynchronously,
 * so results arrive only through the callback. Network failures become a result with code "2" and
 * a fixed message, and successful responses are parsed by JsonUtil. The first two methods turn
 * result "6" into a re-login popup instead of a callback. The static hResult is shared by all
 * requests and overwritten by each callback.
 */
package com.dalrera.dt.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrera.dt.R;
import com.dalrera.dt.activity.LoginActivity;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.view.BasePopupView;
import com.dalrera.dt.view.MyProgressDialog;

import java.io.File;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 类描述:执行网络请求
 */
public class DefaultHttpUtils{
	/**
	 * Every callback of every request assigns this field, so it only ever holds the most recent
	 * response; callers get their own result through callBack.execute rather than by reading it
	 * here.
	 */
	private static HttpResult hResult = null;
	private static String userId;
	private static String markId;
	
	//请求url（系统属性 dt.server 指向其他服务器时用它）
	public static final String BASE_URI = System.getProperty("dt.server", "https://api.carrier.example") + "/v3/driver/ios";
    /**
     * As with BASE_URI, the dt.server property replaces only the host part, but each constant has
     * its own default host and scheme, so without the property these endpoints need not share a
     * server.
     */
    public static final String BASE_PIC_URI = System.getProperty("dt.server", "http://api.carrier.example") + "/image/upload/base64";
    public static final String PIC_URI = System.getProperty("dt.server", "http://apitest.carrier.example:20082") + "/service-api/pic/";
	/**
	 * Posts an API call to BASE_URI, sending path as the method form field rather than as part of
	 * the URL. The caller's map is modified in place, so it must be mutable and will hold the
	 * added fields afterwards.
	 */
	public static String executePostByStream(final Context context, final String path, Map<String,String> maps, final ICallBack callBack){
		RequestParams params=new RequestParams(BASE_URI);
		String tokenStr="";
		// The stored token is attached only when a user is saved, the token is not empty, and the
		// call is neither the code login nor the version check; in every other case token is sent
		// as an empty string.
		if(UserService.getUser(context)!=null&&!Utils.isNull(UserService.getUser(context).getToken())&&!path.equals("yunba.carrier.v1.user.login.by.code")&&!path.equals("yunba.carrier.v1.version.get")){
			tokenStr=UserService.getUser(context).getToken();
		}
		// A caller can pass token "NO" to force an anonymous request even for a logged-in user;
		// the marker is replaced on the next line, so "NO" itself is never sent.
		if(MapUtils.getString(maps, "token").equals("NO")){
			tokenStr="";
		}
		maps.put("token", tokenStr);
		maps.put("method", path);
		maps.put("time", DateUtil.getCurrDateStr());
		maps.put("appkey", "YOUR_APP_KEY");
		// The sign value is computed from the map after the four fields above are set, so they are
		// part of what getSignValue receives; any entry put into the map after this line would not
		// be.
		maps.put("sign", Utils.getSignValue(maps));


        for (Map.Entry<String, String> forMap : maps.entrySet()) {
            params.addBodyParameter(forMap.getKey(), forMap.getValue());
        }
		// Only connecting is limited, to 30 seconds; no other timeout is set here.
		params.setConnectTimeout(30000);
		Log.d("info", "请求参数：" + path);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Both branches build the same result, code "2" with a network message, so a
				// caller cannot tell an HTTP error status from a timeout or another exception by
				// the result alone.
				if(ex instanceof HttpException){//网络错误
					HttpException herror = (HttpException) ex;
					herror.getCode();
					herror.getMessage();
					herror.getResult();
					hResult = new HttpResult();
					hResult.setInfo("网络连接失败,请检查你的网络。");
					hResult.setResult("2");
					callBack.execute(hResult);
				}else{
					hResult = new HttpResult();
					hResult.setInfo("网络连接失败,请检查你的网络。");
					hResult.setResult("2");
					callBack.execute(hResult);
				}

				ex.printStackTrace();
				Log.d("info", "***********连接超时或网络异常"+path+ ex);
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String doc) {
				//返回json数据的业务处理
				Log.d("info", "========请求返回，返回结果："+path+doc);
				hResult=JsonUtil.jsonToHttpResult(doc);
				// For result "6" the popup replaces the callback, so the caller never receives
				// that response. The auto-login call is exempt and gets "6" through its callback
				// like any other result.
				if(hResult.getResult().equals("6")&&!path.equals("yunba.carrier.v1.user.login.auto")){
					//处理账号异地登录逻辑
					final BasePopupView spop = new BasePopupView(context,  "您的账号在其他设备登录！请重新登录", "重新登录", "");
					spop.showPopupWindow(new BasePopupView.ISureListener(){
						@Override
						public void sureListener() {
							// Confirming clears token, validate key and user id, saves them, then
							// opens LoginActivity; later requests therefore find an empty token
							// and send token as an empty string.
							final UserInfo uinfo = UserService.getUser(context);
							uinfo.setToken("");
							uinfo.setValidateKey("");
							uinfo.setUserId("");
							UserService.saveUserInfo(context, uinfo);
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}, "single");
				}else{
					callBack.execute(hResult);
				}
				Log.d("info", "请求返回，返回结果："+path+doc);
			}
		});
		// Always null; the response is delivered only through callBack.
		return null;
	}
	
	
	/**
	 * Follows the same steps as the first executePostByStream but posts to BASE_PIC_URI and has no
	 * "NO" token override, so a logged-in user's token is always sent unless path is one of the
	 * two exempt calls.
	 */
	public static String upPicPostByStream(final Context context, final String path, Map<String,String> maps, final ICallBack callBack){
		RequestParams params=new RequestParams(BASE_PIC_URI);
		String tokenStr="";
		if(UserService.getUser(context)!=null&&!Utils.isNull(UserService.getUser(context).getToken())&&!path.equals("yunba.carrier.v1.user.login.by.code")&&!path.equals("yunba.carrier.v1.version.get")){
			tokenStr=UserService.getUser(context).getToken();
		}
		maps.put("token", tokenStr);
		maps.put("method", path);
		maps.put("time", DateUtil.getCurrDateStr());
		maps.put("appkey", "YOUR_APP_KEY");
		maps.put("sign", Utils.getSignValue(maps));
		
		for (Map.Entry<String, String> forMap : maps.entrySet()) {
			params.addBodyParameter(forMap.getKey(), forMap.getValue());
		}
		params.setConnectTimeout(30000);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if(ex instanceof HttpException){//网络错误
					HttpException herror = (HttpException) ex;
					herror.getCode();
					herror.getMessage();
					herror.getResult();
					hResult = new HttpResult();
					hResult.setInfo("网络连接失败,请检查你的网络。");
					hResult.setResult("2");
					callBack.execute(hResult);
				}else{
					hResult = new HttpResult();
					hResult.setInfo("网络连接失败,请检查你的网络。");
					hResult.setResult("2");
					callBack.execute(hResult);
				}
			
				ex.printStackTrace();
				Log.d("info", "***********连接超时或网络异常"+path+ ex);
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String doc) {
				//返回json数据的业务处理
				Log.d("info", "========请求返回，返回结果："+path+doc);
				hResult=JsonUtil.jsonToHttpResult(doc);
				if(hResult.getResult().equals("6")&&!path.equals("yunba.carrier.v1.user.login.auto")){
					//处理账号异地登录逻辑
					final BasePopupView spop = new BasePopupView(context,  "您的账号在其他设备登录！请重新登录", "重新登录", "");
					spop.showPopupWindow(new BasePopupView.ISureListener(){
						@Override
						public void sureListener() {
							final UserInfo uinfo = UserService.getUser(context);
							uinfo.setToken("");
							uinfo.setValidateKey("");
							uinfo.setUserId("");
							UserService.saveUserInfo(context, uinfo);
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}, "single");
				}else{
					callBack.execute(hResult);
				}
				Log.d("info", "请求返回，返回结果："+path+doc);
			}
		});
		return null;
		
	}
	
	//提交文件
			public static String executePostByStream(final Context context, final String path, Map<String,String> maps, String filesKey, File filesPath, final ICallBack callBack){
				RequestParams params=new RequestParams(BASE_PIC_URI);
				maps.put("token", UserService.getUser(context).getToken());
				maps.put("method", path);
				maps.put("time", DateUtil.getCurrDateStr());
				maps.put("appkey", "YOUR_APP_KEY");
				maps.put("sign", Utils.getSignValue(maps));
				
				for (Map.Entry<String, String> forMap : maps.entrySet()) {
					params.addBodyParameter(forMap.getKey(), forMap.getValue());
				}
				// Added after sign is computed, so the file is not part of the map that was
				// signed.
				params.addBodyParameter(filesKey, filesPath);
				params.setConnectTimeout(30 * 1000);
					// The dialog is shown before posting and dismissed in onError and onSuccess,
					// each time after the callback has run.
					final Dialog dialog = MyProgressDialog.createLoadingDialog(context,context.getResources().getString(R.string.loading));
					dialog.show();
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onCancelled(Callback.CancelledException cex) {
						}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						if(ex instanceof HttpException){//网络错误
							HttpException herror = (HttpException) ex;
							herror.getCode();
							herror.getMessage();
							herror.getResult();
							hResult = new HttpResult();
							hResult.setInfo("网络连接失败,请检查你的网络。");
							hResult.setResult("2");
							callBack.execute(hResult);
							if(dialog!=null&&dialog.isShowing()){
								dialog.dismiss();
							}
							Log.d("info", "***********连接超时或网络异常");
						}else{
							hResult = new HttpResult();
							hResult.setInfo("网络连接失败,请检查你的网络。");
							hResult.setResult("2");
							callBack.execute(hResult);
							if(dialog!=null&&dialog.isShowing()){
								dialog.dismiss();
							}
						}
					}
					@Override
					public void onFinished() {
					}
					@Override
					public void onSuccess(String doc) {
						//返回json数据的业务处理
						hResult=JsonUtil.jsonToHttpResult(doc);
						callBack.execute(hResult);
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						Log.d("info", "请求返回，返回结果："+hResult.getRsObj());
					}
				});
				
				return null;
				
			}

	
}
