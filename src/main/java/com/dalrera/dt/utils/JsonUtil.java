/*
 * Converts server JSON text into plain Java maps, lists and strings, and reads the
 * result/info/rsObj envelope into an HttpResult. The parsing entry points catch parse failures and
 * return an empty map or list, or a failed HttpResult.
 */
package com.dalrera.dt.utils;

import com.dalrera.dt.pojo.HttpResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 Map / HttpResult 之间的转换。数值等标量一律转成字符串，对象转成 Map，数组转成 List。
 */
public class JsonUtil {

    /**
     * 一层 JSON 对象转 Map，嵌套的对象或数组保留为 JSON 文本
     */
    public static Map<String, String> jsonToMap(String json) {
        // Blank text, including the literal "null", gives an empty map without parsing, and so
        // does malformed text. A JSON null becomes "", the number 3 becomes "3", and a nested
        // object stays as its JSON text.
        Map<String, String> map = new HashMap<>();
        if (Utils.isNull(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                map.put(key, value == JSONObject.NULL ? "" : value.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 接口返回 {"result":..,"info":..,"rsObj":..}
     */
    public static HttpResult jsonToHttpResult(String json) {
        // Missing result or info keys read as empty strings through optString; unparsable text
        // instead yields result "2" with a parse-failure message.
        HttpResult httpResult = new HttpResult();
        try {
            JSONObject object = new JSONObject(json);
            httpResult.setResult(object.optString("result"));
            httpResult.setInfo(object.optString("info"));
            httpResult.setRsObj(toJava(object.opt("rsObj")));
        } catch (JSONException e) {
            httpResult.setResult("2");
            httpResult.setInfo("数据解析失败");
        }
        return httpResult;
    }

    /**
     * Recurses through objects and arrays, keeping JSON key names and array order. JSON null and
     * Java null both become null, and every other leaf becomes its toString text, so true becomes
     * "true" and 1.5 becomes "1.5".
     */
    public static Object toJava(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value.toString();
    }

    /**
     * JSON 对象转 Map，嵌套的对象 / 数组转成 Map / List；不是对象时得到空 Map
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> jsonToMapObject(String json) {
        // Catches any exception, so an array, malformed text or null input each gives a fresh
        // empty map.
        try {
            return (Map<String, Object>) toJava(new JSONObject(json));
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * JSON 数组转 List；不是数组时得到空 List
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> jsonToList(String json) {
        // Uses the same pattern for arrays: an object or malformed text gives an empty list.
        try {
            return (List<Map<String, Object>>) toJava(new JSONArray(json));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static String beanToJson(Object bean) {
        return JSONObject.wrap(bean).toString();
    }
}
