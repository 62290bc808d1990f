package com.evtevia.view.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsCountDownHandlerTest {

    /** The resend button counts 60..1 once a second, then is released; stop() cancels the count. */
    @Test
    public void countsDownOncePerSecondThenReleases() {
        final List<Integer> ticks = new ArrayList<>();
        final int[] timeUp = {0};
        SmsCountDownHandler handler = new SmsCountDownHandler(Looper.getMainLooper());
        handler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onCountDown(int time) {
                ticks.add(time);
            }

            @Override
            public void onTimeUp() {
                timeUp[0]++;
            }
        });
        handler.start();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(31, ticks.size());
        assertEquals(0, timeUp[0]);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(60, ticks.size());
        assertEquals(Integer.valueOf(60), ticks.get(0));
        assertEquals(Integer.valueOf(1), ticks.get(59));
        assertEquals(1, timeUp[0]);

        handler.start();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        handler.stop();
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertEquals(66, ticks.size());
        assertEquals(1, timeUp[0]);
    }
}
