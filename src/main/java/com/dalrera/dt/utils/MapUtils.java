/*
 * Reads values from parsed response maps with empty-string and zero defaults instead of null or
 * exceptions.
 */
package com.dalrera.dt.utils;

import java.util.Map;

/**
 * 从接口返回的 Map 中取值，缺少的键取空串 / 0
 */
public class MapUtils {

    public static String getString(Map<String, ?> map, String key) {
        if (map == null) {
            return "";
        }
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * Parses the text as a double and truncates it, so "12.9" gives 12 and "-3.7" gives -3; empty
     * or non-numeric text gives 0.
     */
    public static int getInt(Map<String, ?> map, String key) {
        try {
            return (int) Double.parseDouble(getString(map, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
