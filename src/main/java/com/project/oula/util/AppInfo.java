package com.project.oula.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 运行环境检测（Xposed）。ValidateEnvironment 读取设备状态，其余方法返回其结果。
 */
public class AppInfo {

    /** Xposed 框架各版本管理器的包名 */
    private static final String[] XPOSED_MANAGERS = {
            "de.robv.android.xposed.installer", "org.meowcat.edxposed.manager", "org.lsposed.manager"};
    private static final String XPOSED_BRIDGE = "de.robv.android.xposed.XposedBridge";

    private static AppInfo instance;

    private String xposedVersionName;
    private boolean xposedActive;

    private AppInfo() {
    }

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public void ValidateEnvironment(Context context) {
        xposedVersionName = null;
        PackageManager pm = context.getPackageManager();
        for (String pkg : XPOSED_MANAGERS) {
            try {
                PackageInfo info = pm.getPackageInfo(pkg, 0);
                xposedVersionName = info.versionName == null ? "" : info.versionName;
                break;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装
            }
        }
        xposedActive = bridgeLoaded() || bridgeInStack();
    }

    public boolean isXposedInstall() {
        return xposedVersionName != null;
    }

    public String getXposedVersionName() {
        return xposedVersionName;
    }

    /** 本进程已被 Xposed 注入（XposedBridge 可加载或出现在调用栈中） */
    public boolean isXposedActive() {
        return xposedActive;
    }

    private static boolean bridgeLoaded() {
        try {
            Class.forName(XPOSED_BRIDGE, false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean bridgeInStack() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (e.getClassName().startsWith(XPOSED_BRIDGE)) {
                return true;
            }
        }
        return false;
    }
}
