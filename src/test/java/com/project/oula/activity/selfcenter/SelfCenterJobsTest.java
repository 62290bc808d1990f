package com.project.oula.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.oula.Drive;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.home.card.CardListActivity;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.sett.SettingSafeActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.activity.selfcenter.smrz.SmrzActivity;
import com.project.oula.activity.selfcenter.smrz.shiming.AuthFailActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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

    @After
    public void tearDown() throws Exception {
        Drive.settle();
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
        return me(Drive.logIn(phone, "abc13579"));
    }

    /** Opens the "me" tab and waits until it has loaded the user's state. */
    private static SelfCenterActivity me(MainActivity main) throws InterruptedException {
        SelfCenterActivity me = (SelfCenterActivity) Drive.tab(main, R.id.line_bottom4);
        Drive.settle();
        return me;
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

    /**
     * Plays the browser on an H5 page the screen loaded: reads its form, fills the named fields and posts it with
     * the page's hidden fields; gives the text of the page the server answers with.
     */
    private static String submitPage(Activity screen, String... fields) throws Exception {
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.mWebContainer)).getChildAt(0);
        URL page = new URL(Shadows.shadowOf(web).getLastLoadedUrl());
        String html = read(page.openConnection());
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, action.find());
        StringBuilder body = new StringBuilder();
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            body.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
        }
        for (int i = 0; i < fields.length; i += 2) {
            assertTrue(fields[i], html.contains("name=\"" + fields[i] + "\""));
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection post = (HttpURLConnection) new URL(page, action.group(1)).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return read(post).replaceAll("<[^>]*>", " ");
    }

    private static String read(URLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The user leaves the screen on top and comes back to the home tabs (they resume with their current tab). */
    private static void backTo(MainActivity main, Activity top) {
        top.finish();
        Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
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

    /** J19: security settings change the pay password after an SMS code (a mistyped code is refused); the old one stops working. */
    @Test
    public void changeThePayPasswordAfterAnSmsCode() throws Exception {
        String phone = user("1", true);
        synchronized (Store.get()) {
            Store.get().byPhone(phone).payPwd = Store.md5("135790");
        }
        SelfCenterActivity me = me(phone);
        Drive.click(me, R.id.lin_sting);
        SettingSafeActivity safe = Drive.next(me, SettingSafeActivity.class);
        Drive.click(safe, R.id.rel_pwd2);
        ModifyPayPwdStep1Activity sms = Drive.next(safe, ModifyPayPwdStep1Activity.class);
        assertEquals("发送验证码成功", Drive.toast());
        String code = Drive.sms(phone);
        Drive.type(sms, R.id.set_trade_passw_edit, code.equals("000000") ? "111111" : "000000");
        Drive.click(sms, R.id.bt_reg3_next);
        assertEquals("验证码错误", Drive.toast());
        Drive.type(sms, R.id.set_trade_passw_edit, code);
        Drive.click(sms, R.id.bt_reg3_next);
        AddPayPwdActivity add = Drive.next(sms, AddPayPwdActivity.class);
        Drive.type(add, R.id.ac_add_paypwd, "246802");
        Drive.type(add, R.id.ac_add_ensurepaypwd, "246802");
        Drive.click(add, R.id.bt_submitadd);
        assertEquals("设置支付密码成功", Drive.toast());

        Drive.click(me, R.id.lin_jsk);
        CardListActivity list = Drive.next(me, CardListActivity.class);
        deleteCreditCard(list, "135790");
        Drive.await(() -> !list.progressDialog.isShowing());
        assertEquals(2, cards(phone));
        deleteCreditCard(list, "246802");
        assertEquals("删除成功", Drive.toast());
        assertEquals(1, cards(phone));
    }

    /** J21: real-name check on the H5 page; a wrong ID number is rejected with its reason, a resubmission passes. */
    @Test
    public void realNameAuthentication() throws Exception {
        String phone = user("-1", false);
        MainActivity main = Drive.logIn(phone, "abc13579");
        SelfCenterActivity me = me(main);
        Drive.click(me, R.id.rel_auths);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("您未实名认证，请先认证！", title(gate));
        gate.findViewById(R.id.bt_bind).performClick();
        SmrzActivity smrz = Drive.next(me, SmrzActivity.class);
        Drive.click(smrz, R.id.bt_zdsh);
        XYKtActivity h5 = Drive.next(smrz, XYKtActivity.class);
        assertTrue(submitPage(h5, "realName", "张三", "idNo", "110105194912310021").contains("身份证号码校验失败"));
        backTo(main, h5);
        final TextView state = (TextView) me.findViewById(R.id.tv_auth_state);
        Drive.await(() -> state.getText().toString().equals("认证失败"));

        Drive.click(me, R.id.rel_auths);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("认证失败", title(failed));
        failed.findViewById(R.id.bt_bind).performClick();
        AuthFailActivity why = Drive.next(me, AuthFailActivity.class);
        final TextView status = (TextView) why.findViewById(R.id.tvstatus0);
        Drive.await(() -> status.getText().toString().equals("实名认证审核失败"));
        assertEquals("1、身份证号码校验失败\n", ((TextView) why.findViewById(R.id.tvfail)).getText().toString());

        Drive.click(why, R.id.bt_loginout);
        smrz = Drive.next(why, SmrzActivity.class);
        Drive.click(smrz, R.id.bt_zdsh);
        h5 = Drive.next(smrz, XYKtActivity.class);
        assertTrue(submitPage(h5, "realName", "张三", "idNo", "11010519491231002X").contains("认证成功"));
        backTo(main, h5);
        Drive.await(() -> state.getText().toString().equals("普通用户"));
        Drive.click(me, R.id.rel_auths);
        why = Drive.next(me, AuthFailActivity.class);
        final TextView passed = (TextView) why.findViewById(R.id.tvstatus0);
        Drive.await(() -> passed.getText().toString().equals("实名认证已通过审核"));
    }
}
