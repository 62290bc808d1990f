package com.project.oula.activity.selfcenter;

import static com.project.oula.Drive.loaded;
import static com.project.oula.Drive.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.project.oula.Drive;
import com.project.oula.activity.home.card.CardJobsTest;
import com.project.oula.JobTestBase;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.home.card.CardListActivity;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.activity.selfcenter.sett.SettingSafeActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.activity.selfcenter.smrz.SmrzActivity;
import com.project.oula.activity.selfcenter.smrz.exp.FaceDetectExpActivity;
import com.project.oula.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_login;
import com.project.oula.activity.selfcenter.smrz.shiming.AuthFailActivity;
import com.project.oula.util.UrlConstants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The "me" tab's identity jobs: pay password, real-name check, face, avatar. */
@RunWith(RobolectricTestRunner.class)
public class SelfCenterJobsTest extends JobTestBase {

    /** A user the server knows; auth: real-name status; with a settlement card and a credit card when carded. */
    private static String user(String auth, boolean carded) {
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        synchronized (Store.get()) {
            Store.User u = Store.get().byPhone(phone);
            u.authStatus = auth;
            if (carded) {
                Store.get().addCard(u, "6222020000000001", phone).settlement = true;   // 中国工商银行 储蓄卡
                Store.get().addCard(u, "6258020000000002", phone);                     // 招商银行 信用卡
            }
        }
        return phone;
    }

    /** Logs in and opens the "me" tab through its tab button. */
    private static SelfCenterActivity me(String phone) throws InterruptedException {
        return me(Drive.logIn(phone, "abc13579"));
    }

    /** Opens the "me" tab and waits until it has loaded the user's state. */
    private static SelfCenterActivity me(MainActivity main) throws InterruptedException {
        SelfCenterActivity me = (SelfCenterActivity) Drive.tab(main, R.id.line_bottom4);
        Drive.settle();
        ShadowToast.reset();
        return me;
    }

    private static String title(Dialog d) {
        TextView title = d == null ? null : (TextView) d.findViewById(R.id.txt_title);
        return title == null ? "" : title.getText().toString();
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

    /** The user leaves the screen on top and comes back to the home tabs (they resume with their current tab). */
    private static void backTo(MainActivity main, Activity top) {
        top.finish();
        CardJobsTest.backTo(main);
    }

    /** A camera picture of a face: a light oval on a dark ground, its features shifted by "who". */
    private static String face(int who) throws Exception {
        BufferedImage im = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(40, 40, 60));
        g.fillRect(0, 0, 120, 160);
        g.setColor(new Color(230, 190, 160));
        g.fillOval(15 + who * 10, 20, 90 - who * 20, 120);
        g.setColor(Color.BLACK);
        g.fillRect(10 + who * 30, 60, 25, 10 + who * 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * The phone's media store, as far as the camera intent needs it: an app targeting below Android 11 has its file
     * for the photo scanned into the media store when it starts the camera; the scan gives the file's address.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks the avatar menu item and answers the camera or gallery, then the crop screen, as the system apps would. */
    private static byte[] changeAvatar(SelfCenterActivity me, int item, int who) throws Exception {
        Drive.click(me, R.id.iv_head);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        Intent asked = Shadows.shadowOf(me).getNextStartedActivity();
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), Base64.getDecoder().decode(face(who)));
        Intent answer = new Intent();
        if (item == R.id.item_popupwindows_camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            Files.copy(picture.toPath(), new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            answer.setData(Uri.fromFile(picture));
        }
        Shadows.shadowOf(me).receiveResult(asked, Activity.RESULT_OK, answer);
        Intent crop = Shadows.shadowOf(me).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        BufferedImage source = ImageIO.read(new File(crop.getData().getPath()));
        int side = Math.min(source.getWidth(), source.getHeight());
        BufferedImage square = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        square.createGraphics().drawImage(source.getSubimage(0, 0, side, side), 0, 0, 300, 300, null);
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(square, "jpg", out);
        Shadows.shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("上传成功 ", Drive.toast());
        return Files.readAllBytes(out.toPath());
    }

    /** The pay-password gate leads to setting it; the confirmation must match; then it pays for a card removal. */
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

    /** Security settings change the pay password after an SMS code (a mistyped code is refused); the old one stops working. */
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
        assertEquals("支付密码错误", Drive.toast());
        assertEquals(2, cards(phone));
        deleteCreditCard(list, "246802");
        assertEquals("删除成功", Drive.toast());
        assertEquals(1, cards(phone));
    }

    /** Real-name check on the H5 page; a wrong ID number is rejected with its reason, a resubmission passes. */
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
        assertTrue(submit(loaded(h5), "realName", "张三", "idNo", "110105194912310021").contains("身份证号码校验失败"));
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
        assertTrue(submit(loaded(h5), "realName", "张三", "idNo", "11010519491231002X").contains("认证成功"));
        backTo(main, h5);
        Drive.await(() -> state.getText().toString().equals("普通用户"));
        Drive.click(me, R.id.rel_auths);
        why = Drive.next(me, AuthFailActivity.class);
        final TextView passed = (TextView) why.findViewById(R.id.tvstatus0);
        Drive.await(() -> passed.getText().toString().equals("实名认证已通过审核"));
    }

    /** The face gate registers the face (liveTest 1); security settings then replace it with a new one. */
    @Test
    public void registerThenUpdateTheFace() throws Exception {
        String phone = user("1", true);
        synchronized (Store.get()) {
            Store.get().byPhone(phone).payPwd = Store.md5("135790");
        }
        SelfCenterActivity me = me(phone);
        Drive.click(me, R.id.lin_creditRating);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("请申请人进行人脸识别验证，认证通过即可使用。", title(gate));
        FaceLivenessActivity.setLivenessImages(Arrays.asList(face(0)));
        gate.findViewById(R.id.bt_bind).performClick();
        final FaceDetectExpActivity register = Drive.next(me, FaceDetectExpActivity.class);
        Drive.await(register::isFinishing);
        synchronized (Store.get()) {
            assertEquals("1", Store.get().byPhone(phone).liveTest);
        }

        Drive.click(me, R.id.lin_sting);
        SettingSafeActivity safe = Drive.next(me, SettingSafeActivity.class);
        final TextView upTime = (TextView) safe.findViewById(R.id.mText_baiduUpType);
        Drive.await(() -> upTime.getText().toString().startsWith("更新时间："));
        Drive.click(safe, R.id.rel_baiduUp);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("声明", ((TextView) notice.findViewById(R.id.dailog_new_title)).getText().toString());
        FaceLivenessActivity.setLivenessImages(Arrays.asList(face(1)));
        notice.findViewById(R.id.dailog_new_cancel).performClick();
        Drive.next(safe, FaceDetectExpActivity.class);
        assertEquals("人像更新成功 ", Drive.toast());
    }

    /** The registered face is what a face check compares with: on a new device another face is refused, the same one let in. */
    @Test
    public void faceCheckRefusesAnotherFace() throws Exception {
        String phone = user("1", false);
        synchronized (Store.get()) {
            Store.User u = Store.get().byPhone(phone);
            u.face.add(Base64.getDecoder().decode(face(0)));
            u.secretType = "1";
            u.devices.clear();
        }
        for (int who : new int[]{1, 0}) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Drive.type(login, R.id.et_username, phone);
            Drive.type(login, R.id.et_password, "abc13579");
            Drive.click(login, R.id.bt_login);
            Drive.await(() -> title(ShadowDialog.getLatestDialog()).equals("您当前换设备登录，需进行人脸验证！"));
            FaceLivenessActivity.setLivenessImages(Arrays.asList(face(who)));
            ShadowToast.reset();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_bind).performClick();
            FaceLivenessExpActivity_login check = Drive.next(login, FaceLivenessExpActivity_login.class);
            if (who == 1) {
                assertEquals("人脸比对不一致", Drive.toast());
                assertTrue(check.isFinishing());
            } else {
                Drive.next(check, MainActivity.class);
            }
            ShadowDialog.reset();
        }
    }

    /** A new avatar from the camera, then another from the gallery, each cropped, uploaded and shown. */
    @Test
    public void changeTheAvatarFromCameraThenGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        String phone = user("1", false);
        SelfCenterActivity me = me(phone);
        for (int item : new int[]{R.id.item_popupwindows_camera, R.id.item_popupwindows_Photo}) {
            byte[] avatar = changeAvatar(me, item, item == R.id.item_popupwindows_camera ? 0 : 1);
            Bitmap shown = ((BitmapDrawable) ((ImageView) me.findViewById(R.id.iv_head)).getDrawable()).getBitmap();
            assertEquals(300, shown.getWidth());
            String iconPath;
            synchronized (Store.get()) {
                iconPath = Store.get().byPhone(phone).iconPath;
            }
            URLConnection image = new URL(UrlConstants.SERVER_IP + "/getImage/" + iconPath).openConnection();
            assertTrue(Arrays.equals(avatar, image.getInputStream().readAllBytes()));
        }
    }

    /** Pay-password rule on the setting screen: empty, not six digits, too simple, no confirmation; none reaches the server. */
    @Test
    public void payPasswordRules() throws Exception {
        String phone = user("1", true);
        Drive.logIn(phone, "abc13579");
        AddPayPwdActivity add = Robolectric.buildActivity(AddPayPwdActivity.class).setup().get();
        String[][] cases = {{"", "", "请输入支付密码"}, {"13579", "13579", "请确认密码是否为6位数字"},
                {"123456", "123456", "密码过于简单，请重新输入"}, {"999999", "999999", "密码过于简单，请重新输入"},
                {"135790", "", "请输入确认支付密码"}};
        for (String[] c : cases) {
            Drive.type(add, R.id.ac_add_paypwd, c[0]);
            Drive.type(add, R.id.ac_add_ensurepaypwd, c[1]);
            Drive.click(add, R.id.bt_submitadd);
            assertEquals(c[0], c[2], Drive.toast());
        }
        synchronized (Store.get()) {
            assertEquals(null, Store.get().byPhone(phone).payPwd);
        }
    }

    /** The real-name review checks the name and the ID number (length, digits, GB 11643 check digit; a small x counts). */
    @Test
    public void realNameReviewChecksTheIdNumber() throws Exception {
        String phone = user("-1", false);
        Drive.logIn(phone, "abc13579");
        SmrzActivity smrz = Robolectric.buildActivity(SmrzActivity.class).setup().get();
        Drive.click(smrz, R.id.bt_zdsh);
        XYKtActivity h5 = Drive.next(smrz, XYKtActivity.class);
        String[][] cases = {{"张三", "11010519491231002", "身份证号码校验失败"}, {"张三", "1101051949123100X2", "身份证号码校验失败"},
                {"张", "11010519491231002X", "姓名不正确"}, {"张三", "11010519491231002x", "认证成功"}};
        for (String[] c : cases) {
            assertTrue(c[1], submit(loaded(h5), "realName", c[0], "idNo", c[1]).contains(c[2]));
        }
        synchronized (Store.get()) {
            assertEquals("11010519491231002X", Store.get().byPhone(phone).idNo);
            assertEquals("1", Store.get().byPhone(phone).authStatus);
        }
    }
}
