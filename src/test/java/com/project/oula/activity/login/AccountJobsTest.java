package com.project.oula.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.CarouselActivity;
import com.project.oula.Drive;
import com.project.oula.JobTestBase;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.login.forget.ForgetPwdStep1Activity;
import com.project.oula.activity.login.register.RegisterStep1Activity;
import com.project.oula.activity.login.register.RegisterStep2Activity;
import com.project.oula.activity.login.register.RegisterStep3Activity;
import com.project.oula.activity.selfcenter.SelfCenterActivity;
import com.project.oula.activity.selfcenter.sett.SettingSafeActivity;
import com.project.oula.activity.selfcenter.sett.pwd.XiugaiPwdActivity;
import com.project.oula.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_login;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTestBase {

    /** A new user registers from the intro screen and lands on the home tabs; a taken phone and a wrong code are refused. */
    @Test
    public void registerFromTheIntroScreen() throws Exception {
        String taken = Drive.newPhone(), phone = Drive.newPhone();
        Drive.signUp(taken, "abc13579");
        CarouselActivity carousel = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        Drive.click(carousel, R.id.mBut_register);
        RegisterStep1Activity step1 = Drive.next(carousel, RegisterStep1Activity.class);
        Drive.type(step1, R.id.et_reg_username, taken);
        Drive.type(step1, R.id.et_reg_invitecode, "123456");
        Drive.click(step1, R.id.iv_check);
        Drive.click(step1, R.id.bt_step2_next);
        assertEquals("手机号已注册", Drive.toast());
        Drive.type(step1, R.id.et_reg_username, phone);
        Drive.click(step1, R.id.bt_step2_next);
        RegisterStep2Activity step2 = Drive.next(step1, RegisterStep2Activity.class);
        Drive.settle();
        Drive.type(step2, R.id.set_trade_passw_edit, Drive.sms(phone).equals("000000") ? "111111" : "000000");
        Drive.click(step2, R.id.bt_reg3_next);
        assertEquals("验证码错误", Drive.toast());
        Drive.type(step2, R.id.set_trade_passw_edit, Drive.sms(phone));
        Drive.click(step2, R.id.bt_reg3_next);
        RegisterStep3Activity step3 = Drive.next(step2, RegisterStep3Activity.class);
        Drive.type(step3, R.id.et_inputpwd, "abc13579");
        Drive.type(step3, R.id.et_ensure_inputpwd, "abc13579");
        Drive.click(step3, R.id.bt_reg_finish);
        Drive.next(step3, MainActivity.class);
        assertTrue(ShadowToast.showedToast("注册成功"));
    }

    /** A known user logs in with the password (a wrong one first) and sees the login's notices; the next starts log in by themselves. */
    @Test
    public void logInWithThePasswordThenAutomatically() throws Exception {
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        LoginActivity wrong = Drive.logInFromTheLauncher(phone, "abc24680");
        assertEquals("用户名或密码错误", Drive.toast());
        assertNull(Shadows.shadowOf(wrong).peekNextStartedActivity());
        MainActivity main = Drive.logIn(phone, "abc13579");
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(Store.md5("abc13579"), main.getSharedPreferences("self", 0).getString("loginPwd", "")); // not the password
        main.onWindowFocusChanged(true);
        assertTrue(Drive.texts(ShadowDialog.getLatestDialog()).contains("注册成功，新人红包已放入您的卡包"));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Drive.next(again, MainActivity.class);
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Drive.next(third, MainActivity.class);
    }

    /** The user signed up on another phone; this one is checked by an SMS code (a wrong one first). */
    @Test
    public void verifyANewDeviceBySms() throws Exception {
        String phone = Drive.newPhone();
        signUpOnAnotherPhone(phone, "abc13579");
        LoginActivity login = Drive.logInFromTheLauncher(phone, "abc13579");
        dialogSaying("您当前换设备登录，需进行短信验证！").findViewById(R.id.bt_bind).performClick();
        VerifyPhoneActivity verify = Drive.next(login, VerifyPhoneActivity.class);
        Drive.settle();
        Drive.type(verify, R.id.set_trade_passw_edit, Drive.sms(phone).equals("000000") ? "111111" : "000000");
        Drive.click(verify, R.id.bt_reg3_next);
        assertEquals("验证码错误", Drive.toast());
        Drive.type(verify, R.id.set_trade_passw_edit, Drive.sms(phone));
        Drive.click(verify, R.id.bt_reg3_next);
        Drive.next(verify, MainActivity.class);
        assertEquals("登录成功", Drive.toast());
    }

    /** The user chose the face check on the other phone; someone else faces the camera first, then the user. */
    @Test
    public void verifyANewDeviceByFace() throws Exception {
        String phone = Drive.newPhone();
        synchronized (Store.get()) {
            Store.User u = signUpOnAnotherPhone(phone, "abc13579");
            u.face.add(face(1));
            u.liveTest = "1";
            u.secretType = "1";
        }
        LoginActivity login = Drive.logInFromTheLauncher(phone, "abc13579");
        FaceLivenessExpActivity_login camera = faceCheck(login, face(2));
        Drive.awaitToast("人脸比对不一致");
        assertTrue(camera.isFinishing());

        Drive.click(login, R.id.bt_login);
        camera = faceCheck(login, face(1));
        Drive.next(camera, MainActivity.class);
        assertEquals("登录成功", Drive.toast());
    }

    /** The user forgot the password, sets a new one by SMS (one that breaks the rule first) and logs in with it. */
    @Test
    public void recoverAForgottenPassword() throws Exception {
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        CarouselActivity carousel = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        Drive.click(carousel, R.id.mBut_login);
        LoginActivity login = Drive.next(carousel, LoginActivity.class);
        Drive.click(login, R.id.tv_forgetpwd);
        ForgetPwdStep1Activity forget = Drive.next(login, ForgetPwdStep1Activity.class);
        Drive.type(forget, R.id.et_phone, phone);
        Drive.click(forget, R.id.bt_sendyzm);
        assertEquals("验证码已发送", Drive.toast());
        Drive.type(forget, R.id.et_yzm, Drive.sms(phone));
        Drive.type(forget, R.id.et_newpwd, "abcdefgh");
        Drive.type(forget, R.id.et_ensurenewpwd, "abcdefgh");
        Drive.click(forget, R.id.bt_modifu);
        assertEquals("密码需8位以上字母和数字，且不能过于简单", Drive.toast());
        Drive.type(forget, R.id.et_newpwd, "xyz24680");
        Drive.type(forget, R.id.et_ensurenewpwd, "xyz24680");
        Drive.click(forget, R.id.bt_modifu);
        assertEquals("密码已重置，请用新密码登录", Drive.toast());
        assertTrue(forget.isFinishing());

        Drive.type(login, R.id.et_username, phone);
        Drive.type(login, R.id.et_password, "xyz24680");
        Drive.click(login, R.id.bt_login);
        Drive.next(login, MainActivity.class);
        assertEquals("登录成功", Drive.toast());
    }

    /** In the security settings the user changes the login password (a wrong old one first); the app logs in with the new one. */
    @Test
    public void changeTheLoginPassword() throws Exception {
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        SettingSafeActivity safe = securitySettings(phone, "abc13579");
        Drive.click(safe, R.id.rel_pwd1);
        XiugaiPwdActivity change = Drive.next(safe, XiugaiPwdActivity.class);
        Drive.type(change, R.id.et_oldpwd, "abc24680");
        Drive.type(change, R.id.et_newpwd, "xyz24680");
        Drive.type(change, R.id.et_ensurenewpwd, "xyz24680");
        Drive.click(change, R.id.bt_modifu);
        assertEquals("原密码错误", Drive.toast());
        Drive.type(change, R.id.et_oldpwd, "abc13579");
        Drive.click(change, R.id.bt_modifu);
        assertEquals("修改密码成功", Drive.toast());
        // it starts the login screen twice; the one on top is the one the user sees
        Shadows.shadowOf(change).getNextStartedActivity();
        LoginActivity login = Drive.next(change, LoginActivity.class);
        Drive.next(login, MainActivity.class);
        assertEquals("登录成功", Drive.toast());
    }

    /** The security settings (no face to update yet); the user taps log out, cancels once, then logs out for real. */
    @Test
    public void logOutFromTheSecuritySettings() throws Exception {
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        SettingSafeActivity safe = securitySettings(phone, "abc13579");
        Drive.await(() -> !safe.progressDialog.isShowing());
        assertEquals(View.GONE, safe.findViewById(R.id.mText_baiduUpType).getVisibility()); // no face registered yet
        Drive.click(safe, R.id.lin_out);
        dialogSaying("确定退出当前账户?").findViewById(R.id.bt_bind).performClick();
        assertFalse(safe.isFinishing());
        Drive.click(safe, R.id.lin_out);
        dialogSaying("确定退出当前账户?").findViewById(R.id.bt_nobind).performClick();
        LoginActivity login = Drive.next(safe, LoginActivity.class);
        assertTrue(safe.isFinishing());
        assertEquals("", PreferencesUtils.getString(login, PreferencesUtils.MERID));
        assertFalse(login.getSharedPreferences("self", 0).getBoolean("login", true));
        assertFalse(login.progressDialog.isShowing());
    }

    /** The login answer on a phone the account does not trust: SMS unless the user chose the face and has one; 130 for a closing account. */
    @Test
    public void loginAnswerDecidesTheDeviceCheck() throws Exception {
        String phone = Drive.newPhone();
        Store.User u = signUpOnAnotherPhone(phone, "abc13579");
        LoginActivity login = Drive.logInFromTheLauncher(phone, "abc13579");
        dialogSaying("您当前换设备登录，需进行短信验证！").dismiss();
        synchronized (Store.get()) {
            u.secretType = "1";
        }
        Drive.click(login, R.id.bt_login);
        dialogSaying("您当前换设备登录，需进行短信验证！").dismiss();
        synchronized (Store.get()) {
            u.face.add(face(1));
        }
        Drive.click(login, R.id.bt_login);
        dialogSaying("您当前换设备登录，需进行人脸验证！").dismiss();
        synchronized (Store.get()) {
            u.cancelled = true;
        }
        Drive.click(login, R.id.bt_login);
        Drive.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dailog_new_message) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dailog_new_message)).getText().toString()
                .startsWith("当前账号正在申请注销"));
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
    }

    /** The login password rule (8+ characters, letters and digits, digits not trivial) as the change and recovery screens apply it. */
    @Test
    public void loginPasswordRuleOnTheScreens() throws Exception {
        XiugaiPwdActivity change = Robolectric.buildActivity(XiugaiPwdActivity.class).setup().get();
        String[][] cases = {
                {"", "abc13579", "abc13579", "请输入原密码"},
                {"abc13579", "ab13579", "ab13579", "密码长度小于8位，请重新输入"},
                {"abc13579", "abcd1234", "abcd1234", "密码中数字部分过于简单，请重新输入"},
                {"abc13579", "abcdefgh", "abcdefgh", "密码字母或数字过于简单，请重新输入"},
                {"abc13579", "xyz24680", "xyz24681", "两次密码不一致,请重新输入"},
        };
        for (String[] c : cases) {
            Drive.type(change, R.id.et_oldpwd, c[0]);
            Drive.type(change, R.id.et_newpwd, c[1]);
            Drive.type(change, R.id.et_ensurenewpwd, c[2]);
            Drive.click(change, R.id.bt_modifu);
            assertEquals(c[1], c[3], Drive.toast());
            assertFalse(change.progressDialog.isShowing());
        }

        ForgetPwdStep1Activity forget = Robolectric.buildActivity(ForgetPwdStep1Activity.class).setup().get();
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        Drive.type(forget, R.id.et_phone, phone);
        Drive.click(forget, R.id.bt_sendyzm);
        assertEquals("验证码已发送", Drive.toast());
        String[][] forgetCases = {
                {"000000".equals(Drive.sms(phone)) ? "111111" : "000000", "xyz24680", "xyz24680", "验证码错误"},
                {Drive.sms(phone), "abcd1234", "abcd1234", "密码需8位以上字母和数字，且不能过于简单"},
                {Drive.sms(phone), "xyz2468", "xyz2468", "密码需8位以上字母和数字，且不能过于简单"},
                {Drive.sms(phone), "xyz24680", "xyz24681", "两次密码不一致,请重新输入"},
        };
        for (String[] c : forgetCases) {
            Drive.type(forget, R.id.et_yzm, c[0]);
            Drive.type(forget, R.id.et_newpwd, c[1]);
            Drive.type(forget, R.id.et_ensurenewpwd, c[2]);
            Drive.click(forget, R.id.bt_modifu);
            assertEquals(c[1], c[3], Drive.toast());
        }
        synchronized (Store.get()) {
            assertEquals(Store.md5("abc13579"), Store.get().byPhone(phone).loginPwd);
        }
    }

    /** Recovery by SMS only for a known phone. */
    @Test
    public void recoveryCodeGoesOnlyToAKnownPhone() throws Exception {
        ForgetPwdStep1Activity forget = Robolectric.buildActivity(ForgetPwdStep1Activity.class).setup().get();
        String phone = Drive.newPhone();
        Drive.type(forget, R.id.et_phone, phone);
        Drive.click(forget, R.id.bt_sendyzm);
        assertEquals("用户不存在", Drive.toast());
        assertNull(Drive.sms(phone));
        Drive.type(forget, R.id.et_phone, "1391234");
        Drive.click(forget, R.id.bt_sendyzm);
        assertEquals("请输入正确的手机号", Drive.toast());
    }

    /** A token the server no longer knows (the account logged in on another phone) sends the user back to the login screen, logged out. */
    @Test
    public void unknownTokenGoesBackToLogin() throws Exception {
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        MainActivity main = Drive.logIn(phone, "abc13579");
        assertEquals("登录成功", Drive.toast());
        synchronized (Store.get()) {
            Store.get().byPhone(phone).token = Store.get().newToken();
        }
        Activity me = Drive.tab(main, R.id.line_bottom4);
        LoginActivity login = Drive.next(me, LoginActivity.class);
        assertEquals("登录已失效，请重新登录", Drive.toast());
        assertEquals("", PreferencesUtils.getString(login, PreferencesUtils.MERID));
        assertFalse(login.getSharedPreferences("self", 0).getBoolean("login", true));
        assertFalse(login.progressDialog.isShowing());
    }

    /** A user the server knows, registered from another phone than this one. */
    private static Store.User signUpOnAnotherPhone(String phone, String password) {
        synchronized (Store.get()) {
            return Store.get().register(phone, Store.md5(password), "860000000000001", "");
        }
    }

    /** Logs in, opens the "me" tab and its security settings. */
    private static SettingSafeActivity securitySettings(String phone, String password) throws Exception {
        MainActivity main = Drive.logIn(phone, password);
        assertEquals("登录成功", Drive.toast());
        SelfCenterActivity me = (SelfCenterActivity) Drive.tab(main, R.id.line_bottom4);
        Drive.click(me, R.id.lin_sting);
        return Drive.next(me, SettingSafeActivity.class);
    }

    /** Waits for the face dialog, taps it and opens the camera screen, which sees this picture. */
    private static FaceLivenessExpActivity_login faceCheck(LoginActivity login, byte[] picture) throws Exception {
        dialogSaying("您当前换设备登录，需进行人脸验证！").findViewById(R.id.bt_bind).performClick();
        FaceLivenessActivity.setLivenessImages(Collections.singletonList(Base64.getEncoder().encodeToString(picture)));
        return Drive.next(login, FaceLivenessExpActivity_login.class);
    }

    /** A picture of a face: light and dark squares laid out differently for each person. */
    private static byte[] face(int person) throws Exception {
        BufferedImage im = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                im.setRGB(x, y, ((x / 20 + y / 20 * person) % 2) == 0 ? 0xf0d0b0 : 0x302010);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "jpg", out);
        return out.toByteArray();
    }

    /** Waits for the dialog whose title says this. */
    private static Dialog dialogSaying(String title) throws InterruptedException {
        final Dialog[] found = new Dialog[1];
        Drive.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d.findViewById(R.id.txt_title);
                if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
