package com.project.oula.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.project.oula.Drive;
import com.project.oula.R;
import com.project.oula.activity.home.card.CardListActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.AddPayPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.OulaServer;
import server.Store;

/** The "me" tab's identity jobs: pay password, real-name check, face, avatar (J18, J19, J21, J22, J23). */
@RunWith(RobolectricTestRunner.class)
public class SelfCenterJobsTest {

    @Before
    public void setUp() throws Exception {
        OulaServer.start();
        Drive.grantPermissions();
    }

    /** A user the server knows; auth: real-name status; with a settlement card and a credit card when carded. */
    private static String user(String auth, boolean carded) {
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        synchronized (Store.get()) {
            Store.User u = Store.get().byPhone(phone);
            u.authStatus = auth;
            if (carded) {
                u.cards.add(card("6222020000000001", "102", "中国工商银行", "J", true));
                u.cards.add(card("6225800000000002", "308", "招商银行", "X", false));
            }
        }
        return phone;
    }

    private static Store.Card card(String no, String bankId, String bank, String type, boolean settlement) {
        Store.Card c = new Store.Card();
        c.cardId = Store.get().next();
        c.cardNo = no;
        c.bankId = bankId;
        c.bankName = bank;
        c.cardType = type;
        c.phone = "13800000000";
        c.settlement = settlement;
        return c;
    }

    /** Logs in and opens the "me" tab through its tab button. */
    private static SelfCenterActivity me(String phone) throws InterruptedException {
        return (SelfCenterActivity) Drive.tab(Drive.logIn(phone, "abc13579"), R.id.line_bottom4);
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.txt_title)).getText().toString();
    }

    private static int cards(String phone) {
        synchronized (Store.get()) {
            return Store.get().byPhone(phone).cards.size();
        }
    }

    /** Swipes the credit card row open, taps its delete button and enters the pay password on the keypad. */
    private static void deleteCreditCard(final CardListActivity list, String payPwd) throws InterruptedException {
        final ListView view = (ListView) list.findViewById(R.id.list_msg);
        Drive.await(() -> view.getAdapter() != null && view.getAdapter().getCount() == 2);
        Drive.await(() -> view.getChildCount() == 2);
        View row = view.getChildAt(1);
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.line0, R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line6, R.id.line7, R.id.line8, R.id.line9};
        for (char c : payPwd.toCharArray()) {
            keypad.findViewById(keys[c - '0']).performClick();
        }
    }

    /** J18: the pay-password gate leads to setting it; the confirmation must match; then it pays for a card removal. */
    @Test
    public void setThePayPassword() throws Exception {
        String phone = user("1", true);
        SelfCenterActivity me = me(phone);
        Drive.click(me, R.id.lin_jsk);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("您未设置支付密码", title(gate));
        gate.findViewById(R.id.bt_bind).performClick();
        AddPayPwdActivity add = Drive.next(me, AddPayPwdActivity.class);
        Drive.type(add, R.id.ac_add_paypwd, "135790");
        Drive.type(add, R.id.ac_add_ensurepaypwd, "135791");
        Drive.click(add, R.id.bt_submitadd);
        assertEquals("两次密码不一致,请重新输入", Drive.toast());
        Drive.type(add, R.id.ac_add_ensurepaypwd, "135790");
        Drive.click(add, R.id.bt_submitadd);
        assertEquals("设置支付密码成功", Drive.toast());
        assertTrue(add.isFinishing());

        Drive.click(me, R.id.lin_jsk);
        CardListActivity list = Drive.next(me, CardListActivity.class);
        deleteCreditCard(list, "135790");
        assertEquals("删除成功", Drive.toast());
        assertEquals(1, cards(phone));
    }
}
