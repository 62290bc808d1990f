package com.project.oula.activity.home.fk;

import static com.project.oula.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtevia.view.util.FKEvent;
import com.project.oula.Drive;
import com.project.oula.JobTestBase;
import com.project.oula.MainActivity;
import com.project.oula.PushJobsTest;
import com.project.oula.R;
import com.project.oula.activity.home.FuzhuActivityTwo;
import com.project.oula.activity.home.PayingJobsTest;
import com.project.oula.activity.home.card.CardJobsTest;
import com.project.oula.activity.selfcenter.sett.paypwd.AddPayPwdActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PayCodeJobsTest extends JobTestBase {

    /** The home tab once the user's settings have arrived (its entries follow them from the next visit on). */
    static FuzhuActivityTwo home(MainActivity main) throws InterruptedException {
        FuzhuActivityTwo home = (FuzhuActivityTwo) Drive.tab(main, R.id.line_bottom2);
        Drive.settle();
        CardJobsTest.backTo(main);
        return home;
    }

    /** What a merchant's scanner reads from the QR code on the screen. */
    static String scan(ImageView qr) throws Exception {
        return PayingJobsTest.decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
    }

    /** Open the payment code with the pay password, show its QR code and barcode, close it from the menu. */
    @Test
    public void showMyPaymentCode() throws Exception {
        String phone = CardJobsTest.verifiedUser();
        CardJobsTest.card(phone, "6222020000000000011", true);
        MainActivity main = CardJobsTest.logIn(phone);
        FuzhuActivityTwo home = home(main);
        Drive.click(home, R.id.sy_mLine_fk);
        FkCodeActivity code = Drive.next(home, FkCodeActivity.class);
        assertEquals(View.VISIBLE, code.findViewById(R.id.mLin_open).getVisibility());
        Drive.click(code, R.id.mIma_open);
        CardJobsTest.payPassword("111111");
        assertEquals("支付密码错误", Drive.toast());
        Drive.click(code, R.id.mIma_open);
        CardJobsTest.payPassword("123456");
        assertEquals("开通成功", Drive.toast());
        Drive.click(code, R.id.mIma_anquan);
        Drive.await(() -> text(code, R.id.lblRightPhotoNum).length() > 0);
        String qrNo = scan(code.findViewById(R.id.iv_twocode));
        assertEquals(qrNo.substring(0, 5) + "  " + qrNo.substring(5, 10) + "  " + qrNo.substring(10, 15) + "  " + qrNo.substring(15),
                text(code, R.id.lblRightPhotoNum));
        assertEquals("中国工商银行 | 储蓄卡", text(code, R.id.mText_card_name));
        assertEquals(View.VISIBLE, code.findViewById(R.id.iv_onecode).getVisibility());
        synchronized (Store.get()) {
            assertEquals(Store.get().byPhone(phone).merId, Store.get().payCodes.get(qrNo).merId);
        }

        Drive.click(code, R.id.mIma_open_off);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_popupwindows_off).performClick();
        assertEquals("停用成功", Drive.toast());
        assertEquals(View.VISIBLE, code.findViewById(R.id.mLin_open).getVisibility());
    }

    /** A shop scans the payment code; the charge comes by push (type 222) and the user confirms it with the pay password. */
    @Test
    public void confirmPaymentCodeChargeFromPush() throws Exception {
        String phone = CardJobsTest.verifiedUser();
        CardJobsTest.card(phone, "6222020000000000011", true);
        synchronized (Store.get()) {
            Store.get().byPhone(phone).openPayment = "1";
        }
        FuzhuActivityTwo home = home(CardJobsTest.logIn(phone));
        Drive.click(home, R.id.sy_mLine_fk);
        FkCodeActivity code = Drive.next(home, FkCodeActivity.class);
        Drive.click(code, R.id.mIma_anquan);
        Drive.await(() -> text(code, R.id.lblRightPhotoNum).length() > 0);
        String valideData;
        synchronized (Store.get()) {
            valideData = Store.get().charge(scan(code.findViewById(R.id.iv_twocode)), new BigDecimal("88.00"), "便利店");
        }
        PushJobsTest.push("{\"type\":\"222\",\"valideData\":\"" + valideData + "\",\"txnAmt\":\"88.00\"}");
        FkPwdActivity confirm = Drive.next(code, FkPwdActivity.class);
        Shadows.shadowOf(home).clearNextStartedActivities();
        home.onEventMainThread(new FKEvent());                          // the push reaches every screen still alive:
        assertNull(Shadows.shadowOf(home).peekNextStartedActivity());   // the one under the payment code opens no second confirmation
        assertEquals("交易金额88.00元", ((TextView) CardJobsTest.shown("请输入支付密码").findViewById(R.id.tv_tixianmoney)).getText().toString());
        CardJobsTest.payPassword("111111");
        assertEquals("支付密码错误", Drive.toast());
        CardJobsTest.payPassword("123456");
        assertEquals("成功", Drive.toast());
        assertTrue(confirm.isFinishing());
        synchronized (Store.get()) {
            Store.Order order = Store.get().orders.get(Store.get().orders.size() - 1);
            assertEquals(Store.get().byPhone(phone).merId + " -1 88.00 便利店", order.merId + " " + order.cdType + " " + order.amt + " " + order.remark);
            assertFalse(Store.get().charges.containsKey(valideData));
        }
    }

    /** Payment-code results come by push (type 111): a payment with a discount, then a failed one. */
    @Test
    public void seePaymentCodeResultFromPush() throws Exception {
        String phone = CardJobsTest.verifiedUser();
        FuzhuActivityTwo home = (FuzhuActivityTwo) Drive.tab(CardJobsTest.logIn(phone), R.id.line_bottom2);
        PushJobsTest.push("{\"type\":\"111\",\"respCode\":\"00\",\"merName\":\"便利店\",\"txnAmt\":\"86.00\",\"qrNo\":\"281234567890123456\","
                + "\"cdhdAmt\":\"2.00\",\"origTxnAmt\":\"88.00\"}");
        PushCodeActivity paid = Drive.next(home, PushCodeActivity.class);
        assertEquals("支付成功 便利店 86.00 订单金额：¥88.00元 优惠折扣：¥2.00元", text(paid, R.id.mText_push_type) + " "
                + text(paid, R.id.mText_push_merName) + " " + text(paid, R.id.mText_push_amt) + " "
                + text(paid, R.id.mText_amt_order) + " " + text(paid, R.id.mText_amt_discount));
        Drive.click(paid, R.id.mIma_push_button);
        assertTrue(paid.isFinishing());

        PushJobsTest.push("{\"type\":\"111\",\"respCode\":\"01\",\"respMsg\":\"余额不足\",\"qrNo\":\"281234567890123457\"}");
        PushCodeActivity failed = Drive.next(home, PushCodeActivity.class);
        assertEquals("支付失败 失败原因\n余额不足", text(failed, R.id.mText_push_type) + " " + text(failed, R.id.mText_push_merName));
        assertEquals(View.GONE, failed.findViewById(R.id.mLin_atm).getVisibility());
    }

    /** The payment code needs a pay password: the home entry and a charge's confirmation both send the user to set one. */
    @Test
    public void payCodeNeedsAPayPassword() throws Exception {
        String phone = CardJobsTest.verifiedUser();
        CardJobsTest.card(phone, "6222020000000000011", true);
        synchronized (Store.get()) {
            Store.get().byPhone(phone).payPwd = null;
        }
        FuzhuActivityTwo home = home(CardJobsTest.logIn(phone));
        Drive.click(home, R.id.sy_mLine_fk);
        CardJobsTest.shown("您未设置支付密码");
        assertNull(Shadows.shadowOf(home).peekNextStartedActivity());

        PushJobsTest.push("{\"type\":\"222\",\"valideData\":\"VD1\",\"txnAmt\":\"88.00\"}");
        FkPwdActivity confirm = Drive.next(home, FkPwdActivity.class);
        CardJobsTest.shown("您未设置支付密码").findViewById(R.id.bt_bind).performClick();
        Drive.next(confirm, AddPayPwdActivity.class);
    }
}
