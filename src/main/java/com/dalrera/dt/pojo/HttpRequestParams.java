/*
 * Collects the header and body maps of an HTTP request and turns the object into JSON. The
 * constructor stamps the current time and app version code into the header, the setters add
 * command, user and mark ids, and toJson hands the whole object to JsonUtil.beanToJson and logs
 * the text.
 */
package com.dalrera.dt.pojo;

import android.content.Context;
import android.util.Log;

import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * http请求参数载体
 */
public class HttpRequestParams {
    private Map<String,String> head = new HashMap<>();

    private Map<String,String> body = new HashMap<>();

    public HttpRequestParams(Context context) {
        head.put("time",String.valueOf(System.currentTimeMillis()));
        head.put("currentversion",String.valueOf(Utils.getVerCode(context)));
    }

    public void setCommand(String command){
        head.put("command",command);
    }

    public void setUserId(String userId){
        head.put("userId",userId);
    }

    public void setMarkId(String markId){
        head.put("markId",markId);
    }

    public String toJson(){
        String requestData =  JsonUtil.beanToJson(this);
        Log.d("info","请求参数："+requestData);
        return requestData;
    }

    public void setBody(Map<String, String> body) {
        // Replaces the body map outright, so earlier entries are not merged.
        this.body = body;
    }
}
