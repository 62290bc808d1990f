package com.fenretix.sdk.wepay;

import static com.project.oula.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenretix.sdk.wepay.constant.Constants;
import com.fenretix.sdk.wepay.interfaces.OnlinePayConsumer;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.net.bean.Beans;
import com.fenretix.sdk.wepay.net.bean.Card;
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity;
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity;
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity;
import com.fenretix.sdk.wepay.ui.activity.SettingActivity;
import com.google.gson.Gson;
import com.welmebex.service.sdk.instance.ValueAddedServices;
import com.welmebex.service.sdk.ui.activity.ServicesWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules WalletPay's payment flow rests on, without a wallet server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WalletPayFlowTest {

    private Activity host;
    private WalletPay walletPay;
    private final List<List<String>> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        walletPay = WalletPay.getInstance();
        walletPay.init(host);
        walletPay.setWalletPayCallback((source, status, errorMessage) -> callbacks.add(Arrays.asList(source, status, errorMessage)));
    }

    @After
    public void tearDown() {
        walletPay.destroy();
        Constants.INSTANCE.setBaseUrl("http://127.0.0.1:18080/wallet/");
    }

    @Test
    public void passHandleOpensTheScreenOrDialogOfEachAuthType() throws Exception {
        String[][] screens = {
                {"FIRSTSET_PASSWORD", SetPwdActivity.class.getName()},
                {"ACCESS_CARDlIST", BankCardActivity.class.getName()},
                {"VERIFY_CERT", CertificateActivity.class.getName()},
                {"ACCESS_SAFETY", SettingActivity.class.getName()},
        };
        for (String[] screen : screens) {
            passHandle(screen[0]);
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(screen[0], screen[1], started.getComponent().getClassName());
        }
        passHandle("VALIDATE_PASSWORD");
        assertEquals("请输入支付密码", text(ShadowDialog.getLatestDialog(), R.id.tv_check_title));
        Constants.INSTANCE.setAmount("1");
        Constants.INSTANCE.setBalance("0");
        for (String pay : new String[]{"ONLINEPAY", "APP_PAY", "TRANSFER", "REDPACKET", "RECHARGE", "WITHHOLDING"}) {
            passHandle(pay);
            assertNotNull(pay, ShadowDialog.getLatestDialog().findViewById(R.id.amount));
        }
    }

    /** Amounts and the balance come in cents; the dialog shows yuan and picks the first usable card. */
    @Test
    public void payDialogShowsYuanAndTheFirstUsableCard() throws Exception {
        Constants.INSTANCE.setAmount("12345");
        Constants.INSTANCE.setBalance("10000");
        Card[] cards = new Gson().fromJson("[{\"id\":\"\",\"bankName\":\"余额\",\"bankCardType\":\"BALANCE\",\"usable\":false},"
                + "{\"id\":\"c1\",\"bankName\":\"工商银行\",\"bankCardType\":\"DEBIT_CARD\",\"bankCardNumberDesc\":\"6222 **** 1234\",\"usable\":true}]", Card[].class);
        setField("cardList", new ArrayList<>(Arrays.asList(cards)));
        passHandle("ONLINEPAY");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("¥  123.45", text(dialog, R.id.amount));
        assertEquals("工商银行储蓄卡(1234)", text(dialog, R.id.bank_num));
        assertEquals("余额 (剩余¥100.00)", cards[0].getBankName());
        assertEquals("c1", walletPay.getBindCardId());
    }

    /** Closing the pay dialog ends the business: the app hears FAIL with "code|message" and its screen closes. */
    @Test
    public void closingThePayDialogReportsTheCancelToTheApp() throws Exception {
        Constants.INSTANCE.setAmount("100");
        Constants.INSTANCE.setBalance("0");
        walletPay.setSource("ONLINEPAY");
        passHandle("ONLINEPAY");
        ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_close1).performClick();
        assertEquals(Arrays.asList(Arrays.asList("ONLINEPAY", "FAIL", "CANCEL|用户取消")), callbacks);
        assertTrue(host.isFinishing());
    }

    /** A payment whose request cannot reach the wallet server ends with FAIL to the app. */
    @Test
    public void paymentThatCannotReachTheServerFails() throws Exception {
        Constants.INSTANCE.setBaseUrl("http://127.0.0.1:1/wallet/");
        walletPay.init(host);
        Constants.INSTANCE.setAmount("100");
        Constants.INSTANCE.setBalance("0");
        passHandle("ONLINEPAY");
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String digit : "123456".split("")) {
            key(dialog.findViewById(R.id.layout_password_keyboard), digit).performClick();
        }
        for (int i = 0; i < 100 && callbacks.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(1, callbacks.size());
        assertEquals("ONLINEPAY", callbacks.get(0).get(0));
        assertEquals("FAIL", callbacks.get(0).get(1));
    }

    @Test
    public void evokeChecksItsParametersAndFirstAsksForTheCertificate() {
        assertThrows(IllegalArgumentException.class, () -> walletPay.evoke("m1", "w1", "t1", "NOT_A_BUSINESS"));
        assertThrows(ExceptionInInitializerError.class, () -> walletPay.evoke("", "w1", "t1", "ONLINEPAY"));
        assertThrows(ExceptionInInitializerError.class, () -> walletPay.evoke("m1", "w1", "", "ONLINEPAY"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        walletPay.evoke("m1", "w1", "t1", "ONLINEPAY");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CertificateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("VERIFY_CERT", started.getStringExtra("currentBusinessCode"));
        assertEquals("ONLINEPAY", started.getStringExtra("businessCode"));
    }

    /** Value-added services: once the certificate is in place the services page opens with the caller's ids. */
    @Test
    public void valueAddedServicesOpenAfterTheCertificateCheck() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Constants.INSTANCE.setKey("installed-private-key");
        ValueAddedServices.Companion.getInstance().evoke("m1", "w1", "t1", "SERVICE", host);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ServicesWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("t1", started.getStringExtra("token"));
        assertEquals("w1", started.getStringExtra("walletId"));
        assertEquals("m1", started.getStringExtra("merchantId"));
    }

    /** The online-pay answer, as the server sends it, becomes the status the app acts on. */
    @Test
    public void onlinePayResultBecomesTheAppStatus() {
        Gson gson = new Gson();
        OnlinePayConsumer consumer = new OnlinePayConsumer(walletPay, "ONLINEPAY", host);
        consumer.accept(gson.fromJson("{\"status\":\"SUCCESS\",\"onlinePayStatus\":\"PROCESS\"}", Beans.OlinePayResult.class));
        consumer.accept(gson.fromJson("{\"status\":\"SUCCESS\",\"onlinePayStatus\":\"SUCCESS\"}", Beans.OlinePayResult.class));
        consumer.accept(gson.fromJson("{\"status\":\"SUCCESS\",\"onlinePayStatus\":\"FAIL\",\"errorMessage\":\"E1|余额不足\"}", Beans.OlinePayResult.class));
        consumer.accept(gson.fromJson("{\"status\":\"FAIL\",\"code\":\"E9\",\"cause\":\"订单已关闭\"}", Beans.OlinePayResult.class));
        assertEquals(Arrays.asList(
                Arrays.asList("ONLINEPAY", "PROCESS", ""),
                Arrays.asList("ONLINEPAY", "SUCCESS", ""),
                Arrays.asList("ONLINEPAY", "FAIL", "E1|余额不足"),
                Arrays.asList("ONLINEPAY", "FAIL", "订单已关闭")), callbacks);

        // a wrong pay password asks to retry or recover it instead of ending the payment
        consumer.accept(gson.fromJson("{\"status\":\"FAIL\",\"code\":\"EJ0000302\",\"cause\":\"支付密码错误\"}", Beans.OlinePayResult.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("支付密码错误", text(dialog, R.id.webox_alert2_message));
        assertEquals("忘记密码", text(dialog, R.id.webox_alert2_confirm));
        assertEquals(4, callbacks.size());
    }

    private void passHandle(String type) throws Exception {
        Method m = WalletPay.class.getDeclaredMethod("passHandle", String.class, String.class, boolean.class, String.class,
                String.class, String.class, String.class, Beans.WalletSafety.class);
        m.setAccessible(true);
        m.invoke(walletPay, "token-1", type, true, "ONLINEPAY", "", "", "FORCE_PAY_PASSWORD", null);
    }

    private void setField(String name, Object value) throws Exception {
        Field f = WalletPay.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(walletPay, value);
    }

    /** The key with the given label on a keypad. */
    static Button key(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
