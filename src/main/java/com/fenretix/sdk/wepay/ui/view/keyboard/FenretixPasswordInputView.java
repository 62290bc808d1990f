package com.fenretix.sdk.wepay.ui.view.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 整页的支付密码输入：标题、说明、6 位密码框、错误提示和数字键盘。满 6 位时交给 FenretixPasswordInputSuccessHandler。
 */
public class FenretixPasswordInputView extends LinearLayout {

    private final TextView mTitle;
    private final TextView mMessage;
    private final PasswordEditText mPassword;
    private final TextView mError;
    private View mSuccessView;
    private FenretixPasswordInputSuccessHandler mHandler;

    public FenretixPasswordInputView(Context context) {
        this(context, null);
    }

    public FenretixPasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mTitle = addText(18, Color.BLACK);
        mMessage = addText(15, Color.DKGRAY);
        mPassword = new PasswordEditText(context);
        mPassword.setGravity(Gravity.CENTER);
        addView(mPassword, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mError = addText(13, Color.RED);
        KeyboardView keyboard = new KeyboardView(context);
        addView(keyboard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        keyboard.setOnKeyChangeListener(new KeyboardView.OnKeyChangeListener() {
            @Override
            public void onKeyChange(int keyCode) {
                onKey(keyCode);
            }
        });
    }

    private TextView addText(int sp, int color) {
        TextView text = new TextView(getContext());
        text.setTextSize(sp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    private void onKey(int keyCode) {
        String password = getPassword();
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            password = "";
        } else if (keyCode == KeyEvent.KEYCODE_SYM) {
            password = password.isEmpty() ? "" : password.substring(0, password.length() - 1);
        } else if (password.length() < 6) {
            password = password + keyCode;
        } else {
            return;
        }
        setPassword(password);
        if (password.length() == 6 && mHandler != null) {
            mHandler.onSuccess(mSuccessView, password);
        }
    }

    public void setOnSuccessHandler(View view, FenretixPasswordInputSuccessHandler handler) {
        mSuccessView = view;
        mHandler = handler;
    }

    public String getPassword() {
        return mPassword.getText().toString();
    }

    public void setPassword(String password) {
        mPassword.setText(password);
    }

    public String getMessageText() {
        return mMessage.getText().toString();
    }

    public void setMessageText(String text) {
        mMessage.setText(text);
    }

    public String getTitleText() {
        return mTitle.getText().toString();
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setErrorText(String text) {
        mError.setText(text);
    }
}
