package com.dalrera.dt.utils;

/**
 * 输入校验
 */
public class Verfy {

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
