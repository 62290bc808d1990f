package com.project.oula.util;

/**
 * 密码规则（注册、修改登录密码、设置支付密码）。
 */
public class PwdCheckUtil {

    /**
     * 密码中的数字部分不算简单时返回 true。
     * 简单：3 位及以上的数字全部相同（111111），或逐位加 1（123456）或逐位减 1（654321）。
     */
    public static boolean isPaySimple(String pwd) {
        String digits = pwd.replaceAll("\\D", "");
        if (digits.length() < 3) {
            return true;
        }
        boolean same = true;
        boolean up = true;
        boolean down = true;
        for (int i = 1; i < digits.length(); i++) {
            int step = digits.charAt(i) - digits.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return !(same || up || down);
    }

    /** 同时含有字母和数字时返回 true */
    public static boolean isLetterDigit(String pwd) {
        return pwd.matches(".*[a-zA-Z].*") && pwd.matches(".*\\d.*");
    }
}
