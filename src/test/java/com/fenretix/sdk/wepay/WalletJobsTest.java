package com.fenretix.sdk.wepay;

import static com.project.oula.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.fenretix.sdk.wepay.constant.Constants;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.other.idcardcamera.camera.CameraActivity;
import com.fenretix.sdk.wepay.other.idcardcamera.camera.CameraPreview;
import com.fenretix.sdk.wepay.other.liveness.silent.SilentLivenessDialog;
import com.fenretix.sdk.wepay.ui.activity.AddBankCardActivity;
import com.fenretix.sdk.wepay.ui.activity.AuthImageSourceActivity;
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity;
import com.fenretix.sdk.wepay.ui.activity.AuthenticationPhoneActivity;
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity;
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity;
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity;
import com.fenretix.sdk.wepay.ui.activity.ResultActivity;
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity;
import com.fenretix.sdk.wepay.ui.activity.SettingActivity;
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardActivity;
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardResultActivity;
import com.fenretix.sdk.wepay.ui.activity.UserInfoActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.project.oula.Drive;
import com.project.oula.JobTestBase;
import com.project.oula.activity.home.FuzhuActivityTwo;
import com.project.oula.activity.home.sk.SK_PaymentAmtActivity;
import com.project.oula.activity.home.sk.SK_Setting_AmtActivity_new;
import com.project.oula.activity.home.sk.Sk_CodeActivity;
import com.project.oula.activity.home.web.XYKtActivity;
import com.welmebex.service.sdk.instance.ValueAddedServices;
import com.welmebex.service.sdk.ui.activity.ServicesWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.liveness.util.FrameBuffer;
import server.Store;
import server.WalletApi;

/** The wallet SDK's jobs against the wallet server, from the app's screens where the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends JobTestBase {

    static final String ID_NO = "11010519491231002X";
    static final String FRONT = "姓名 张三\n性别 女 民族 汉\n出生 1949年12月31日\n住址 北京市朝阳区建国路1号\n公民身份号码 " + ID_NO;
    static final String BACK = "中华人民共和国居民身份证\n签发机关 北京市公安局朝阳分局\n有效期限 2015.01.01-2035.01.01";

    @Before
    public void setUp() throws Exception {
        WalletPay.getInstance().destroy();   // 上一个测试的付款页没有走到 onDestroy
        Constants.INSTANCE.setKey("");   // 新设备：还没有读过证书
    }

    @After
    public void tearDown() throws Exception {
        FrameBuffer.frameData = null;
    }

    /** The payee pays their own code from the wallet: the balance on the first use, then a card after a wrong password. */
    @Test
    public void payTheCollectionThroughTheWallet() throws Exception {
        String phone = Drive.newPhone();
        Store.User user = walletUser(phone, "500.00");
        FuzhuActivityTwo home = home(phone);
        SK_PaymentAmtActivity screen = paymentScreen(home);
        pay(screen, "123.45");
        installCertificate(screen, phone);
        View input = Drive.next(screen, SetPwdActivity.class).findViewById(R.id.webox_setPwd_pwd_input);
        keys(input, "246810");
        keys(input, "246810");
        Dialog dialog = dialogWith(R.id.amount, null);
        assertEquals("¥  123.45", text(dialog, R.id.amount));
        assertEquals("余额 (剩余¥500.00)", text(dialog, R.id.bank_num));
        keys(dialog.findViewById(R.id.layout_password_keyboard), "246810");
        assertTrue(resultPage(screen).endsWith("支付成功"));

        screen = paymentScreen(home);
        pay(screen, "20.00");
        dialog = dialogWith(R.id.amount, null);
        keys(dialog.findViewById(R.id.layout_password_keyboard), "111111");
        Dialog retry = dialogWith(R.id.webox_alert2_message, dialog);
        assertEquals("支付密码错误，请重试", text(retry, R.id.webox_alert2_message));
        retry.findViewById(R.id.webox_alert2_cancel).performClick();     // 重试
        dialog = dialogWith(R.id.amount, retry);
        dialog.findViewById(R.id.choose).performClick();
        ShadowLooper.idleMainLooper();
        ListView cards = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        cards.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("中国工商银行", text(dialog, R.id.bank_num));
        keys(dialog.findViewById(R.id.layout_password_keyboard), "246810");
        assertTrue(resultPage(screen).endsWith("支付成功"));
        synchronized (Store.get()) {
            assertEquals(new BigDecimal("519.14"), user.avlAmt);   // 500 - 123.45 + (123.45 - 0.74) + (20.00 - 0.12)：自己付自己，扣的是手续费
            Store.Order byCard = Store.get().orders.get(Store.get().orders.size() - 1);
            assertEquals(new BigDecimal("20.00"), byCard.amt);
            assertEquals(user.cards.get(0).cardNo, byCard.cardNo);
        }
    }

    /**
     * Identity check by SMS (installing the certificate), then the ID card pictures from 实名认证中心 through the camera
     * and the OCR service. Nothing in the app starts ACCESS_SAFETY: the SDK's own evoke does.
     */
    @Test
    public void checkTheIdentityAndUploadTheIdCard() throws Exception {
        String phone = Drive.newPhone();
        walletWithPassword(walletUser(phone, "0.00"));
        FuzhuActivityTwo home = home(phone);
        evoke(home, "ACCESS_SAFETY");
        installCertificate(home, phone);
        SettingActivity settings = Drive.next(home, SettingActivity.class);
        Drive.click(settings, R.id.rl_user_info);
        UserInfoActivity info = Drive.next(settings, UserInfoActivity.class);
        Drive.await(() -> "*三".equals(text(info, R.id.webox_tv_user_info_name)));
        assertEquals("1101**********002X", text(info, R.id.webox_tv_user_info_id_card_name));
        assertEquals("上传身份证照片", text(info, R.id.webox_tv_user_info_id_card_photo));
        Drive.click(info, R.id.webox_tv_user_info_id_card_photo);
        Drive.await(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent asked = shadowOf(info).getNextStartedActivity();   // 上传成功时这个页面改了自己的 intent 去打开结果页：给它一份副本
        UploadIdCardActivity upload = Robolectric.buildActivity(UploadIdCardActivity.class, new Intent(asked)).setup().get();
        photograph(upload, R.id.upload_id_card_portrait_add_layout, qr(FRONT));
        photograph(upload, R.id.upload_id_card_national_emblem_add_layout, null);   // 先拍了一张认不出的，再拍国徽面
        Drive.click(upload, R.id.upload_id_card_submit);
        Drive.next(upload, UploadIdCardResultActivity.class).findViewById(R.id.upload_id_card_result_complete).performClick();
        handBack(upload, asked, info);
        Drive.await(() -> "已上传".equals(text(info, R.id.webox_tv_user_info_id_card_photo)));
        assertEquals("2015.01.01-2035.01.01", text(info, R.id.webox_tv_user_info_id_card_period_of_validity));
    }

    /** The wallet password set on the first payment (a mismatched second entry first), refused when wrong, found again. */
    @Test
    public void setCheckAndFindTheWalletPassword() throws Exception {
        String phone = Drive.newPhone();
        walletUser(phone, "500.00");
        SK_PaymentAmtActivity screen = paymentScreen(home(phone));
        pay(screen, "50.00");
        installCertificate(screen, phone);
        SetPwdActivity set = Drive.next(screen, SetPwdActivity.class);
        View input = set.findViewById(R.id.webox_setPwd_pwd_input);
        keys(input, "135246");
        keys(input, "135247");
        assertTrue(shownText(set, "两次输入密码不一致，请重新输入"));
        keys(input, "135246");
        keys(input, "135246");
        Dialog dialog = dialogWith(R.id.amount, null);
        keys(dialog.findViewById(R.id.layout_password_keyboard), "000000");
        Dialog wrong = dialogWith(R.id.webox_alert2_message, dialog);
        assertEquals("忘记密码", text(wrong, R.id.webox_alert2_confirm));
        wrong.findViewById(R.id.webox_alert2_confirm).performClick();
        FindPasswordActivity find = Drive.next(screen, FindPasswordActivity.class);
        Drive.type(find, R.id.webox_edit_find_password, ID_NO);
        Drive.click(find, R.id.webox_btn_verify);
        AddBankCardActivity add = Drive.next(find, AddBankCardActivity.class);
        Drive.type(add, R.id.webox_add_card_number, "6217000010001234567");
        Drive.type(add, R.id.webox_add_card_phone, phone);
        Drive.click(add, R.id.webox_add_card_next);
        AuthenticationPhoneActivity sms = Drive.next(add, AuthenticationPhoneActivity.class);
        Drive.type(sms, R.id.webox_edit_authentication_msg, Drive.sms(phone));
        Drive.click(sms, R.id.webox_btn_authentication_next);
        input = Drive.next(sms, SetPwdActivity.class).findViewById(R.id.webox_setPwd_pwd_input);
        Dialog behind = dialogWith(R.id.amount, wrong);   // 找回密码时支付框已在后面重新打开
        keys(input, "975312");
        keys(input, "975312");
        dialog = dialogWith(R.id.amount, behind);
        keys(dialog.findViewById(R.id.layout_password_keyboard), "975312");
        assertTrue(resultPage(screen).endsWith("支付成功"));
    }

    /**
     * The certificate installed, then renewed, face pay opened (after a face the wallet does not know) and the
     * password changed from 安全设置. Nothing in the app starts ACCESS_SAFETY: the SDK's own evoke does.
     */
    @Test
    public void certificateAndSecuritySettings() throws Exception {
        String phone = Drive.newPhone();
        Store.User user = walletUser(phone, "0.00");
        walletWithPassword(user);
        synchronized (Store.get()) {
            user.face.add(face(true));
        }
        FuzhuActivityTwo home = home(phone);
        evoke(home, "ACCESS_SAFETY");
        installCertificate(home, phone);
        String installed = Constants.INSTANCE.getKey();
        assertTrue(Constants.INSTANCE.getStorePath().startsWith(home.getFilesDir().getPath())); // the key file is the app's own
        SettingActivity settings = Drive.next(home, SettingActivity.class);
        Drive.click(settings, R.id.rl_certificate);
        CertificateActivity renew = Drive.next(settings, CertificateActivity.class);
        assertEquals("当前设备已安装", text(renew, R.id.installed));
        Drive.click(renew, R.id.authentication);
        confirmCertificate(renew, phone);
        assertNotEquals(installed, Constants.INSTANCE.getKey());

        Switch faceSwitch = settings.findViewById(R.id.switch_face);
        FrameBuffer.frameData = face(false);
        faceSwitch.performClick();
        Drive.next(settings, SilentLivenessDialog.class);
        Dialog notMe = dialogWith(R.id.dialog_face_result_msg, null);
        assertEquals("抱歉，没有认出你来", text(notMe, R.id.dialog_face_result_msg));
        notMe.findViewById(R.id.dialog_face_result_cancel).performClick();
        FrameBuffer.frameData = face(true);
        ShadowToast.reset();
        faceSwitch.performClick();
        Drive.next(settings, SilentLivenessDialog.class);
        assertEquals("开启成功", Drive.toast());
        assertTrue(faceSwitch.isChecked());

        Drive.click(settings, R.id.rl_update);
        CheckPwdActivity check = Drive.next(settings, CheckPwdActivity.class);
        keys(check.findViewById(R.id.webox_checkPwd_pwd_input), "246810");
        View input = Drive.next(check, SetPwdActivity.class).findViewById(R.id.webox_setPwd_pwd_input);
        keys(input, "802468");
        keys(input, "802468");
        assertEquals("修改密码成功", text(Drive.next(check, ResultActivity.class), R.id.webox_result_content));
        synchronized (Store.get()) {
            assertEquals(Store.md5("802468"), WalletApi.of(user).payPwd);
        }
    }

    /**
     * Value-added services open once the device holds the certificate: the user first leaves the certificate
     * screen (nothing opens), then installs it. Nothing in the app calls ValueAddedServices: its own evoke does.
     */
    @Test
    public void valueAddedServicesAfterTheCertificateCheck() throws Exception {
        String phone = Drive.newPhone();
        walletUser(phone, "88.00");
        FuzhuActivityTwo home = home(phone);
        String merId = PreferencesUtils.getString(home, PreferencesUtils.MERID);
        String token = PreferencesUtils.getString(home, PreferencesUtils.TOKEN);
        ValueAddedServices.Companion.getInstance().evoke(merId, "W" + merId, token, "SERVICE", home);
        Drive.next(home, CertificateActivity.class).onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(home).peekNextStartedActivity());

        ValueAddedServices.Companion.getInstance().evoke(merId, "W" + merId, token, "SERVICE", home);
        installCertificate(home, phone);
        ServicesWebActivity services = Drive.next(home, ServicesWebActivity.class);
        WebView web = find(services.getWindow().getDecorView(), WebView.class);
        String page = get(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("<li>余额：88.00 元</li>"));
        assertTrue(page, page.contains("<li>支付密码：未设置</li>"));
    }

    // ---- what the user and the device do ----

    /** A user the server knows, with what the payment screens ask for first: real name, a settlement card, a pay password. */
    static Store.User walletUser(String phone, String balance) {
        Drive.signUp(phone, "abc13579");
        synchronized (Store.get()) {
            Store.User u = Store.get().byPhone(phone);
            u.realName = "张三";
            u.idNo = ID_NO;
            u.authStatus = "1";
            u.liveTest = "1";
            u.payPwd = Store.md5("135790");
            u.avlAmt = new BigDecimal(balance);
            Store.get().addCard(u, "6222020200112233445", phone).settlement = true;   // 中国工商银行 储蓄卡
            return u;
        }
    }

    /** The wallet of a user who has already set the wallet password 246810. */
    static void walletWithPassword(Store.User user) {
        synchronized (Store.get()) {
            WalletApi.of(user).payPwd = Store.md5("246810");
        }
    }

    /** Logs in and opens the home tab, once the user's state has arrived. */
    static FuzhuActivityTwo home(String phone) throws Exception {
        Drive.logIn(phone, "abc13579");
        FuzhuActivityTwo home = Robolectric.buildActivity(FuzhuActivityTwo.class).setup().get();
        Drive.await(() -> "1".equals(PreferencesUtils.getString(home, PreferencesUtils.SETTLEMENTSTATUS)));
        return home;
    }

    /** Home → 收款 → 收款码 without an amount → a long press on the code: the payment screen. */
    static SK_PaymentAmtActivity paymentScreen(FuzhuActivityTwo home) throws Exception {
        Drive.click(home, R.id.sy_mLine_sk);
        SK_Setting_AmtActivity_new setting = Drive.next(home, SK_Setting_AmtActivity_new.class);
        Drive.click(setting, R.id.mText_remarks);
        Sk_CodeActivity code = Drive.next(setting, Sk_CodeActivity.class);
        Drive.await(() -> code.findViewById(R.id.mIma_red).getVisibility() == View.VISIBLE);
        code.findViewById(R.id.iv_sk_code).performLongClick();
        return Drive.next(code, SK_PaymentAmtActivity.class);
    }

    static void pay(SK_PaymentAmtActivity screen, String amount) {
        Drive.type(screen, R.id.mEditText_sk_payment_amt, amount);
        Drive.click(screen, R.id.bt_Determine);
    }

    /** The wallet asks this device for its certificate: 安装证书 → 身份验证 (ID number, SMS code) → installed. */
    static void installCertificate(Activity from, String phone) throws Exception {
        CertificateActivity cert = Drive.next(from, CertificateActivity.class);
        assertEquals("当前设备未安装数字证书", text(cert, R.id.installed));
        Drive.click(cert, R.id.authentication);
        confirmCertificate(cert, phone);
    }

    static void confirmCertificate(CertificateActivity from, String phone) throws Exception {
        AuthenticationActivity auth = Drive.next(from, AuthenticationActivity.class);
        Drive.type(auth, R.id.webox_edit_authentication_num, ID_NO);
        Drive.type(auth, R.id.webox_edit_authentication_msgCode, Drive.sms(phone));
        Drive.click(auth, R.id.webox_btn_authentication_install);
        Dialog done = dialogWith(R.id.webox_alert2_message, null);
        assertEquals("数字证书安装成功", text(done, R.id.webox_alert2_message));
        done.findViewById(R.id.webox_alert2_confirm).performClick();
    }

    /** Starts a wallet business from the app's screen, as the SDK's caller would (merchant = the user, the login token). */
    static void evoke(Activity host, String source) {
        String merId = PreferencesUtils.getString(host, PreferencesUtils.MERID);
        WalletPay wallet = WalletPay.getInstance();
        wallet.init(host);
        wallet.setWalletPayCallback((s, status, message) -> { });
        wallet.evoke(merId, "W" + merId, PreferencesUtils.getString(host, PreferencesUtils.TOKEN), source);
    }

    /** Presses the keys of a keypad, then lets the screen's short delays pass. */
    static void keys(View keypadOwner, String digits) {
        for (String digit : digits.split("")) {
            WalletPayFlowTest.key(keypadOwner, digit).performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The card side picked through 拍照 on the camera screen (no picture: first one the OCR can't read, then the back side). */
    static void photograph(UploadIdCardActivity upload, int side, Bitmap picture) throws Exception {
        Drive.click(upload, side);
        AuthImageSourceActivity source = Drive.next(upload, AuthImageSourceActivity.class);
        Drive.click(source, R.id.use_camera);
        CameraActivity camera = Drive.next(source, CameraActivity.class);
        CameraPreview preview = camera.findViewById(R.id.webox_camera_preview);
        if (picture == null) {
            preview.setPicture(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888));
            ShadowToast.reset();
            Drive.click(camera, R.id.webox_camera_take);
            assertEquals("系统未成功识别，请重新拍摄", Drive.toast());
            picture = qr(BACK);
        }
        preview.setPicture(picture);
        Drive.click(camera, R.id.webox_camera_take);
        Drive.await(camera::isFinishing);
        handBack(camera, camera.getIntent(), source);
        handBack(source, source.getIntent(), upload);
    }

    /** Hands the result of a finished screen to the one that started it for a result. */
    static void handBack(Activity finished, Intent request, Activity caller) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** A picture carrying this text as a QR code (what the OCR stand-in reads). */
    static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] pixels = new int[360 * 360];
        for (int i = 0; i < pixels.length; i++) pixels[i] = m.get(i % 360, i / 360) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(pixels, 360, 360, Bitmap.Config.ARGB_8888);
    }

    /** A face photo: dark on the left (the registered face) or dark on top (somebody else). */
    static byte[] face(boolean registered) throws Exception {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) im.setRGB(x, y, (registered ? x : y) < 32 ? 0x202020 : 0xe0e0e0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "jpg", out);
        return out.toByteArray();
    }

    /** The latest showing dialog that holds this view, other than `before`. */
    static Dialog dialogWith(int id, Dialog before) throws InterruptedException {
        Drive.await(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);   // 界面上的短延时（如证书装好后 2 秒的提示）照常过去
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The app's payment result screen (支付结果查询): the text of the wallet order page it loads, as a browser shows it. */
    static String resultPage(Activity from) throws Exception {
        XYKtActivity result = Drive.next(from, XYKtActivity.class);
        assertEquals("支付结果查询", text(result, R.id.tv_title));
        WebView web = (WebView) ((ViewGroup) result.findViewById(R.id.mWebContainer)).getChildAt(0);
        return get(shadowOf(web).getLastLoadedUrl()).replaceAll(".*<p>(.*)</p>.*", "$1");
    }

    static String get(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static boolean shownText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), TextView.class, text) != null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of this type under view (showing this text, when given). */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
