package com.fenretix.sdk.wepay.utlis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 接入方回调的代理：回调在主线程上交给接入方（从后台线程回调时转到主线程）。
 */
public class CallBackInvocationHandler implements InvocationHandler {

    private final Object mTarget;
    private final Handler mHandler;

    public CallBackInvocationHandler(Context context, Object target) {
        mTarget = target;
        mHandler = new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper());
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class || Looper.myLooper() == mHandler.getLooper()) {
            return method.invoke(mTarget, args);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(mTarget, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return null;
    }
}
