/*
 * Gates user actions on three status strings stored in preferences: identity verification, bank
 * card with transaction password, and the liveness check. Each check returns true only when none
 * of its blocking values is stored. Otherwise it shows the matching dialog or toast on the held
 * Activity and returns false. The single shared instance keeps the Activity in a static field that
 * each getInstance call replaces.
 */
package com.project.oula.util.url;

import android.app.Activity;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.Utils;

public class getUserState {

    private static getUserState mInstance;
    private static Activity mActivity;

    private getUserState(Activity ac) {
        mActivity = ac;
    }

    public static synchronized getUserState getInstance(Activity ac) {
        // Set before the null check, so an existing instance also switches to the newly passed
        // Activity.
        mActivity = ac;
        if (mInstance == null)
            mInstance = new getUserState(ac);
        return mInstance;
    }

    public boolean UserAuthState() {
        String authState = PreferencesUtils.getString(mActivity, PreferencesUtils.AUTHENTICATIONSTATUS);
        LogUtil.i("UserAuthState", "authState: " + authState);
        /*
         * 用户实名认证状态信息
         * -1：跳转到实名认证页面
         * 0：审核失败
         * 1：审核通过
         * 2：审核中
         */
        if (authState.equals("-1")) {
            AuthUtils.showAuthDialog(mActivity);
            return false;
        } else if (authState.equals("0")) {
            AuthUtils.showAuthErrorDialog(mActivity);
            return false;
        } else if (authState.equals("2")) {
            Utils.showToast(mActivity, "实名认证中");
            return false;
        }
        // Any other value, such as "1" or an unlisted string, lets the caller proceed.
        return true;
    }

    public boolean UserBankState() {
        String settlementStatus = PreferencesUtils.getString(mActivity, PreferencesUtils.SETTLEMENTSTATUS);
        LogUtil.i("UserBankState", "settlementStatus: " + settlementStatus);
        /*设置结算状态
                绑卡状态 0表示未绑定 1表示已绑定
                */
        String isSetTransPwd = PreferencesUtils.getString(mActivity, PreferencesUtils.ISSETTRANSPWD);
        LogUtil.i("UserBankState", "isSetTransPwd: " + isSetTransPwd);
        /*设置平账标识
                交易密码 0表示未设置 1表示已设置
                */
        LogUtil.i("UserBankState", "mActivity: " + mActivity);
        // The card check comes first, so when both values are "0" only the bind-card dialog
        // appears, and the password prompt waits for a later call.
        if (settlementStatus.equals("0")) {
            AuthUtils.showBindcardDialog(mActivity);
            return false;
        } else if (isSetTransPwd.equals("0")) {
            AuthUtils.showPayPwdDialog(mActivity);
            return false;
        }
        return true;
    }

    public boolean UserLiveTestState() {
        String liveTest = PreferencesUtils.getString(mActivity, PreferencesUtils.LIVETEST);
        LogUtil.i("UserLiveTestState", "LiveTest: " + liveTest);
        // -1 and 0 both call showExpDialog, with flag 1 and 0 respectively, while 2 shows a toast;
        // any other value returns true.
        if (liveTest.equals("-1")) {
            AuthUtils.showExpDialog(mActivity, 1);
            return false;
        } else if (liveTest.equals("0")) {
            AuthUtils.showExpDialog(mActivity, 0);
            return false;
        } else if (liveTest.equals("2")) {
            Utils.showToast(mActivity, "生物识别验证中");
            return false;
        }
        return true;
    }
}
