package com.fenretix.sdk.wepay;

import static com.fenretix.sdk.wepay.WalletJobsTest.dialogWith;
import static com.fenretix.sdk.wepay.WalletJobsTest.keys;
import static com.project.oula.Drive.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.fenretix.sdk.wepay.constant.Constants;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.project.oula.Drive;
import com.project.oula.JobTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/**
 * The wallet's other businesses as a caller drives them: its backend creates the order at the wallet server
 * (WalletCaller.createOrder, the shop as merchant), it evokes WalletPay with the token, the user types a wrong wallet
 * password once, then the right one; the money moves on the server's users and cards.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletBusinessJobsTest extends JobTestBase {

    private String phone;
    private Store.User user, shop;
    private Activity host;
    private final List<List<String>> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        WalletPay.getInstance().destroy();
        Constants.INSTANCE.setKey("");   // 新设备：第一次调起时装证书
        phone = Drive.newPhone();
        user = WalletJobsTest.walletUser(phone, "500.00");
        WalletJobsTest.walletWithPassword(user);   // 钱包支付密码 246810
        shop = WalletJobsTest.walletUser(Drive.newPhone(), "0.00");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void appPayFromTheBalanceToTheMerchant() throws Exception {
        Dialog dialog = payDialog("APP_PAY", "12345", "会员年费");
        assertEquals("会员年费", text(dialog, R.id.type));
        assertEquals("¥  123.45", text(dialog, R.id.amount));
        assertEquals(Arrays.asList("APP_PAY", "SUCCESS", ""), payAfterAWrongPassword(dialog, null));
        assertBalances("376.55", "123.45");
    }

    @Test
    public void transferFromTheBalanceToThePayee() throws Exception {
        Dialog dialog = payDialog("TRANSFER", "5000", "还款");
        assertEquals("转账", text(dialog, R.id.type));
        assertEquals(Arrays.asList("TRANSFER", "SUCCESS", ""), payAfterAWrongPassword(dialog, null));
        assertBalances("450.00", "50.00");
    }

    /** The red packet is paid with the bank card picked in the dialog: the balance stays, the payee gets it. */
    @Test
    public void redPacketFromACardToThePayee() throws Exception {
        Dialog dialog = payDialog("REDPACKET", "888", "恭喜发财");
        assertEquals("红包", text(dialog, R.id.type));
        assertEquals(Arrays.asList("REDPACKET", "SUCCESS", ""), payAfterAWrongPassword(dialog, 1));
        assertBalances("500.00", "8.88");
        synchronized (Store.get()) {
            Store.Order out = Store.get().orders.get(Store.get().orders.size() - 2);
            assertEquals(user.merId, out.merId);
            assertEquals(user.cards.get(0).cardNo, out.cardNo);
        }
    }

    @Test
    public void rechargeFromTheBoundCardToTheBalance() throws Exception {
        Dialog dialog = payDialog("RECHARGE", "10000", "");
        assertEquals("中国工商银行储蓄卡(3445)", text(dialog, R.id.bank_num));   // 充值只从银行卡
        assertEquals(Arrays.asList("RECHARGE", "SUCCESS", ""), payAfterAWrongPassword(dialog, null));
        assertBalances("600.00", "0.00");
    }

    /** The withdrawal leaves the balance for the bound card, less the fee the dialog shows. */
    @Test
    public void withdrawFromTheBalanceToTheBoundCard() throws Exception {
        Dialog dialog = payDialog("WITHHOLDING", "10000", "");
        assertEquals("到账银行卡", text(dialog, R.id.payText));
        assertEquals("中国工商银行储蓄卡(3445)", text(dialog, R.id.bank_num));
        assertEquals("¥  2.00", text(dialog, R.id.tv_fee));
        assertEquals(Arrays.asList("WITHHOLDING", "SUCCESS", ""), payAfterAWrongPassword(dialog, null));
        assertBalances("400.00", "0.00");
        synchronized (Store.get()) {
            Store.Order toCard = Store.get().orders.get(Store.get().orders.size() - 1);
            assertEquals(user.cards.get(0).cardNo, toCard.cardNo);
            assertEquals("-1", toCard.cdType);
            assertEquals(new BigDecimal("2.00"), toCard.fee);
        }
    }

    /** The password check ends at the caller: a wrong password FAIL with the reason, evoked again the right one SUCCESS. */
    @Test
    public void validatePasswordForTheCaller() throws Exception {
        String token = WalletCaller.createOrder(shop, user, "VALIDATE_PASSWORD", "0", "", shop);
        keys(evoke("VALIDATE_PASSWORD", token, R.id.tv_check_title, null).findViewById(R.id.layout_password_keyboard), "111111");
        assertEquals(Arrays.asList("VALIDATE_PASSWORD", "FAIL", "支付密码错误，请重试"), callback());
        Dialog check = evoke("VALIDATE_PASSWORD", token, R.id.tv_check_title, ShadowDialog.getLatestDialog());
        keys(check.findViewById(R.id.layout_password_keyboard), "2468100");   // a seventh digit before the check starts: checked once
        assertEquals(Arrays.asList("VALIDATE_PASSWORD", "SUCCESS", ""), callback());
        synchronized (Store.get()) {
            assertEquals("SUCCESS", Store.get().walletOrders.get(token).status);
        }
        assertBalances("500.00", "0.00");
    }

    /** Refusals reach the caller with their reasons: the balance picked though short, another user's order. */
    @Test
    public void aShortBalanceAndAnotherUsersOrderAreRefused() throws Exception {
        Dialog dialog = payDialog("TRANSFER", "60000", "");
        pick(dialog, 0);   // 余额，虽然不够
        keys(dialog.findViewById(R.id.layout_password_keyboard), "246810");
        assertEquals(Arrays.asList("TRANSFER", "FAIL", "余额不足"), callback());

        String shops = WalletCaller.createOrder(shop, shop, "TRANSFER", "100", "", user);
        WalletPay.getInstance().evoke(shop.merId, "W" + user.merId, shops, "TRANSFER");
        assertEquals(Arrays.asList("TRANSFER", "FAIL", "钱包令牌无效"), callback());
        assertBalances("500.00", "0.00");
    }

    // ---- what the caller and the user do ----

    /** The caller's backend creates the order (the shop as merchant and payee), the caller evokes the wallet: its pay dialog. */
    private Dialog payDialog(String business, String cents, String remark) throws Exception {
        return evoke(business, WalletCaller.createOrder(shop, user, business, cents, remark, shop), R.id.amount, null);
    }

    /** Evokes WalletPay with the token (the certificate installed on the first call) and gives the dialog it opens. */
    private Dialog evoke(String business, String token, int shows, Dialog before) throws Exception {
        WalletPay wallet = WalletPay.getInstance();
        wallet.init(host);
        wallet.setWalletPayCallback((source, status, message) -> heard.add(Arrays.asList(source, status, message)));
        wallet.evoke(shop.merId, "W" + user.merId, token, business);
        if (Constants.INSTANCE.getKey().isEmpty()) WalletJobsTest.installCertificate(host, phone);
        return dialogWith(shows, before);
    }

    /** A wrong password (the wallet offers to retry), then the right one, after picking the card at `card` when given. */
    private List<String> payAfterAWrongPassword(Dialog dialog, Integer card) throws Exception {
        keys(dialog.findViewById(R.id.layout_password_keyboard), "111111");
        Dialog retry = dialogWith(R.id.webox_alert2_message, dialog);
        assertEquals("支付密码错误，请重试", text(retry, R.id.webox_alert2_message));
        retry.findViewById(R.id.webox_alert2_cancel).performClick();   // 重试
        dialog = dialogWith(R.id.amount, retry);
        if (card != null) pick(dialog, card);
        keys(dialog.findViewById(R.id.layout_password_keyboard), "246810");
        return callback();
    }

    /** Picks the way to pay at this place of the dialog's list (the balance first, then the cards). */
    private static void pick(Dialog dialog, int index) {
        dialog.findViewById(R.id.choose).performClick();
        ShadowLooper.idleMainLooper();
        WalletJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    /** The one callback the caller hears. */
    private List<String> callback() throws InterruptedException {
        Drive.await(() -> !heard.isEmpty());
        assertEquals(heard.toString(), 1, heard.size());
        return heard.remove(0);
    }

    private void assertBalances(String userBalance, String shopBalance) {
        synchronized (Store.get()) {
            assertEquals(new BigDecimal(userBalance), user.avlAmt);
            assertEquals(new BigDecimal(shopBalance), shop.avlAmt);
        }
    }
}
