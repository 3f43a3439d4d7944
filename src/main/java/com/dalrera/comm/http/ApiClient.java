/*
 * Sends dotted legacy method names as form POSTs through DefaultHttpRequest and turns each raw
 * JSON reply into an HttpResult. request shows a progress dialog, requestQuietly does not, and
 * upload also sends a map of byte arrays. The reply is parsed before the caller sees it, so a
 * parse error arrives as an ordinary result.
 */
package com.dalrera.comm.http;

import android.content.Context;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.utils.JsonUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 旧接口 "driver.xxx" 的调用：经 DefaultHttpRequest 发到 /driver/xxx（表单 POST），
 * 把旧格式的 JSON 回答读成 HttpResult 交给 ResultCallback。
 */
public class ApiClient {

	/** 带"加载中"对话框 */
	public static void request(Context context, String method, Map<String, String> params, ResultCallback callback) {
		DefaultHttpRequest.defaultReqest(context, toPath(method), params, toCallBack(callback));
	}

	/** 不显示对话框 */
	public static void requestQuietly(Context context, String method, Map<String, String> params, ResultCallback callback) {
		DefaultHttpRequest.defaultReqestNoProgress(context, toPath(method), params, toCallBack(callback));
	}

	/** 带文件的请求，文件值为 byte[]（其他值按其文字的 UTF-8 字节发送） */
	public static void upload(Context context, String method, Map<String, String> params, Map<String, ?> files, ResultCallback callback) {
		Map<String, byte[]> fileBytes = new HashMap<String, byte[]>();
		if (files != null) {
			for (Map.Entry<String, ?> entry : files.entrySet()) {
				Object value = entry.getValue();
				if (value != null) {
					// Null values are skipped; any value that is not already a byte array is sent
					// as the UTF-8 bytes of its text.
					fileBytes.put(entry.getKey(), value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		DefaultHttpRequest.defaultReqest(context, toPath(method), params, fileBytes, toCallBack(callback));
	}

	/** "driver.getArea" → "/driver/getArea" */
	static String toPath(String method) {
		// Every dot becomes a slash, so "driver.user.get" maps to "/driver/user/get"; a null
		// method throws NullPointerException.
		return "/" + method.replace('.', '/');
	}

	private static ICallBack toCallBack(final ResultCallback callback) {
		return new ICallBack() {
			@Override
			public void execute(String result) {
				callback.onResult(toHttpResult(result));
			}
		};
	}

	/**
	 * 旧格式：{"result":..,"info" 或 "resultInfo":..,数据在 "rs" / "rsObj" / "list" / "resultMap" / "ajaxObject"}
	 */
	public static HttpResult toHttpResult(String json) {
		HttpResult httpResult = new HttpResult();
		try {
			JSONObject object = new JSONObject(json);
			httpResult.setResult(object.optString("result"));
			// info wins whenever the key exists, even with an empty value; otherwise resultInfo is
			// used, and if that is missing too the info is an empty string.
			httpResult.setInfo(object.has("info") ? object.optString("info") : object.optString("resultInfo"));
			// Only the first key that holds a non-null value is used; for {"rs":null,"list":[1]},
			// rsObj comes from list.
			for (String key : new String[]{"rs", "rsObj", "list", "resultMap", "ajaxObject"}) {
				if (object.has(key) && !object.isNull(key)) {
					httpResult.setRsObj(JsonUtil.toJava(object.get(key)));
					break;
				}
			}
		} catch (Exception e) {
			httpResult.setResult("2");
			httpResult.setInfo("数据解析失败");
		}
		return httpResult;
	}
}
