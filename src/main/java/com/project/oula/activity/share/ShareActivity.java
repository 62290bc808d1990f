/*
 * Shows a share menu whose entries open the QR promotion screen, a document screen, or a direct
 * share of a promotion link. What is visible is set in two places: initView reacts to a "name"
 * extra on the launching intent, and onResume shows the two promotion entries only when the stored
 * member status is "1". The link-share entry posts the merchant id with the stored token, saves
 * the returned tgCodeNo and share text in the "code" preferences, and hands both to
 * UmengShareUtils. It also passes a QR bitmap of tgCodeNo made by createQRImage.
 */
package com.project.oula.activity.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UmengShareUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.url.getUserState;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Replaced by a new helper on each successful reply in sendAgentRequest.
     */
    private UmengShareUtils umengShareUtils;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_share);
    }

    private LinearLayout mLin_fxewm;
    private LinearLayout mLin_mssm;


    private LinearLayout mLin_fxmp4;
    private LinearLayout mLin_fxweb;
    private LinearLayout mLin_wak;

    private ImageButton leftButton;

    @Override
    public void initView() {

        mLin_fxewm = (LinearLayout) findViewById(R.id.mLin_fxewm);
        mLin_wak = (LinearLayout) findViewById(R.id.mLin_wak);

        mLin_fxweb = (LinearLayout) findViewById(R.id.mLin_fxweb);


        leftButton = (ImageButton) findViewById(R.id.leftButton);

        // Any non-null "name" extra, even an empty one, selects the variant without the document
        // entry and with a back button; without the extra the back button stays gone.
        if (getIntent().getStringExtra("name") != null) {
            mLin_wak.setVisibility(View.GONE);
            // mLin_fxmp4 and mLin_mssm are never looked up from the layout
            if (mLin_fxmp4 != null) {
                mLin_fxmp4.setVisibility(View.GONE);
            }
            if (mLin_mssm != null) {
                mLin_mssm.setVisibility(View.GONE);
            }
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);

        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLin_fxewm.setOnClickListener(this);
        mLin_wak.setOnClickListener(this);
        mLin_fxweb.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once in initView, so a status stored while this
        // screen was paused takes effect on return; the default "0" hides both entries when
        // nothing is stored.
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.MEMBERSTATUS, "0")
                .equals("1")) {
            mLin_fxewm.setVisibility(View.VISIBLE);
            mLin_fxweb.setVisibility(View.VISIBLE);
        } else {
            mLin_fxewm.setVisibility(View.GONE);
            mLin_fxweb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both promotion entries first call UserAuthState and start nothing when it returns false;
        // the document entry opens without that check.
        switch (v.getId()) {
            case R.id.mLin_fxewm:
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    startActivity(new Intent(getActivity(), ShareTgActivity2.class));
                }
                break;
            case R.id.mLin_wak:

                startActivity(new Intent(getActivity(), DocumentActivity.class));

                break;

            case R.id.mLin_fxweb:
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    try {
                        sendAgentRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    // 获取推广信息并分享
    public void sendAgentRequest() throws JSONException {
        // The dialog is dismissed in both onResponse and onErrorResponse.
        progressDialog.show();
        String url = UrlConstants.searchRebateMerInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("appType", "android");
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map map = parseJsonMap(response);
                LogUtil.i("数据请求", "onResponse: " + map.toString());
                // Only respCode "000" with a non-null tgCodeNo leads to a share; any other reply
                // just closes the dialog, with no toast.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {//成功
                    if (map.containsKey("tgCodeNo") && map.get("tgCodeNo") != null) {
                        // A missing or null Sharecontent or Sharetitle becomes an empty string
                        // instead of stopping the share.
                        String Sharecontent = "";
                        String Sharetitle = "";
                        if (map.containsKey("Sharecontent") && map.get("Sharecontent") != null) {
                            Sharecontent = map.get("Sharecontent").toString();
                        }
                        if (map.containsKey("Sharetitle") && map.get("Sharetitle") != null) {
                            Sharetitle = map.get("Sharetitle").toString();
                        }
                        // tgCodeNo goes under "url" in the "code" preferences file, the same key
                        // ShareTgActivity2 writes; each commit writes synchronously.
                        SharedPreferences sp = getSharedPreferences("code", Context.MODE_PRIVATE);
                        sp.edit().putString("url", "" + map.get("tgCodeNo").toString()).commit();//分享地址
                        sp.edit().putString("Sharecontent", "" + Sharecontent).commit();
                        Bitmap bitmap = createQRImage(map.get("tgCodeNo").toString());
                        // The bitmap is passed on as returned, null included; the last argument is
                        // 1 here and 2 in ShareTgActivity2, where a captured card is shared.
                        umengShareUtils = new UmengShareUtils(ShareActivity.this.getActivity(), Sharecontent, map.get("tgCodeNo").toString(), Sharetitle, bitmap, 1);
                        umengShareUtils.share();
                    }
                }

            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Static, so every call to createQRImage produces a 200 by 200 image.
     */
    private static int QR_WIDTH = 200, QR_HEIGHT = 200;

    /**
     * Returns null for null or empty input and when ZXing throws WriterException; otherwise an
     * ARGB_8888 bitmap with black modules on white.
     */
    public static Bitmap createQRImage(String url) {
        if (url == null || "".equals(url) || url.length() < 1) {
            return null;
        }
        Bitmap bitmap = null;
        // 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        try {
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint makes non-ASCII characters in the link encode as UTF-8 bytes.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // Row-major flattening: the module at x=5, y=2 lands at index 2*200+5 = 405.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        // Opaque black for a set module, opaque white (0xffffffff) otherwise.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            // The stride of QR_WIDTH matches the y * QR_WIDTH + x layout used to fill the array.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
