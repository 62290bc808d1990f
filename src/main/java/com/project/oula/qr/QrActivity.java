package com.project.oula.qr;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.sk.SK_PaymentAmtActivity;
import com.project.oula.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫：从相机预览帧里识别收款二维码，校验后到输入金额（码上没有金额）或付款界面（码上有金额）。
 */
public class QrActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private boolean decoded = false;

    @Override
    public void initLayout() {
        setContentView(R.layout.qr_activity);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_text)).setText(getIntent().getStringExtra("text"));
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.e(e);
            showToast("无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            decoded = true;
            camera.stopPreview();
            sendValidationRequest(result.getText());
        } catch (Exception e) {
            // 这一帧里没有二维码，等下一帧
        }
    }

    /** 校验收款码，和收款码长按付款走同一个接口 */
    public void sendValidationRequest(final String code) throws JSONException {
        progressDialog.show();
        JSONObject params = new JSONObject();
        params.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        params.put("codeInformation", code);
        params.put("location", PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> params = parseJsonMap(result);
                if (params.get("respCode") == null || !params.get("respCode").toString().equals("000")) {
                    showToast(value(params, "respDesc", "系统返回数据失败！"));
                    finish();
                    return;
                }
                Intent intent = new Intent(getActivity(), params.containsKey("money") ? YlOnlineCodeActivityBank.class : SK_PaymentAmtActivity.class);
                intent.putExtra("content", code);
                intent.putExtra("transAmt", value(params, "money", ""));
                intent.putExtra("commodityInfo", value(params, "reason", ""));
                intent.putExtra("sameMin", value(params, "sameMin", "0"));
                intent.putExtra("MinTranAmtmin", value(params, "MinTranAmtmin", "0"));
                intent.putExtra("realName", value(params, "realName", ""));
                intent.putExtra("iconPath", value(params, "iconPath", ""));
                intent.putExtra("MinTran", value(params, "MinTran", "0"));
                intent.putExtra("feeType", value(params, "feeType", "0"));
                startActivity(intent);
                finish();
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
                finish();
            }
        }.postToken(UrlConstants.getValidationTwo(), params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    private static String value(Map<String, Object> params, String key, String def) {
        return params.containsKey(key) ? params.get(key).toString() : def;
    }
}
