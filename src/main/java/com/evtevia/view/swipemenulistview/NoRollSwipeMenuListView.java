package com.evtevia.view.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;

/** 不自己滚动的 SwipeMenuListView：高度撑开显示全部行（放在 ScrollView 里用） */
public class NoRollSwipeMenuListView extends SwipeMenuListView {

    public NoRollSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
