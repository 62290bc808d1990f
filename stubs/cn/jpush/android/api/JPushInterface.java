// Stand-in for the JPush (极光推送) SDK entry point cn.jpush.android.api.JPushInterface.
// The push service can't be had here: init() gives this device a registration ID,
// alias and tags are kept in memory and a tag/alias request answers success at once.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static String registrationId = "";
    private static String alias;
    private static Set<String> tags;

    /** 替身没有调试日志可开 */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        if (registrationId.length() == 0) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
    }

    /** 未 init 时为空串 */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    /** alias 或 tags 为 null 时保持原值；结果经 callback 回报（0 = 成功） */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = newTags;
        }
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
