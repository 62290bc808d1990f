// Stand-in for the Tencent Bugly crash-report SDK's com.tencent.bugly.crashreport.CrashReport.
// The report service can't be had: init does nothing (crashes go to the default handler).
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
