/*
 * Regular-expression checks of a phone number and a password against the whole string; null fails
 * both.
 */
package com.dalrera.dt.utils;

/**
 * 输入校验
 */
public class Verfy {

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean checkPhone(String phone) {
        // The second digit must be 3 to 9, so a number starting with 12 is refused.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 密码：6–16 位英文、数字、下划线，不以下划线开头
     */
    public static boolean checkPwd(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9][A-Za-z0-9_]{5,15}");
    }
}
