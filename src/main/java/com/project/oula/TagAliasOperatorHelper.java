package com.project.oula;

import android.content.Context;

import com.project.oula.https.LogUtil;

import cn.jpush.android.api.JPushMessage;

/**
 * 极光推送标签、别名操作结果的处理：记录每次操作的结果。
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";
    private static TagAliasOperatorHelper mInstance;

    public static TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i(TAG, "标签操作结果：" + jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i(TAG, "标签查询结果：" + jPushMessage);
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i(TAG, "别名操作结果：" + jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i(TAG, "手机号操作结果：" + jPushMessage);
    }
}
