package com.fenretix.sdk.wepay.utlis;

import android.content.Context;
import android.provider.Settings;

/** 设备信息 */
public class SystemUtils {
    /** 设备号：ANDROID_ID，取不到时为空串 */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
