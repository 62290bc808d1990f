package com.fenretix.sdk.wepay.utlis;

import android.app.Activity;
import android.content.Intent;

import com.fenretix.sdk.wepay.other.idcardcamera.camera.CameraActivity;

/**
 * 证件拍照：打开拍照页，拍下后识别，结果按请求码返回给调用的页面。
 * 请求码 1 身份证人像面，2 国徽面，3 银行卡。
 */
public class IDCardCamera {

    private final Activity mActivity;

    private IDCardCamera(Activity activity) {
        mActivity = activity;
    }

    public static IDCardCamera create(Activity activity) {
        return new IDCardCamera(activity);
    }

    public void openCamera(int requestCode) {
        mActivity.startActivityForResult(new Intent(mActivity, CameraActivity.class)
                .putExtra(CameraActivity.TAKE_TYPE, requestCode), requestCode);
    }
}
