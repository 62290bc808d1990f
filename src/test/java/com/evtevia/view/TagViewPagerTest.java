package com.evtevia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.autoscroll.TagViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagViewPagerTest {

    /** CarouselActivity：四页图片轮播，指示点跟着走，每 4 秒翻一页，最后一页后回到第一页 */
    @Test
    public void showsItsPagesAndMovesOnByItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TagViewPager pager = new TagViewPager(activity, null);
        activity.setContentView(pager, new ViewGroup.LayoutParams(300, 300));
        pager.init(android.R.drawable.star_on, android.R.drawable.star_off, 10, 5, 2, 20);
        pager.setAutoNext(true, 4000);
        pager.setOnGetView(new TagViewPager.OnGetView() {
            @Override
            public View getView(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                container.addView(page);
                return page;
            }
        });
        pager.setAdapter(4);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, pager.getPosition());
        assertNotNull(findText(pager, "page 0"));
        assertFocusedDot(pager, 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, pager.getPosition());
        assertNotNull(findText(pager, "page 2"));
        assertFocusedDot(pager, 1);

        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        }
        assertEquals(0, pager.getPosition());
        assertFocusedDot(pager, 0);
    }

    private static View findText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void assertFocusedDot(TagViewPager pager, int position) {
        LinearLayout dots = (LinearLayout) pager.getChildAt(1);
        assertEquals(4, dots.getChildCount());
        for (int i = 0; i < 4; i++) {
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == position ? android.R.drawable.star_on : android.R.drawable.star_off, res);
        }
    }
}
