package com.evtevia.view.view;

import android.content.Context;
import android.util.AttributeSet;

/** 带清除图标的输入框（昵称）：有内容就显示清除图标，不论是否获得焦点 */
public class CleanableEditText2 extends CleanableEditText {

    public CleanableEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
        keepIcon = true;
        updateIcon();
    }
}
