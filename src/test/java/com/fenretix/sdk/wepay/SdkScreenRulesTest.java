package com.fenretix.sdk.wepay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenretix.sdk.wepay.net.bean.Beans;
import com.fenretix.sdk.wepay.other.liveness.silent.SilentLivenessDialog;
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity;
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity;
import com.fenretix.sdk.wepay.ui.activity.FaceActivity;
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity;
import com.fenretix.sdk.wepay.ui.activity.SettingActivity;
import com.fenretix.sdk.wepay.ui.activity.UserInfoActivity;
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity;
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardActivity;
import com.fenretix.sdk.wepay.ui.view.keyboard.FenretixPasswordInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Rules of the SDK screens that hold without a wallet server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkScreenRulesTest {

    /** A new pay password is typed twice; a different second entry starts over. */
    @Test
    public void setPwdAsksTwiceAndRejectsAMismatch() {
        SetPwdActivity activity = Robolectric.buildActivity(SetPwdActivity.class,
                new Intent().putExtra("businessCode", "ONLINEPAY")).setup().get();
        FenretixPasswordInputView input = activity.findViewById(R.id.webox_setPwd_pwd_input);
        type(input, "123456");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("请再次确认新密码", input.getMessageText());
        assertEquals("", input.getPassword());
        type(input, "654321");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请设置新密码", input.getMessageText());
        assertEquals("两次输入密码不一致，请重新输入", text(input, "两次输入密码不一致，请重新输入"));
    }

    /** The face screen starts the liveness capture, shows the result after it and the start page again after a failure. */
    @Test
    public void faceScreenFollowsTheLivenessCapture() {
        ActivityController<FaceActivity> controller = Robolectric.buildActivity(FaceActivity.class,
                new Intent().putExtra("businessCode", "ONLINEPAY")).setup();
        FaceActivity activity = controller.get();
        button(activity, "开始采集").performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SilentLivenessDialog.class.getName(), capture.getComponent().getClassName());

        controller.pause();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("image_path", "/no/such.jpg"));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提交认证", button(activity, "提交认证").getText().toString());

        controller.pause();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始采集", button(activity, "开始采集").getText().toString());
        assertEquals("人像采集未完成，请重试", text(activity.findViewById(R.id.layout_top), "人像采集未完成，请重试"));
    }

    /** The ID card upload needs both sides, recognised, before it is sent. */
    @Test
    public void uploadIdCardNeedsBothSides() throws Exception {
        UploadIdCardActivity activity = Robolectric.buildActivity(UploadIdCardActivity.class,
                new Intent().putExtra("businessCode", "ONLINEPAY")).setup().get();
        View submit = activity.findViewById(R.id.upload_id_card_submit);
        submit.performClick();
        assertEquals("请上传身份证人像面", ShadowToast.getTextOfLatestToast());

        File photo = File.createTempFile("front", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle front = new Bundle();
        front.putParcelable("data", new Beans.OcrResult("SUCCESS", "110101199001011234", "", "北京", "19900101", "汉", "男", ""));
        activity.findViewById(R.id.upload_id_card_portrait_add_layout).performClick();
        Intent portraitPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(portraitPicker, 17, new Intent().putExtra("image_path", photo.getPath())
                .putExtra("image_idNo", "110101199001011234").putExtra("idNo_front_data", front));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upload_id_card_portrait_img).getVisibility());
        submit.performClick();
        assertEquals("请上传身份证国徽面", ShadowToast.getTextOfLatestToast());
    }

    /** The security settings lead to the certificate, password and real-name screens; face pay shows only when offered. */
    @Test
    public void settingsOpenTheirScreens() {
        Intent withFace = new Intent().putExtra("bean", new Beans.WalletSafety("true", "OPEN"));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, withFace).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_face_switch).getVisibility());
        assertEquals(true, ((android.widget.Switch) activity.findViewById(R.id.switch_face)).isChecked());
        int[] rows = {R.id.rl_certificate, R.id.rl_update, R.id.rl_find, R.id.rl_user_info};
        Class<?>[] screens = {CertificateActivity.class, CheckPwdActivity.class, FindPasswordActivity.class, UserInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        Intent noFace = new Intent().putExtra("bean", new Beans.WalletSafety("false", ""));
        activity = Robolectric.buildActivity(SettingActivity.class, noFace).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_face_switch).getVisibility());
    }

    private static void type(View keypadOwner, String digits) {
        for (String digit : digits.split("")) {
            WalletPayFlowTest.key(keypadOwner, digit).performClick();
        }
    }

    private static Button button(Activity activity, String label) {
        return WalletPayFlowTest.key(activity.getWindow().getDecorView(), label);
    }

    /** The text of the first TextView under view that shows it, or null. */
    private static String text(View view, String expected) {
        if (view instanceof TextView && expected.equals(((TextView) view).getText().toString())) {
            return expected;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = text(((ViewGroup) view).getChildAt(i), expected);
                if (found != null) return found;
            }
        }
        return null;
    }
}
