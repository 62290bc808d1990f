package com.evtevia.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 首页九宫格：不自己滚动的 GridView，高度撑开显示全部格子（放在 ScrollView 里用） */
public class MyGuideView extends GridView {

    public MyGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
