package com.project.oula.activity.login;

import static org.junit.Assert.assertTrue;

import com.project.oula.CarouselActivity;
import com.project.oula.Drive;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.login.register.RegisterStep1Activity;
import com.project.oula.activity.login.register.RegisterStep2Activity;
import com.project.oula.activity.login.register.RegisterStep3Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.OulaServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        OulaServer.start();
        Drive.grantPermissions();
    }

    /** J1: a new user registers from the intro screen and lands on the home tabs. */
    @Test
    public void registerFromTheIntroScreen() throws Exception {
        String phone = Drive.newPhone();
        CarouselActivity carousel = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        Drive.click(carousel, R.id.mBut_register);
        RegisterStep1Activity step1 = Drive.next(carousel, RegisterStep1Activity.class);
        Drive.type(step1, R.id.et_reg_username, phone);
        Drive.type(step1, R.id.et_reg_invitecode, "123456");
        Drive.click(step1, R.id.iv_check);
        Drive.click(step1, R.id.bt_step2_next);
        RegisterStep2Activity step2 = Drive.next(step1, RegisterStep2Activity.class);
        Drive.await(() -> Drive.sms(phone) != null);
        Drive.type(step2, R.id.set_trade_passw_edit, Drive.sms(phone));
        Drive.click(step2, R.id.bt_reg3_next);
        RegisterStep3Activity step3 = Drive.next(step2, RegisterStep3Activity.class);
        Drive.type(step3, R.id.et_inputpwd, "abc13579");
        Drive.type(step3, R.id.et_ensure_inputpwd, "abc13579");
        Drive.click(step3, R.id.bt_reg_finish);
        Drive.next(step3, MainActivity.class);
        assertTrue(ShadowToast.showedToast("注册成功"));
    }

    /** J2: a known user logs in with the password; the next start logs in by itself. */
    @Test
    public void logInWithThePasswordThenAutomatically() throws Exception {
        String phone = Drive.newPhone();
        Drive.signUp(phone, "abc13579");
        Drive.logIn(phone, "abc13579");
        assertTrue(ShadowToast.showedToast("登录成功"));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Drive.next(again, MainActivity.class);
    }
}
