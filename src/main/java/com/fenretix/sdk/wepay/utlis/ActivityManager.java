package com.fenretix.sdk.wepay.utlis;

import android.app.Activity;

import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity;
import com.fenretix.sdk.wepay.ui.activity.FaceActivity;
import com.fenretix.sdk.wepay.ui.activity.HtcjActivity;

import java.util.ArrayList;
import java.util.List;

/** SDK 打开的页面栈 */
public class ActivityManager {

    private static final ActivityManager sInstance = new ActivityManager();
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityManager getActivityManager() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /** 最上面一个还没有结束的页面，没有时为 null */
    public Activity currentActivity() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (!mActivities.get(i).isFinishing()) return mActivities.get(i);
        }
        return null;
    }

    /** 关闭验证密码页（改密码、找回密码完成后） */
    public void finishCheckPwdActivity() {
        finish(CheckPwdActivity.class);
    }

    /** 关闭活体认证页 */
    public void finishLivingActivity() {
        finish(FaceActivity.class);
        finish(HtcjActivity.class);
    }

    private void finish(Class<? extends Activity> type) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (type.isInstance(activity)) activity.finish();
        }
    }
}
