package com.evtevia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evtevia.R;
import com.evtevia.view.pulltoRefresh.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {

    private final List<String> calls = new ArrayList<>();
    private XListView list;

    private void listWithRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity, null);
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 600));
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(true);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, (fromY + toY) / 2, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, actions[i], 150, ys[Math.min(i, 2)], 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void clickFooter() {
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
    }

    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /** 交易记录：下拉过头部高度才刷新，stopRefresh 后头部收起；拉得不够不刷新 */
    @Test
    public void pullDownCallsOnRefreshOnce() {
        listWithRows();
        drag(10, 60);
        assertEquals(0, calls.size());

        drag(10, 300);
        assertEquals("[refresh]", calls.toString());
        assertEquals("正在加载...", text(R.id.xlistview_header_hint));
        drag(10, 300);
        assertEquals(1, calls.size());

        list.stopRefresh();
        list.setRefreshTime("05-01 12:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, list.findViewById(R.id.xlistview_header_container).getHeight());
        assertEquals("上次更新时间：05-01 12:00", text(R.id.xlistview_header_time));
    }

    /** 点"查看更多"加载一次，加载中再点不重复；stopLoadMore 后可再加载；关掉上拉加载后不再加载 */
    @Test
    public void footerCallsOnLoadMoreUntilDisabled() {
        listWithRows();
        clickFooter();
        clickFooter();
        assertEquals("[more]", calls.toString());

        list.stopLoadMore();
        assertEquals("查看更多", text(R.id.xlistview_footer_hint));
        clickFooter();
        assertEquals("[more, more]", calls.toString());

        list.stopLoadMore();
        list.setPullLoadEnable(false);
        clickFooter();
        assertEquals(2, calls.size());
    }
}
