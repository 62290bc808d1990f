package com.evtevia.view.pulltoRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevia.R;

/**
 * 下拉刷新、上拉（或滑到底自动）加载更多的 ListView。
 * 头部占第 0 行，所以点击回调里的 position 要减 1。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float DRAG_RATE = 1.8f;
    private static final int RESET_DURATION = 300;

    private final View headerContainer;
    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final View headerProgress;
    /** 头部拉到这个高度以上松手就刷新 */
    private final int headerHeight;

    private final View footer;
    private final View footerContent;
    private final TextView footerHint;
    private final View footerProgress;
    private final int footerPullDelta;

    private IXListViewListener listener;
    private boolean pullRefresh = true;
    private boolean pullLoad = true;
    private boolean autoLoad;
    private boolean refreshing;
    private boolean loading;
    private boolean footerAdded;
    private float lastY = -1;
    private ValueAnimator headerAnim;
    private ValueAnimator footerAnim;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.evtevia_xlistview_header, this, false);
        headerContainer = header.findViewById(R.id.xlistview_header_container);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerProgress = header.findViewById(R.id.xlistview_header_progress);
        headerHeight = headerContent.getLayoutParams().height;
        addHeaderView(header, null, false);

        footer = inflater.inflate(R.layout.evtevia_xlistview_footer, this, false);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
        footerProgress = footer.findViewById(R.id.xlistview_footer_progress);
        footerPullDelta = footerContent.getLayoutParams().height;
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        footer.setClickable(enable);
        if (enable && !loading) {
            footerHint.setText(R.string.evtevia_xlistview_footer_hint_normal);
        }
    }

    /** 滑到最后一行时自动加载更多 */
    public void setAutoLoadEnable(boolean enable) {
        autoLoad = enable;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(getContext().getString(R.string.evtevia_xlistview_header_last_time, time));
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(INVISIBLE);
            headerHint.setText(R.string.evtevia_xlistview_header_hint_normal);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerProgress.setVisibility(INVISIBLE);
            footerHint.setText(R.string.evtevia_xlistview_footer_hint_normal);
        }
    }

    private void startRefresh() {
        refreshing = true;
        headerProgress.setVisibility(VISIBLE);
        headerHint.setText(R.string.evtevia_xlistview_header_hint_loading);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoad || loading) {
            return;
        }
        loading = true;
        footerProgress.setVisibility(VISIBLE);
        footerHint.setText(R.string.evtevia_xlistview_header_hint_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int headerVisibleHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContainer.setLayoutParams(lp);
    }

    private int footerBottomMargin() {
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = Math.max(0, margin);
        footerContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        if (headerAnim != null) {
            headerAnim.cancel();
        }
        setHeaderVisibleHeight((int) (headerVisibleHeight() + delta));
        if (!refreshing) {
            headerHint.setText(headerVisibleHeight() > headerHeight
                    ? R.string.evtevia_xlistview_header_hint_ready : R.string.evtevia_xlistview_header_hint_normal);
        }
        setSelection(0);
    }

    private void updateFooterHeight(float delta) {
        setFooterBottomMargin((int) (footerBottomMargin() + delta));
        if (!loading) {
            footerHint.setText(footerBottomMargin() > footerPullDelta
                    ? R.string.evtevia_xlistview_footer_hint_ready : R.string.evtevia_xlistview_footer_hint_normal);
        }
    }

    /** 松手后头部缩回：刷新中停在 headerHeight，否则收起 */
    private void resetHeaderHeight() {
        int from = headerVisibleHeight();
        if (refreshing && from <= headerHeight) {
            return;
        }
        headerAnim = animate(from, refreshing ? headerHeight : 0, true);
    }

    private ValueAnimator animate(int from, int to, final boolean header) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(RESET_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (header) {
                    setHeaderVisibleHeight(value);
                } else {
                    setFooterBottomMargin(value);
                }
            }
        });
        anim.start();
        return anim;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefresh && getFirstVisiblePosition() == 0 && (headerVisibleHeight() > 0 || dy > 0)) {
                    updateHeaderHeight(dy / DRAG_RATE);
                } else if (pullLoad && getLastVisiblePosition() == getCount() - 1 && (footerBottomMargin() > 0 || dy < 0)) {
                    updateFooterHeight(-dy / DRAG_RATE);
                }
                break;
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && headerVisibleHeight() > 0) {
                    if (pullRefresh && !refreshing && headerVisibleHeight() > headerHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                } else if (footerBottomMargin() > 0) {
                    if (footerBottomMargin() > footerPullDelta) {
                        startLoadMore();
                    }
                    if (footerAnim != null) {
                        footerAnim.cancel();
                    }
                    footerAnim = animate(footerBottomMargin(), 0, false);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && autoLoad && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
