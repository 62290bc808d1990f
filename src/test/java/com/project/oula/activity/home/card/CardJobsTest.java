package com.project.oula.activity.home.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.project.oula.Drive;
import com.project.oula.JobTestBase;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.selfcenter.SelfCenterActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CardJobsTest extends JobTestBase {

    /** A user who passed the real-name check and the face check and set the pay password 123456. */
    public static String verifiedUser() {
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        synchronized (Store.get()) {
            Store.User u = Store.get().byPhone(phone);
            u.authStatus = "1";
            u.realName = "张三";
            u.liveTest = "1";
            u.payPwd = Store.md5("123456");
        }
        return phone;
    }

    /** A card the user bound earlier. */
    public static void card(String phone, String cardNo, boolean settlement) {
        synchronized (Store.get()) {
            Store.get().addCard(Store.get().byPhone(phone), cardNo, phone).settlement = settlement;
        }
    }

    /** Logs in from the login screen; the toasts of the login are read and gone. */
    public static MainActivity logIn(String phone) throws InterruptedException {
        MainActivity main = Drive.logIn(phone, "abc13579");
        ShadowToast.reset();
        return main;
    }

    /** The user goes back to a screen that was under others: it pauses and resumes. */
    public static void backTo(Activity activity) {
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
        ShadowLooper.idleMainLooper();
    }

    /** Asks the screen for the SMS code and reads it on the phone once the screen has the server's answer (its countdown runs). */
    static String smsCode(Activity screen, String phone) throws InterruptedException {
        final TextView button = screen.findViewById(R.id.bt_sendyzm);
        button.performClick();
        Drive.await(() -> button.getText().toString().startsWith("倒计时"));
        return Drive.sms(phone);
    }

    /** Types the digits on the pay-password keypad of the dialog shown last. */
    public static void payPassword(String digits) {
        Dialog keypad = shown("请输入支付密码");
        int[] keys = {R.id.line0, R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line6, R.id.line7, R.id.line8, R.id.line9};
        for (char c : digits.toCharArray()) {
            keypad.findViewById(keys[c - '0']).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The rows of the card list as the screen shows them: bank, kind, number, ✓ for the settlement card. */
    static List<String> rows(CardListActivity screen) {
        ListView list = screen.findViewById(R.id.list_msg);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.mText_card_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.mText_card_type)).getText() + " "
                    + ((TextView) row.findViewById(R.id.mText_card_number)).getText().toString().replace(" ", "")
                    + (row.findViewById(R.id.ivvs).getVisibility() == View.VISIBLE ? " ✓" : ""));
        }
        return rows;
    }

    /** Swipes the row to the left and taps the "删除" it uncovers. */
    static void swipeDelete(CardListActivity screen, int position) {
        ListView list = screen.findViewById(R.id.list_msg);
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 60, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 200, y);
        touch(list, MotionEvent.ACTION_UP, right - 200, y);
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
    }

    /** The dialog on screen that shows this text (the signature warning stays behind every screen). */
    public static Dialog shown(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && shows(dialogs.get(i).getWindow().getDecorView(), text)) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Bind the settlement card from the "me" tab, add a second card, make it the settlement card, delete the first. */
    @Test
    public void manageBankCards() throws Exception {
        final String phone = verifiedUser();
        MainActivity main = logIn(phone);
        SelfCenterActivity me = (SelfCenterActivity) Drive.tab(main, R.id.line_bottom4);
        Drive.settle();
        Drive.click(me, R.id.lin_jsk);
        shown("您未绑定结算储蓄卡").findViewById(R.id.bt_bind).performClick();
        AddJskStep1Activity step1 = Drive.next(me, AddJskStep1Activity.class);
        Drive.type(step1, R.id.ac_add_address_et_cardno, "6222020000000000011");
        Drive.type(step1, R.id.ac_add_address_et_reverphone, phone);
        Drive.click(step1, R.id.btaddcards);
        AddJskStep2Activity step2 = Drive.next(step1, AddJskStep2Activity.class);
        Drive.type(step2, R.id.et_yzm, smsCode(step2, phone));
        Drive.click(step2, R.id.btaddcards);
        assertEquals("添加银行卡成功", Drive.toast());

        backTo(main);
        Drive.settle();
        Drive.click(me, R.id.lin_jsk);
        CardListActivity cards = Drive.next(me, CardListActivity.class);
        Drive.await(() -> rows(cards).size() == 1);
        Drive.click(cards, R.id.rel_addcard);
        Addcard_tow_Activity add = Drive.next(cards, Addcard_tow_Activity.class);
        Drive.click(add, R.id.btaddcards);
        assertEquals("请输入卡号 ", Drive.toast());
        Drive.type(add, R.id.ac_add_address_et_cardno, "9999990000000000000");
        Drive.type(add, R.id.ac_add_address_et_reverphone, phone);
        Drive.click(add, R.id.btaddcards);
        assertEquals("暂不支持该银行卡", Drive.toast());
        Drive.type(add, R.id.ac_add_address_et_cardno, "6217000000000000022");
        Drive.type(add, R.id.ac_add_address_et_reverphone, phone);
        Drive.click(add, R.id.btaddcards);
        Addcard_two_EnsureActivity ensure = Drive.next(add, Addcard_two_EnsureActivity.class);
        Drive.type(ensure, R.id.et_yzm, smsCode(ensure, phone));
        Drive.click(ensure, R.id.tv_ylpay_ensure);
        assertEquals("添加完成", Drive.toast());

        backTo(cards);
        Drive.await(() -> rows(cards).size() == 2);
        assertEquals("[中国工商银行 储蓄卡 6222******0011 ✓, 中国建设银行 储蓄卡 6217******0022]", rows(cards).toString());
        ListView list = cards.findViewById(R.id.list_msg);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("替换成功", Drive.toast());
        Drive.await(() -> rows(cards).get(1).endsWith("✓"));
        swipeDelete(cards, 0);
        payPassword("123456");
        assertEquals("删除成功", Drive.toast());
        Drive.await(() -> rows(cards).size() == 1);
        assertEquals("[中国建设银行 储蓄卡 6217******0022 ✓]", rows(cards).toString());
    }

    /** The settlement card can't be deleted, only a debit card becomes the settlement card, a wrong pay password or SMS code changes nothing. */
    @Test
    public void cardRules() throws Exception {
        final String phone = verifiedUser();
        card(phone, "6222020000000000011", true);
        card(phone, "6221550000000000022", false);
        SelfCenterActivity me = (SelfCenterActivity) Drive.tab(logIn(phone), R.id.line_bottom4);
        Drive.click(me, R.id.lin_jsk);
        final CardListActivity cards = Drive.next(me, CardListActivity.class);
        Drive.await(() -> rows(cards).size() == 2);
        swipeDelete(cards, 0);
        shown("结算卡不可删除").findViewById(R.id.determine).performClick();
        ListView list = cards.findViewById(R.id.list_msg);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("只有储蓄卡才能设置成结算卡，请重新选择！", Drive.toast());
        swipeDelete(cards, 1);
        payPassword("111111");
        assertEquals("支付密码错误", Drive.toast());

        Drive.click(cards, R.id.rel_addcard);
        Addcard_tow_Activity add = Drive.next(cards, Addcard_tow_Activity.class);
        Drive.type(add, R.id.ac_add_address_et_cardno, "6228480000000000033");
        Drive.type(add, R.id.ac_add_address_et_reverphone, phone);
        Drive.click(add, R.id.btaddcards);
        Addcard_two_EnsureActivity ensure = Drive.next(add, Addcard_two_EnsureActivity.class);
        String code = smsCode(ensure, phone);
        Drive.type(ensure, R.id.et_yzm, code.equals("000000") ? "111111" : "000000");
        Drive.click(ensure, R.id.tv_ylpay_ensure);
        assertEquals("验证码错误", Drive.toast());
        backTo(cards);
        Drive.await(() -> !rows(cards).isEmpty());
        assertEquals("[中国工商银行 储蓄卡 6222******0011 ✓, 中国工商银行 信用卡 6221******0022]", rows(cards).toString());
    }
}
