package com.fenretix.sdk.wepay.net.rxjava;

import android.content.Context;
import android.widget.Toast;

import com.fenretix.sdk.wepay.utlis.LogUtil;

import java.io.IOException;

import io.reactivex.functions.Consumer;
import retrofit2.HttpException;

/**
 * 接入方页面上的接口失败处理：把异常换成给用户看的提示（getMMsg），并提示出来。
 * 子类在 accept 里再做自己的回调。
 */
public class ExternalFlowable implements Consumer<Throwable> {

    protected final Context mContext;
    private String mMsg = "";

    public ExternalFlowable(Context context) {
        mContext = context;
    }

    @Override
    public void accept(Throwable e) {
        mMsg = messageOf(e);
        LogUtil.e("接口请求失败: " + e);
        Toast.makeText(mContext.getApplicationContext(), mMsg, Toast.LENGTH_SHORT).show();
    }

    /** 给用户看的失败原因 */
    public String getMMsg() {
        return mMsg;
    }

    static String messageOf(Throwable e) {
        if (e instanceof HttpException) {
            return "服务器异常(" + ((HttpException) e).code() + ")，请稍后重试";
        }
        if (e instanceof IOException) {
            return "网络连接失败，请检查网络后重试";
        }
        return e.getMessage() == null ? "未知异常" : e.getMessage();
    }
}
