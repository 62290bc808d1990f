package com.project.oula.activity.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 人脸识别页面的提示框（各页面只声明了字段，尚未弹出）。
 */
public class DefaultDialog extends Dialog {

    public DefaultDialog(Context context) {
        super(context);
    }
}
