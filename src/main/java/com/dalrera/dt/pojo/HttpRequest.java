/*
 * Builds a request as a head map (command, userId, markId and a creation time) plus a body map,
 * then serialises the whole object to JSON with JsonUtil.beanToJson and logs the result.
 */
package com.dalrera.dt.pojo;

import android.util.Log;

import com.dalrera.dt.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
	private Map<String, String> head;
	private Map<String, String> body;

	public HttpRequest() {
		this.head = new HashMap<String, String>();
		this.body = new HashMap<String, String>();
		// Stamped once, at construction, in epoch milliseconds, so an object that is reused keeps
		// its original time.
		this.head.put("time", String.valueOf(System.currentTimeMillis()));
	}

	public void setCommand(String command) {
		this.head.put("command", command);
	}

	public void setUserId(String userId) {
		this.head.put("userId", userId);
	}

	public void setMarkId(String markId) {
		this.head.put("markId", markId);
	}

	public String toJson() {
		String r=JsonUtil.beanToJson(this);
		Log.d("info","请求参数"+r);
		return r;
	}

	public void setBody(Map<String, String> body) {
		this.body = body;
	}
}
