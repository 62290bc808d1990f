package com.evtevia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evtevia.view.swipemenulistview.SwipeMenu;
import com.evtevia.view.swipemenulistview.SwipeMenuCreator;
import com.evtevia.view.swipemenulistview.SwipeMenuItem;
import com.evtevia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest {

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 银行卡列表：把第 2 张卡向左滑出"删除"，点它回调 (行号 1, 菜单, 第 0 项)，菜单随即收起 */
    @Test
    public void swipedRowMenuClickReachesListenerWithPositionAndIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity, null);
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 400));
        final List<String> calls = new ArrayList<>();
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                item.setTitle("删除");
                item.setWidth(90);
                item.setTitleColor(Color.WHITE);
                menu.addMenuItem(item);
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                calls.add("menu " + position + " " + index);
            }
        });
        list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                calls.add("start " + position);
            }

            @Override
            public void onSwipeEnd(int position) {
                calls.add("end " + position);
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"卡 0", "卡 1", "卡 2"}));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;

        touch(list, MotionEvent.ACTION_DOWN, 250, y);
        touch(list, MotionEvent.ACTION_MOVE, 200, y);
        touch(list, MotionEvent.ACTION_MOVE, 120, y);
        touch(list, MotionEvent.ACTION_UP, 120, y);
        assertEquals(-90f, row.getChildAt(0).getTranslationX(), 0.01);
        assertEquals("[start 1, end 1]", calls.toString());

        touch(list, MotionEvent.ACTION_DOWN, 260, y);
        touch(list, MotionEvent.ACTION_UP, 260, y);
        assertEquals("[start 1, end 1, menu 1 0]", calls.toString());
        assertEquals(0f, row.getChildAt(0).getTranslationX(), 0.01);
    }
}
