package com.evtevia.view.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesUtilsTest {

    /** Login stores token and merId; later screens read them; logout clears them. Absent keys read "" (callers call equals on them). */
    @Test
    public void loginValuesRoundTripAndClear() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("", PreferencesUtils.getString(ctx, PreferencesUtils.TOKEN));
        assertEquals("1", PreferencesUtils.getString(ctx, PreferencesUtils.HIDE, "1"));

        PreferencesUtils.putString(ctx, PreferencesUtils.TOKEN, "tk-42");
        PreferencesUtils.putString(ctx, PreferencesUtils.MERID, "M0001");
        assertEquals("tk-42", PreferencesUtils.getString(ctx, PreferencesUtils.TOKEN));
        assertEquals("M0001", PreferencesUtils.getString(ctx, PreferencesUtils.MERID, "0"));

        PreferencesUtils.clear(ctx);
        assertEquals("", PreferencesUtils.getString(ctx, PreferencesUtils.TOKEN));
        assertEquals("", PreferencesUtils.getString(ctx, PreferencesUtils.MERID));
    }
}
