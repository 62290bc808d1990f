package com.fenretix.sdk.wepay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.fenretix.sdk.wepay.other.idcardcamera.camera.CameraActivity;
import com.fenretix.sdk.wepay.ui.activity.AddBankCardActivity;
import com.fenretix.sdk.wepay.ui.activity.AuthImageSourceActivity;
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity;
import com.fenretix.sdk.wepay.ui.activity.AuthenticationPhoneActivity;
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity;
import com.fenretix.sdk.wepay.ui.activity.BindCardWebActivity;
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity;
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity;
import com.fenretix.sdk.wepay.ui.activity.FaceActivity;
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity;
import com.fenretix.sdk.wepay.ui.activity.H5Activity;
import com.fenretix.sdk.wepay.ui.activity.HtcjActivity;
import com.fenretix.sdk.wepay.ui.activity.ResultActivity;
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity;
import com.fenretix.sdk.wepay.ui.activity.SettingActivity;
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardActivity;
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardResultActivity;
import com.fenretix.sdk.wepay.ui.activity.UserInfoActivity;
import com.welmebex.service.sdk.ui.activity.ServicesWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkScreensTest {

    /** Every screen of the wallet SDK opens with the extras its callers pass. */
    @Test
    public void everySdkScreenOpens() {
        Object[][] screens = {
                {AuthenticationActivity.class, new Intent().putExtra("kaptchaId", "")},
                {AuthenticationPhoneActivity.class, new Intent().putExtra("phoneNumber", "13800000000").putExtra("isAdd", true)
                        .putExtra("bindCardId", "b1").putExtra("isShowCvv", true)},
                {AuthImageSourceActivity.class, new Intent().putExtra(AuthImageSourceActivity.KEY_REQUEST_CODE, 1)},
                {BankCardActivity.class, new Intent()},
                {AddBankCardActivity.class, new Intent().putExtra("sourceType", 1)},
                {BindCardWebActivity.class, new Intent().putExtra("url", "about:blank")},
                {CertificateActivity.class, new Intent().putExtra("updateCertificate", true)},
                {CheckPwdActivity.class, new Intent().putExtra("sourceType", 2)},
                {FaceActivity.class, new Intent().putExtra("businessCode", "ONLINEPAY")},
                {HtcjActivity.class, new Intent().putExtra("businessCode", "ONLINEPAY")},
                {FindPasswordActivity.class, new Intent()},
                {H5Activity.class, new Intent().putExtra("toolBarTitle", "协议").putExtra("url", "about:blank")},
                {ResultActivity.class, new Intent().putExtra("source", "forgetPassword")},
                {SetPwdActivity.class, new Intent().putExtra("businessCode", "ONLINEPAY")},
                {SettingActivity.class, new Intent()},
                {UploadIdCardActivity.class, new Intent().putExtra("businessCode", "ONLINEPAY")},
                {UploadIdCardResultActivity.class, new Intent()},
                {UserInfoActivity.class, new Intent()},
                {CameraActivity.class, new Intent()},
                {ServicesWebActivity.class, new Intent().putExtra("token", "t")},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            Intent intent = ((Intent) screen[1]).setClassName("com.project.oula", type.getName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertNotNull(type.getSimpleName(), activity.getWindow().getDecorView());
            assertFalse(type.getSimpleName(), activity.isFinishing());
        }
    }
}
