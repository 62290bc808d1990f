package com.project.oula.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.Drive;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.OulaServer;

/** The home dashboard, receiving a payment by QR code, and paying a code by scanning it (J6-J11, J40). */
@RunWith(RobolectricTestRunner.class)
public class PayingJobsTest {

    @Before
    public void setUp() throws Exception {
        OulaServer.start();
        Drive.grantPermissions();
    }

    /** J6: the home tab shows the banner, the notices and the feature grid; collecting waits for real-name. */
    @Test
    public void homeDashboard() throws Exception {
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        MainActivity main = Drive.logIn(phone, "abc13579");
        Drive.tab(main, R.id.line_bottom2);
        Drive.await(() -> PreferencesUtils.getString(main, PreferencesUtils.ISAPPTYPE).equals("0"));
        Drive.tab(main, R.id.line_bottom4);
        final Activity home = Drive.tab(main, R.id.line_bottom2);
        final GridView grid = home.findViewById(R.id.GridView);
        Drive.await(() -> grid.getAdapter().getCount() == 2 && text(home, R.id.tv_notice).contains("绑定结算卡后即可提现"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.sy_mLine_sk).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mLin_hide1).getVisibility());

        Drive.click(home, R.id.tv_notice);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("收款到账实时通知，请留意消息中心"));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.mLin).performClick();
        Intent web = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(XYKtActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("分享有礼", web.getStringExtra("text"));

        Drive.click(home, R.id.sy_mLine_sk);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("您未实名认证，请先认证！"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a dialog shows, one a line. */
    static String texts(Dialog dialog) {
        StringBuilder b = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(View view, StringBuilder b) {
        if (view instanceof TextView) {
            b.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }
}
