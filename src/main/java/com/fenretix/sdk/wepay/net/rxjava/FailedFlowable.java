package com.fenretix.sdk.wepay.net.rxjava;

import android.app.Activity;
import android.widget.Toast;

import com.fenretix.sdk.wepay.ui.base.BaseActivity;
import com.fenretix.sdk.wepay.utlis.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * SDK 页面上的接口失败处理：关掉页面的加载框，提示失败原因，再交给 FailedCallBack（如有）。
 */
public class FailedFlowable implements Consumer<Throwable> {

    private final Activity mActivity;
    private final FailedCallBack mCallBack;

    public FailedFlowable(Activity activity) {
        this(activity, null);
    }

    public FailedFlowable(Activity activity, FailedCallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;
    }

    @Override
    public void accept(Throwable e) {
        String msg = ExternalFlowable.messageOf(e);
        LogUtil.e("接口请求失败: " + e);
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).hideLoadingDialog();
        }
        Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        if (mCallBack != null) {
            mCallBack.onCallBack(msg);
        }
    }

    public interface FailedCallBack {
        void onCallBack(String errorMsg);
    }
}
