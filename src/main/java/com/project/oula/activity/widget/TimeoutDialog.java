package com.project.oula.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.project.oula.R;

/**
 * 人脸采集超时：“重新采集”或“返回”。
 */
public class TimeoutDialog extends Dialog implements View.OnClickListener {

    public interface OnTimeoutDialogClickListener {
        void onRecollect();

        void onReturn();
    }

    private OnTimeoutDialogClickListener listener;

    public TimeoutDialog(Context context) {
        super(context, R.style.BaseDialog);
    }

    public void setDialogListener(OnTimeoutDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_timeout_dialog);
        findViewById(R.id.base_timeout_recollect).setOnClickListener(this);
        findViewById(R.id.base_timeout_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.base_timeout_recollect) {
            listener.onRecollect();
        } else {
            listener.onReturn();
        }
    }
}
