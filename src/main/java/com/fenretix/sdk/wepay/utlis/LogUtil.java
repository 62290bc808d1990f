package com.fenretix.sdk.wepay.utlis;

import android.util.Log;

/** SDK 的日志 */
public class LogUtil {
    private static final String TAG = "WalletSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
