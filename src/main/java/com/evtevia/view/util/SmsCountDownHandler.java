package com.evtevia.view.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 短信验证码“重新获取”按钮的倒计时：每秒回调一次剩余秒数，到 0 时回调 onTimeUp。
 * 在调用方给的 Looper（通常是 HandlerThread）上计时。
 */
public class SmsCountDownHandler extends Handler {

    public interface OnCountDownListener {
        void onCountDown(int time);

        void onTimeUp();
    }

    private static final int MSG_TICK = 1;
    private static final int SMS_SECONDS = 60;
    private static final int LONG_SECONDS = 150;

    private OnCountDownListener listener;
    private int remaining;

    public SmsCountDownHandler(Looper looper) {
        super(looper);
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    /** 60 秒倒计时（短信验证码） */
    public void start() {
        begin(SMS_SECONDS);
    }

    /** 150 秒倒计时（付款码刷新） */
    public void start150() {
        begin(LONG_SECONDS);
    }

    public void stop() {
        removeMessages(MSG_TICK);
        remaining = 0;
    }

    private void begin(int seconds) {
        removeMessages(MSG_TICK);
        remaining = seconds;
        sendEmptyMessage(MSG_TICK);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_TICK) {
            return;
        }
        if (remaining > 0) {
            if (listener != null) {
                listener.onCountDown(remaining);
            }
            remaining--;
            sendEmptyMessageDelayed(MSG_TICK, 1000);
        } else if (listener != null) {
            listener.onTimeUp();
        }
    }
}
