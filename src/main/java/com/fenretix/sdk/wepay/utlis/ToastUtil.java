package com.fenretix.sdk.wepay.utlis;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** 短提示 */
public class ToastUtil {
    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
