package com.project.oula.activity.home;

import static com.project.oula.Drive.text;
import static com.project.oula.Drive.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import com.evtevia.view.view.VirtualKeyboardView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.project.oula.BaseActivity;
import com.project.oula.activity.home.card.CardJobsTest;
import com.project.oula.activity.home.sk.SK_PaymentAmtActivity;
import com.project.oula.activity.home.sk.SK_Setting_AmtActivity_new;
import com.project.oula.activity.home.sk.Sk_CodeActivity;
import com.project.oula.activity.home.sk.UserInfoActivity;
import com.project.oula.activity.sk.yl.AddcardEnsureActivity;
import com.project.oula.activity.sk.yl.YlAddcardActivity;
import com.project.oula.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.oula.activity.sk.yl.YlPayResultActivity_new;
import com.project.oula.activity.sk.yl.YlPaySuccessActivity;
import com.project.oula.util.UrlConstants;
import com.project.oula.qr.QrActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.Drive;
import com.project.oula.PushJobsTest;
import com.project.oula.JobTestBase;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The home dashboard, receiving a payment by QR code, and paying a code by scanning it. */
@RunWith(RobolectricTestRunner.class)
public class PayingJobsTest extends JobTestBase {

    /** The home tab shows the notices, the feature grid and the banner, which waits for real-name. */
    @Test
    public void homeDashboard() throws Exception {
        String phone = Drive.newPhone();
        Drive.signUp(phone, PASSWORD);
        final Activity home = home(phone);
        final GridView grid = home.findViewById(R.id.GridView);
        Drive.await(() -> grid.getAdapter().getCount() == 2 && text(home, R.id.tv_notice).contains("绑定结算卡后即可提现"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.sy_mLine_sk).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.sy_mLine_fk).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mLin_hide1).getVisibility());

        Drive.click(home, R.id.tv_notice);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("收款到账实时通知，请留意消息中心"));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.mLin).performClick();
        Intent web = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(XYKtActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("分享有礼", web.getStringExtra("text"));

        Drive.await(() -> {
            home.findViewById(R.id.mIma_upgrade).performClick();
            return texts(ShadowDialog.getLatestDialog()).contains("您未实名认证，请先认证！");
        });
    }

    /** The payee sets 12.5 yuan and a remark, shows the code, and the payment arrives by push. */
    @Test
    public void receivePaymentByQrCode() throws Exception {
        String phone = Drive.newPhone();
        Store.User payee = ready(phone);
        Activity home = home(phone);
        Drive.click(home, R.id.sy_mLine_sk);
        SK_Setting_AmtActivity_new amount = Drive.next(home, SK_Setting_AmtActivity_new.class);
        answered(amount);
        Drive.click(amount, R.id.mEditText_sk_setting_amt);
        keys(amount, "8");
        Drive.click(amount, R.id.bt_Determine);
        assertEquals("小于最低金额：10.00元", Drive.toast());
        keys(amount, "<12.5");
        Drive.type(amount, R.id.mEditText_sk_setting_remarks, "午餐");
        Drive.click(amount, R.id.bt_Determine);
        final Sk_CodeActivity codeScreen = Drive.next(amount, Sk_CodeActivity.class);
        answered(codeScreen);
        Store.SkCode code = latestCode(payee);
        assertEquals("12.50", code.money.toPlainString());
        assertEquals("午餐", code.reason);
        assertEquals("12.50", text(codeScreen, R.id.mText_Collection_Amt));
        assertEquals(code.code, decode(((BitmapDrawable) ((ImageView) codeScreen.findViewById(R.id.iv_sk_code)).getDrawable()).getBitmap()));

        Store.User payer = ready(Drive.newPhone());
        assertTrue(payPage(PAY_PAGE + "?content=" + code.code + "&merIdPay=" + payer.merId + "&cardIdPay=" + payer.cards.get(0).cardId).startsWith("payFinish"));
        PushJobsTest.push("{\"type\":\"333\",\"moneyId\":\"" + code.orderId + "\",\"moneyType\":\"1\",\"name\":\"" + payer.realName
                + "\",\"iconPath\":\"\",\"money\":\"12.50\"}");
        final ListView paid = codeScreen.findViewById(R.id.mListView_sk_code);
        Drive.await(() -> paid.getAdapter() != null && paid.getAdapter().getCount() == 1);
        View item = paid.getAdapter().getView(0, null, paid);
        assertEquals("¥ 12.50", ((TextView) item.findViewById(R.id.mText_sk_money)).getText().toString());
        assertEquals(payer.realName, ((TextView) item.findViewById(R.id.mText_sk_name)).getText().toString());
    }

    /** The payer scans a code without an amount and comes to the amount screen; an expired code is refused. */
    @Test
    public void payByScanning() throws Exception {
        Store.User payee = ready(Drive.newPhone());
        Store.SkCode expired = newCode(payee, null);
        expired.status = "CANCELLED";
        Store.SkCode open = newCode(payee, null);
        String phone = Drive.newPhone();
        ready(phone);
        Activity home = home(phone);
        Drive.click(home, R.id.sy_mLine_sys);
        QrActivity camera = Drive.next(home, QrActivity.class);
        assertEquals("扫一扫", text(camera, R.id.tv_title));
        look(camera, expired.code);
        assertEquals("二维码已失效", Drive.toast());
        assertTrue(camera.isFinishing());

        SK_PaymentAmtActivity amount = scan(home, open.code, SK_PaymentAmtActivity.class);
        assertEquals(payee.realName, text(amount, R.id.mText_Name));
    }

    /** The payer enters 25.8 yuan and a remark for a code without an amount, confirms the payee, and comes to pay. */
    @Test
    public void payACollectionCode() throws Exception {
        Store.User payee = ready(Drive.newPhone());
        Store.SkCode code = newCode(payee, null);
        String phone = Drive.newPhone();
        ready(phone);
        SK_PaymentAmtActivity amount = scan(home(phone), code.code, SK_PaymentAmtActivity.class);
        Drive.click(amount, R.id.mEditText_sk_payment_amt);
        keys(amount, "5");
        Drive.click(amount, R.id.bt_Determine);
        assertEquals("最小金额为10.00元", Drive.toast());
        keys(amount, "<25.8");
        Drive.click(amount, R.id.mText_remarks);
        Drive.type(amount, R.id.mEditText_sk_payment_remarks, "房租");
        Drive.click(amount, R.id.bt_Determine);
        UserInfoActivity check = Drive.next(amount, UserInfoActivity.class);
        Drive.type(check, R.id.mEditText_userinfo_realName, "王");
        Drive.type(check, R.id.mEditText_userinfo_mobile, payee.phone.substring(7));
        Drive.click(check, R.id.bt_Determine);
        YlOnlineCodeActivityBank pay = Drive.next(check, YlOnlineCodeActivityBank.class);
        assertEquals("25.80元", text(pay, R.id.mText_onlie_money));
        assertEquals("房租", text(pay, R.id.mText_onlie_info));
        synchronized (Store.get()) {
            assertEquals("25.80", code.money.toPlainString());
            assertEquals("SET", code.status);
        }
    }

    /** The payer scans a 30-yuan code, picks the second of two cards, pays after a wrong then the right password. */
    @Test
    public void payWithABoundCard() throws Exception {
        Store.User payee = ready(Drive.newPhone());
        Store.SkCode code = newCode(payee, "30");
        String phone = Drive.newPhone();
        Store.User payer = ready(phone);
        Store.Card credit = card(payer, "6221550" + phone.substring(1), false);
        YlOnlineCodeActivityBank pay = scan(home(phone), code.code, YlOnlineCodeActivityBank.class);
        assertEquals("30.00元", text(pay, R.id.mText_onlie_money));
        final ListView cards = pay.findViewById(R.id.list_msg);
        Drive.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
        password("111111");
        assertEquals("支付密码错误", Drive.toast());
        cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
        password(PAY_PASSWORD);
        YlPayResultActivity_new online = Drive.next(pay, YlPayResultActivity_new.class);
        WebView web = (WebView) ((ViewGroup) online.findViewById(R.id.mWebContainer)).getChildAt(0);
        String finished = payPage(Shadows.shadowOf(web).getLastLoadedUrl());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, UrlConstants.SERVER_IP + "/" + finished);
        YlPaySuccessActivity success = Drive.next(online, YlPaySuccessActivity.class);
        assertEquals("支付完成", text(success, R.id.tv_title));
        synchronized (Store.get()) {
            assertEquals("PAID", code.status);
            assertEquals("29.82", payee.avlAmt.toPlainString());
            Store.Order in = Store.get().orders.get(Store.get().orders.size() - 2);
            Store.Order out = Store.get().orders.get(Store.get().orders.size() - 1);
            assertEquals(payee.merId + " 1 30.00", in.merId + " " + in.cdType + " " + in.amt);
            assertEquals(payer.merId + " -1 " + credit.cardNo, out.merId + " " + out.cdType + " " + out.cardNo);
        }
    }

    /** While paying, the payer adds a credit card (SMS-checked; an unsupported number refused) and the payment screen lists it. */
    @Test
    public void addACardWhilePaying() throws Exception {
        Store.User payee = ready(Drive.newPhone());
        Store.SkCode code = newCode(payee, "30");
        String phone = Drive.newPhone();
        ready(phone);
        YlOnlineCodeActivityBank pay = scan(home(phone), code.code, YlOnlineCodeActivityBank.class);
        Drive.click(pay, R.id.mLin_addcard);
        YlAddcardActivity add = Drive.next(pay, YlAddcardActivity.class);
        Drive.type(add, R.id.ac_add_address_et_reverphone, phone);
        Drive.click(add, R.id.btaddcards);
        assertEquals("请输入卡号 ", Drive.toast());
        Drive.type(add, R.id.ac_add_address_et_cardno, "9999990000000000000");
        Drive.click(add, R.id.btaddcards);
        assertEquals("暂不支持该银行卡", Drive.toast());
        String cardNo = "6258020" + phone.substring(1);
        Drive.type(add, R.id.ac_add_address_et_cardno, cardNo);
        Drive.click(add, R.id.btaddcards);
        AddcardEnsureActivity ensure = Drive.next(add, AddcardEnsureActivity.class);
        assertEquals("招商银行 | 信用卡", text(ensure, R.id.tv_bankname));
        Drive.click(ensure, R.id.bt_sendyzm);
        Drive.settle();
        answered(ensure);
        Drive.type(ensure, R.id.et_yzm, Drive.sms(phone));
        Drive.click(ensure, R.id.tv_ylpay_ensure);
        YlOnlineCodeActivityBank again = Drive.next(ensure, YlOnlineCodeActivityBank.class);
        assertEquals("添加完成，请选卡！", Drive.toast());
        final ListView cards = again.findViewById(R.id.list_msg);
        Drive.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        assertTrue(texts(cards.getAdapter().getView(1, null, cards)).contains(cardNo.substring(cardNo.length() - 4)));
    }

    /** When the home screen gets the location permission, it opens the camera screen with the city. */
    @Test
    public void locationThenCamera() throws Exception {
        BDLocation here = new BDLocation();
        here.city = "上海市";
        LocationClient.setLastKnownLocation(here);
        try {
            String phone = Drive.newPhone();
            ready(phone);
            FuzhuActivityTwo home = (FuzhuActivityTwo) home(phone);
            home.onRequestPermissionsResult(20, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Intent camera = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(QrActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals("上海市", camera.getStringExtra("location"));
        } finally {
            LocationClient.setLastKnownLocation(null);
        }
    }

    /** The amount rules: the payee's limits and the small-amount range, the payer's limits and the server's maximum. */
    @Test
    public void amountLimits() throws Exception {
        Store.User payee = ready(Drive.newPhone());
        Store.SkCode code = newCode(payee, null);
        Store.SkCode small = newCode(payee, null);
        small.minTran = "1";
        String phone = Drive.newPhone();
        ready(phone);
        Activity home = home(phone);
        Drive.click(home, R.id.sy_mLine_sk);
        SK_Setting_AmtActivity_new set = Drive.next(home, SK_Setting_AmtActivity_new.class);
        answered(set);
        keys(set, "50001");
        Drive.click(set, R.id.bt_Determine);
        assertEquals("超过最大金额：50000元", Drive.toast());
        Drive.click(set, R.id.mLin_type_X);
        assertEquals("1000", text(set, R.id.mEditText_sk_setting_amt));
        keys(set, "<<<<50");
        Drive.click(set, R.id.bt_Determine);
        assertEquals("小于小额优惠最低金额：100.00元", Drive.toast());

        SK_PaymentAmtActivity pay = scan(home, code.code, SK_PaymentAmtActivity.class);
        keys(pay, "100001");
        Drive.click(pay, R.id.bt_Determine);
        assertEquals("超过最大限额100000元", Drive.toast());
        keys(pay, "<<<<<<60000");
        Drive.click(pay, R.id.bt_Determine);
        Drive.await(() -> texts(ShadowDialog.getLatestDialog()).contains("收款金额不能高于50000.00元"));
        pay = scan(home, small.code, SK_PaymentAmtActivity.class);
        keys(pay, "1001");
        Drive.click(pay, R.id.bt_Determine);
        assertEquals("超过最大限额1000元", Drive.toast());
    }

    /** The gates: collecting asks for real-name, then the settlement card, then the pay password; scanning also for the face. */
    @Test
    public void gatesAskForWhatIsMissing() throws Exception {
        String phone = Drive.newPhone();
        Drive.signUp(phone, PASSWORD);
        Activity home = home(phone);
        String[] asks = {"您未实名认证，请先认证！", "认证失败", "您未绑定结算储蓄卡", "您未设置支付密码"};
        String[] fixed = {PreferencesUtils.AUTHENTICATIONSTATUS, PreferencesUtils.AUTHENTICATIONSTATUS,
                PreferencesUtils.SETTLEMENTSTATUS, PreferencesUtils.ISSETTRANSPWD};
        for (int step = 0; step < asks.length; step++) {
            Drive.click(home, R.id.sy_mLine_sk);
            assertTrue(asks[step], texts(ShadowDialog.getLatestDialog()).contains(asks[step]));
            synchronized (Store.get()) {
                Store.User u = Store.get().byPhone(phone);
                u.authStatus = step == 0 ? "0" : "1";
                if (step == 2) {
                    card(u, "62220202" + phone.substring(3), true);
                } else if (step == 3) {
                    u.payPwd = Store.md5(PAY_PASSWORD);
                }
            }
            home = refresh(fixed[step], step == 0 ? "0" : "1");
        }
        Drive.click(home, R.id.sy_mLine_sys);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("请申请人进行人脸识别验证，认证通过即可使用。"));
        Drive.click(home, R.id.sy_mLine_sk);
        Drive.next(home, SK_Setting_AmtActivity_new.class);
    }

    /** Going back from the payment cancels an unpaid code, but never a code that has been paid meanwhile. */
    @Test
    public void cancelNeverUndoesAPaidCode() throws Exception {
        Store.User payee = ready(Drive.newPhone());
        Store.SkCode unpaid = newCode(payee, "20");
        Store.SkCode paid = newCode(payee, "40");
        String phone = Drive.newPhone();
        Store.User payer = ready(phone);
        Activity home = home(phone);
        final YlOnlineCodeActivityBank back = scan(home, unpaid.code, YlOnlineCodeActivityBank.class);
        Drive.click(back, R.id.leftButton);
        Drive.await(back::isFinishing);
        final YlOnlineCodeActivityBank late = scan(home, paid.code, YlOnlineCodeActivityBank.class);
        payPage(PAY_PAGE + "?content=" + paid.code + "&merIdPay=" + payer.merId + "&cardIdPay=" + payer.cards.get(0).cardId);
        Drive.click(late, R.id.leftButton);
        Drive.await(late::isFinishing);
        synchronized (Store.get()) {
            assertEquals("CANCELLED", unpaid.status);
            assertEquals("PAID", paid.status);
            assertEquals("39.76", payee.avlAmt.toPlainString());
        }
    }

    static final String PASSWORD = "abc13579";
    static final String PAY_PASSWORD = "147258";
    static final String PAY_PAGE = "http://127.0.0.1:18080/flypayfx/mobile/onlinePay";

    /** A user who passed real-name and the face check, bound a settlement card and set the pay password. */
    static Store.User ready(String phone) {
        Drive.signUp(phone, PASSWORD);
        synchronized (Store.get()) {
            Store.User u = Store.get().byPhone(phone);
            u.authStatus = "1";
            u.realName = "王" + phone.substring(7);
            u.idNo = "11010519491231002X";
            u.liveTest = "1";
            u.payPwd = Store.md5(PAY_PASSWORD);
            card(u, "62220202" + phone.substring(3), true);
            return u;
        }
    }

    static Store.Card card(Store.User u, String cardNo, boolean settlement) {
        synchronized (Store.get()) {
            Store.Card c = Store.get().addCard(u, cardNo, u.phone);
            c.settlement = settlement;
            return c;
        }
    }

    private static MainActivity main;

    /** Logs in with the password and gives the first home screen once the user's state has come. */
    static Activity home(String phone) throws Exception {
        main = Drive.logIn(phone, PASSWORD);
        Activity home = Drive.tab(main, R.id.line_bottom2);
        Drive.settle();
        LocationManager location = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowToast.reset();
        return home;
    }

    /** The user goes to the "me" tab, which loads the user's state again (until it holds this value), and back home. */
    static Activity refresh(final String key, final String value) throws Exception {
        Drive.tab(main, R.id.line_bottom4);
        Drive.await(() -> PreferencesUtils.getString(main, key).equals(value));
        Activity home = Drive.tab(main, R.id.line_bottom2);
        Drive.settle();
        return home;
    }

    /** Waits until the screen's request has been answered (its loading dialog is gone). */
    static void answered(final BaseActivity screen) throws InterruptedException {
        Drive.await(() -> screen.progressDialog == null || !screen.progressDialog.isShowing());
    }

    /** Taps the amount keys: digits, "." and "<" (back). */
    static void keys(Activity screen, String typed) {
        GridView keys = ((VirtualKeyboardView) screen.findViewById(R.id.virtualKeyboardView)).getGridView();
        for (char c : typed.toCharArray()) {
            int position = c == '.' ? 9 : c == '0' ? 10 : c == '<' ? 11 : c - '1';
            keys.performItemClick(keys.getAdapter().getView(position, null, keys), position, position);
        }
    }

    static Store.SkCode latestCode(Store.User payee) {
        synchronized (Store.get()) {
            Store.SkCode latest = null;
            for (Store.SkCode c : Store.get().codes.values()) {
                if (c.payee.equals(payee.merId) && (latest == null || c.code.compareTo(latest.code) > 0)) {
                    latest = c;
                }
            }
            return latest;
        }
    }

    /** A collection code the payee's phone shows (money null: the payer enters the amount). */
    static Store.SkCode newCode(Store.User payee, String money) {
        synchronized (Store.get()) {
            Store.SkCode c = new Store.SkCode();
            c.code = "SK" + Store.get().next() + Store.get().next();
            c.payee = payee.merId;
            if (money != null) {
                c.money = Store.money(money);
                c.status = "SET";
            }
            Store.get().codes.put(c.code, c);
            return c;
        }
    }

    /** From the home tab, scans a code with the camera; gives the screen that follows. */
    static <T extends Activity> T scan(Activity home, String code, Class<T> next) throws Exception {
        Drive.click(home, R.id.sy_mLine_sys);
        QrActivity camera = Drive.next(home, QrActivity.class);
        look(camera, code);
        return Drive.next(camera, next);
    }

    /** The camera of the scan screen opens on its surface and sees a frame holding this QR code. */
    static void look(QrActivity screen, String code) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) screen.findViewById(R.id.sv_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Field field = QrActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(screen);
        int size = 300;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size);
        byte[] nv21 = new byte[size * size * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                nv21[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        Shadows.shadowOf(camera).invokePreviewCallback(nv21);
        ShadowLooper.idleMainLooper();
    }

    /** What a QR code picture says; the picture is the generated code itself, so it is read as a pure barcode. */
    public static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The browser on the online-pay page: loads it, submits its form; gives where the page then goes. */
    static String payPage(String url) throws Exception {
        Matcher next = Pattern.compile("location.href='([^']*)'").matcher(Drive.submit(url));
        return next.find() ? next.group(1) : null;
    }

    /** Types the pay password on the dialog's keys, once the dialog is up. */
    static void password(String digits) throws InterruptedException {
        Drive.await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.line0) != null);
        CardJobsTest.payPassword(digits);
    }
}
