// Stand-in for the Umeng common SDK's com.umeng.commonsdk.UMConfigure (analytics/share init).
// The Umeng service can't be had: it only keeps the settings it was given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static int deviceType;

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        appKey = key;
        channel = channelName;
        deviceType = type;
    }
}
