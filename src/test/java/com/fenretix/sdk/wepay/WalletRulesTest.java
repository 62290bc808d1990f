package com.fenretix.sdk.wepay;

import static com.fenretix.sdk.wepay.WalletJobsTest.dialogWith;
import static com.fenretix.sdk.wepay.WalletJobsTest.keys;
import static com.project.oula.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.fenretix.sdk.wepay.constant.Constants;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity;
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity;
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity;
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardActivity;
import com.project.oula.Drive;
import com.project.oula.JobTestBase;
import com.project.oula.MainActivity;
import com.project.oula.activity.home.sk.SK_PaymentAmtActivity;
import com.project.oula.activity.sk.yl.YlOnlineCodeActivityBank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.KeyStore;

import server.Store;
import server.WalletApi;

/** The rules the wallet jobs rest on: the wallet password, amounts in cents, the device's certificate, the wallet route. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest extends JobTestBase {

    @Before
    public void setUp() throws Exception {
        WalletPay.getInstance().destroy();   // 上一个测试的付款页没有走到 onDestroy
        Constants.INSTANCE.setKey("");   // 新设备：还没有读过证书
    }

    /** The wallet's own password: none set yet, a wrong one (retry or recover it), the right one (go on to the new one). */
    @Test
    public void theWalletChecksItsPassword() throws Exception {
        String phone = Drive.newPhone();
        Store.User user = WalletJobsTest.walletUser(phone, "0.00");
        Constants.INSTANCE.setWalletId("W" + user.merId);
        CheckPwdActivity check = Robolectric.buildActivity(CheckPwdActivity.class, new Intent().putExtra("sourceType", 2)).setup().get();
        View input = check.findViewById(R.id.webox_checkPwd_pwd_input);
        keys(input, "135790");   // 应用的支付密码不是钱包的
        Dialog none = dialogWith(R.id.webox_alert2_message, null);
        assertEquals("请先设置支付密码", text(none, R.id.webox_alert2_message));
        assertEquals(View.GONE, none.findViewById(R.id.webox_alert2_cancel).getVisibility());
        none.findViewById(R.id.webox_alert2_confirm).performClick();

        WalletJobsTest.walletWithPassword(user);
        keys(input, "246801");
        Dialog wrong = dialogWith(R.id.webox_alert2_message, none);
        assertEquals("支付密码错误，请重试", text(wrong, R.id.webox_alert2_message));
        assertEquals("重试", text(wrong, R.id.webox_alert2_cancel));
        wrong.findViewById(R.id.webox_alert2_cancel).performClick();

        keys(input, "246810");
        SetPwdActivity next = Drive.next(check, SetPwdActivity.class);
        assertEquals("update", next.getIntent().getStringExtra("source"));
        assertEquals("246810", next.getIntent().getStringExtra("originalPayPassWord"));
    }

    /** Amounts and the balance travel in cents and show in yuan; past 1000 yuan paid through the wallet it asks for the ID card. */
    @Test
    public void amountsTravelInCentsAndLargePaymentsNeedTheIdCard() throws Exception {
        String phone = Drive.newPhone();
        Store.User user = WalletJobsTest.walletUser(phone, "12.34");
        WalletJobsTest.walletWithPassword(user);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WalletPay wallet = WalletPay.getInstance();
        wallet.init(host);
        Constants.INSTANCE.setWalletId("W" + user.merId);
        // 金额、默认的付款方式（余额够付时是余额，否则第一张银行卡）
        String[][] shown = {{"0.10", "¥  0.10", "余额 (剩余¥12.34)"}, {"12.34", "¥  12.34", "余额 (剩余¥12.34)"},
                {"1000.00", "¥  1000.00", "中国工商银行储蓄卡(3445)"}};
        Dialog before = null;
        for (String[] amount : shown) {
            wallet.validateAndQueryInfo(order(user, amount[0]), "ONLINEPAY", "");
            Dialog dialog = dialogWith(R.id.amount, before);
            assertEquals(amount[1], text(dialog, R.id.amount));
            assertEquals(amount[2], text(dialog, R.id.bank_num));
            before = dialog;
        }
        wallet.validateAndQueryInfo(order(user, "1000.01"), "ONLINEPAY", "");
        Drive.next(host, UploadIdCardActivity.class);
    }

    /**
     * The certificate the wallet issues opens with this device's password (md5 of the salt and ANDROID_ID): the SDK reads
     * its key and goes on; with another device's password the same file does not open.
     */
    @Test
    public void theCertificateOpensOnlyWithTheDevicesPassword() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "8f2c1e0d7b6a5940");
        String phone = Drive.newPhone();
        WalletJobsTest.walletUser(phone, "0.00");
        MainActivity main = Drive.logIn(phone, "abc13579");
        WalletJobsTest.evoke(main, "AUTO_CHECK_CER");   // 按钱包令牌自动颁发证书，装好后先设支付密码
        Drive.next(main, SetPwdActivity.class);
        assertNotEquals("", Constants.INSTANCE.getKey());
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] other = Store.md5("5upay-webox-wallet_" + "0000000000000000").toCharArray();
        assertThrows(IOException.class, () -> store.load(new FileInputStream(Constants.INSTANCE.getStorePath()), other));
    }

    /** The app takes the wallet route only when the balance covers the amount; leaving the wallet cancels the collection. */
    @Test
    public void theWalletRouteNeedsTheBalanceAndLeavingItCancels() throws Exception {
        String phone = Drive.newPhone();
        Store.User user = WalletJobsTest.walletUser(phone, "30.00");
        SK_PaymentAmtActivity screen = WalletJobsTest.paymentScreen(WalletJobsTest.home(phone));
        WalletJobsTest.pay(screen, "40.00");
        Drive.next(screen, YlOnlineCodeActivityBank.class);

        WalletJobsTest.pay(screen, "20.00");
        ShadowToast.reset();
        Drive.next(screen, CertificateActivity.class).onBackPressed();
        assertEquals("支付失败", Drive.toast());
        Drive.await(screen::isFinishing);
        synchronized (Store.get()) {
            for (Store.SkCode code : Store.get().codes.values()) {
                if (code.payee.equals(user.merId) && code.money != null) assertEquals("CANCELLED", code.status);
            }
        }
    }

    /** A collection of the payee's own, with its wallet order (what sxyPreOrder makes): the payment token. */
    private static String order(Store.User user, String money) {
        synchronized (Store.get()) {
            Store.SkCode code = new Store.SkCode();
            code.code = "SK" + Store.get().next();
            code.payee = user.merId;
            code.payer = user.merId;
            code.money = new BigDecimal(money);
            code.status = "SET";
            Store.get().codes.put(code.code, code);
            Store.WalletOrder order = new Store.WalletOrder();
            order.paymentToken = Store.get().newToken();
            order.orderNumber = "SXY" + Store.get().next();
            order.code = code.code;
            order.payer = user.merId;
            Store.get().walletOrders.put(order.paymentToken, order);
            WalletApi.of(user).identityChecked = true;
            Constants.INSTANCE.setToken(order.paymentToken);
            return order.paymentToken;
        }
    }
}
