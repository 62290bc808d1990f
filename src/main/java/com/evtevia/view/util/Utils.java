package com.evtevia.view.util;

import android.app.Activity;

/**
 * 控件库的通用方法。
 */
public class Utils {

    /** 界面的类名，用作日志 TAG */
    public static String getActivityName(Activity activity) {
        return activity.getClass().getSimpleName();
    }
}
