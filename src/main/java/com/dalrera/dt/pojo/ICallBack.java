/*
 * Callback that receives the HttpResult of a finished HTTP request.
 */
package com.dalrera.dt.pojo;

/**
 * 回调借口
 */
public interface ICallBack {
    void execute(HttpResult result);
}
