package com.evtevia.view.autoscroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 轮播图：setOnGetView 提供每一页（getView 自己把页加进 container 并返回它），setAdapter(页数) 开始显示，
 * 底部一排指示点，setAutoNext 后每隔一段时间翻到下一页（最后一页后回到第一页），手指按住时暂停。
 * 点任一页触发本控件的 OnClickListener，getPosition() 是当前页。
 */
public class TagViewPager extends FrameLayout {

    public interface OnGetView {
        View getView(ViewGroup container, int position);
    }

    private final ViewPager pager;
    private final LinearLayout indicators;
    private int focusedRes;
    private int normalRes;
    private int dotWidth;
    private int dotHeight;
    private int dotMargin;
    private OnGetView onGetView;
    private int count;
    private boolean autoNext;
    private int interval;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            schedule();
        }
    };

    private final OnClickListener pageClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            performClick();
        }
    };

    public TagViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicators = new LinearLayout(context);
        addView(indicators, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    /** 指示点：选中/未选中的图，点的宽、高、间距和离底边的距离（dp） */
    public void init(int focusedIndicatorRes, int indicatorRes, int width, int height, int margin, int bottomMargin) {
        focusedRes = focusedIndicatorRes;
        normalRes = indicatorRes;
        dotWidth = dp(width);
        dotHeight = dp(height);
        dotMargin = dp(margin);
        ((LayoutParams) indicators.getLayoutParams()).bottomMargin = dp(bottomMargin);
    }

    /** 是否自动翻页，间隔毫秒 */
    public void setAutoNext(boolean autoNext, int ms) {
        this.autoNext = autoNext;
        this.interval = ms;
        schedule();
    }

    public void setOnGetView(OnGetView onGetView) {
        this.onGetView = onGetView;
    }

    public void setAdapter(int count) {
        this.count = count;
        indicators.removeAllViews();
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotWidth, dotHeight);
            lp.leftMargin = dotMargin;
            lp.rightMargin = dotMargin;
            indicators.addView(new ImageView(getContext()), lp);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TagViewPager.this.count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = onGetView.getView(container, position);
                page.setOnClickListener(pageClick);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        select(0);
        schedule();
    }

    public int getPosition() {
        return pager.getCurrentItem();
    }

    private void select(int position) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            ((ImageView) indicators.getChildAt(i)).setImageResource(i == position ? focusedRes : normalRes);
        }
    }

    private void schedule() {
        removeCallbacks(next);
        if (autoNext && interval > 0 && count > 1) {
            postDelayed(next, interval);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(next);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
