package com.dalrera.comm;

import com.dalrera.dt.pojo.HttpResult;

/**
 * ApiClient 的回调：服务器的回答已读成 HttpResult（result / info / rsObj），在 UI 线程调用
 */
public interface ResultCallback {
	void onResult(HttpResult result);
}
