package com.project.oula.https;

import android.util.Log;

/**
 * 日志，经 android.util.Log 输出。只给消息时 TAG 为 "oula"；异常连同堆栈输出。
 */
public class LogUtil {

    private static final String TAG = "oula";

    public static void i(Object msg) {
        i(TAG, msg);
    }

    public static void i(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.i(tag, "", (Throwable) msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(Object msg) {
        d(TAG, msg);
    }

    public static void d(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.d(tag, "", (Throwable) msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(Object msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.e(tag, "", (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
