package com.fenretix.sdk.wepay.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.utlis.ActivityManager;

/**
 * 提示框：一段内容，左边「取消」类按钮（文字为空时不显示），右边「确定」类按钮。
 * 两个按钮都会关闭提示框，并把内容交给对应的监听。
 */
public class Alert2ChooseDialog {

    private OnCancelClickListener mCancelListener;
    private OnConfirmClickListener mConfirmListener;

    public void showMessage(Activity activity, final String message, String cancelText, String confirmText) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webox_dialog_alert2_choose);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.webox_alert2_message)).setText(message);
        Button cancel = dialog.findViewById(R.id.webox_alert2_cancel);
        Button confirm = dialog.findViewById(R.id.webox_alert2_confirm);
        if (TextUtils.isEmpty(cancelText)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
        }
        confirm.setText(confirmText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mCancelListener != null) mCancelListener.cancel(message);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mConfirmListener != null) mConfirmListener.confirm(message);
            }
        });
        dialog.show();
    }

    /** 在当前页面上显示只有「确定」的提示 */
    public void show(String message) {
        showMessage(ActivityManager.getActivityManager().currentActivity(), message, "", "确定");
    }

    public void setOnCancleClickListener(OnCancelClickListener listener) {
        mCancelListener = listener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        mConfirmListener = listener;
    }

    public interface OnCancelClickListener {
        void cancel(String content);
    }

    public interface OnConfirmClickListener {
        void confirm(String content);
    }
}
