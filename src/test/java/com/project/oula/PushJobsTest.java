package com.project.oula;

import static com.project.oula.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.service.JPushMessageReceiver;

import com.iflytek.cloud.SpeechSynthesizer;
import com.project.oula.activity.home.FuzhuActivityTwo;
import com.project.oula.activity.home.card.CardJobsTest;
import com.project.oula.activity.home.sk.SK_Setting_AmtActivity_new;
import com.project.oula.activity.home.sk.Sk_CodeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends JobTestBase {

    /** The push service delivers a message (kind: JPushMessageReceiver.KIND_...) to the app. */
    public static void push(String kind, String title, String message) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(JPushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(JPushMessageReceiver.EXTRA_TITLE, title)
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message));
        ShadowLooper.idleMainLooper();
    }

    /** The push service delivers a custom message (the JSON the app reads by its type). */
    public static void push(String message) {
        push(JPushMessageReceiver.KIND_MESSAGE, null, message);
    }

    /** Notifications become the notice or the red-packet dialog; collection pushes (type 333) fill the live list of the collection code. */
    @Test
    public void pushNotifications() throws Exception {
        String phone = CardJobsTest.verifiedUser();
        CardJobsTest.card(phone, "6222020000000000011", true);
        MainActivity main = CardJobsTest.logIn(phone);
        FuzhuActivityTwo home = (FuzhuActivityTwo) Drive.tab(main, R.id.line_bottom2);
        push(JPushMessageReceiver.KIND_NOTIFICATION_ARRIVED, "系统公告", "今晚 23:00 至 24:00 系统维护");
        Dialog notice = CardJobsTest.shown("今晚 23:00 至 24:00 系统维护");
        assertEquals("系统公告", text(notice, R.id.title));
        notice.findViewById(R.id.cancel).performClick();
        assertFalse(notice.isShowing());
        push(JPushMessageReceiver.KIND_NOTIFICATION_ARRIVED, "邀请好友成功", "恭喜您获得5元红包");
        CardJobsTest.shown("恭喜您\n获得5元红包\n");

        Drive.settle();
        CardJobsTest.backTo(main);
        Drive.click(home, R.id.sy_mLine_sk);
        SK_Setting_AmtActivity_new amount = Drive.next(home, SK_Setting_AmtActivity_new.class);
        Drive.click(amount, R.id.mText_remarks);
        Sk_CodeActivity code = Drive.next(amount, Sk_CodeActivity.class);
        push(JPushMessageReceiver.KIND_MESSAGE, null, "{\"type\":\"333\",\"moneyId\":\"1\",\"moneyType\":\"2\",\"name\":\"李四\",\"iconPath\":\"\",\"money\":\"50.00\"}");
        push(JPushMessageReceiver.KIND_MESSAGE, null, "{\"type\":\"333\",\"moneyId\":\"2\",\"moneyType\":\"2\",\"name\":\"王五\",\"iconPath\":\"\",\"money\":\"20.00\"}");
        push(JPushMessageReceiver.KIND_MESSAGE, null, "{\"type\":\"333\",\"moneyId\":\"1\",\"moneyType\":\"1\",\"name\":\"李四\",\"iconPath\":\"\",\"money\":\"50.00\"}");
        push(JPushMessageReceiver.KIND_MESSAGE, null, "{\"type\":\"111\",\"respCode\":\"00\",\"merName\":\"M\",\"txnAmt\":\"12.00\"}");   // a payment-code result: no row of the live list
        ListView live = code.findViewById(R.id.mListView_sk_code);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < live.getAdapter().getCount(); i++) {
            TextView money = live.getAdapter().getView(i, null, live).findViewById(R.id.mText_sk_money);
            rows.add(money.getText().toString());
        }
        assertEquals("[支付中..., ¥ 50.00]", rows.toString());
    }

    /** "您已成功收款" is spoken by the TTS engine (voice setting 3) or rung with R.raw.money (voice setting 2). */
    @Test
    public void voiceBroadcast() throws Exception {
        String phone = CardJobsTest.verifiedUser();
        synchronized (Store.get()) {
            Store.get().byPhone(phone).speechType = "3";
        }
        MainActivity main = CardJobsTest.logIn(phone);
        Drive.tab(main, R.id.line_bottom2);
        Drive.settle();
        push(JPushMessageReceiver.KIND_NOTIFICATION_ARRIVED, "您已成功收款50.00元", "您已成功收款50.00元");
        assertEquals("您已成功收款50.00元", SpeechSynthesizer.getLastText());

        synchronized (Store.get()) {
            Store.get().byPhone(phone).speechType = "2";
        }
        CardJobsTest.backTo(main);
        Drive.settle();
        // the phone: its alarm volume is up and it can play the app's sound file
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource money = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.money));
        ShadowMediaPlayer.addMediaInfo(money, new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        push(JPushMessageReceiver.KIND_NOTIFICATION_ARRIVED, "您已成功收款", "您已成功收款20.00元");
        assertEquals(money, players.get(0).getDataSource());
        assertTrue(players.get(0).isReallyPlaying());
    }
}
