package com.fenretix.sdk.wepay.utlis;

import android.util.Log;

import com.fenretix.sdk.wepay.constant.ConfigConstants;

/** 调试日志：只在接入方打开调试模式（WalletPay.setDebug(true)）时输出 */
public class DebugLogUtils {
    private static final String TAG = "WalletSDK-debug";

    public static void i(String msg) {
        if (ConfigConstants.INSTANCE.isDebug()) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (ConfigConstants.INSTANCE.isDebug()) Log.e(tag, String.valueOf(msg));
    }
}
