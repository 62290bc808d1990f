package com.project.oula.util;

import android.content.Context;

/**
 * 推送（JPush）标签与别名的辅助方法。
 */
public class ExampleUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** 标签、别名只能由字母、数字、下划线、汉字和 !@#$&*+=.| 组成 */
    public static boolean isValidTagAndAlias(String s) {
        return s != null && s.matches("[\\u4E00-\\u9FA5\\w!@#$&*+=.|]+");
    }

    public static boolean isConnected(Context context) {
        return Utils.isNetLink(context);
    }
}
