package com.fenretix.sdk.wepay.utlis;

import android.content.Context;
import android.os.Process;
import android.widget.Toast;

import java.util.List;

/** 防劫持：SDK 页面被切到后台（不是用户按返回或 Home 键）时提醒用户 */
public class AntiHijackingUtil {

    public static void checkActivity(Context context) {
        if (!isAppInForeground(context)) {
            Toast.makeText(context.getApplicationContext(), "支付页面已切换到后台运行，请注意账户安全", Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isAppInForeground(Context context) {
        android.app.ActivityManager am =
                (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                return info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
