/*
 * Asks the server for the merchant's payment URL, draws it as a QR code in `ivewm`, and only then
 * attaches the save and share click handlers. Control runs initView → sendSmsRequest → async
 * onResponse → createQRImage. A QR code is drawn only when the response has respCode "000". Saving
 * and sharing both use a bitmap snapshot of the whole `main` layout rather than the bare QR
 * bitmap. Saving writes the snapshot to a file and asks the media scanner to index it.
 */
package com.project.oula.activity.selfcenter.code;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.project.oula.util.Utils;
import com.project.oula.util.url.getUserState;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 我的聚合收款码 </p>
 */
public class MyCodeActivity extends BaseActivity {

    private ImageButton leftButton;
    private TextView tv_title;
    /**
     * Used both as the encode size and as the row stride of the pixel array in createQRImage.
     */
    private int QR_WIDTH = 150, QR_HEIGHT = 150;//二维码图片大小
    private LinearLayout main;
    private TextView tv_share, tv_save, tvssave, tv_sharess;
    private ImageView ivewm, ivicon, ivicon1;
    private UmengShareUtils umengShareUtils;


    @Override
    public void initLayout() {
        setContentView(R.layout.myfkcode);

    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        main = (LinearLayout) findViewById(R.id.main);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tvssave = (TextView) findViewById(R.id.tvssave);
        tv_sharess = (TextView) findViewById(R.id.tv_sharess);
        ivewm = (ImageView) findViewById(R.id.ivewm);
        ivicon = (ImageView) findViewById(R.id.emicon1);
        ivicon1 = (ImageView) findViewById(R.id.ivicon);
        // Keeps a 309:702 height-to-width ratio at full screen width. A 1080 px screen gives 1080
        // / 702 * 309 ≈ 475.4, which is truncated to 475; the next call gives 230 for 150:702.
        setP(ivicon, 309, 702);//图片高宽
        setP(ivicon1, 150, 702);//图片高宽
        leftButton = (ImageButton) findViewById(R.id.leftButton1);
        tv_title.setText("聚合收款码");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        // The request runs asynchronously; only the JSON building inside it can throw here.
        try {
            sendSmsRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets the view's width to the screen width and its height to width / b * a. The view's layout
     * params must be LinearLayout.LayoutParams, or the cast throws ClassCastException.
     */
    public void setP(View v, int a, int b) {
        //调整图片大小
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) v.getLayoutParams(); //取控件当前的布局参数
        linearParams.width = Utils.getScreenWidth(getActivity());// 控件的宽设成屏幕宽度
        linearParams.height = (int) (Double.valueOf(Utils.getScreenWidth(getActivity()) + "") / Double.valueOf(b + "") * Double.valueOf(a + ""));// 控件的高按比例计算

        v.setLayoutParams(linearParams);
    }

    /**
     * 收款码接口请求
     */
    public void sendSmsRequest() throws JSONException {
        // Dismissed in both onResponse and onErrorResponse, so every request outcome closes it.
        progressDialog.show();

        String str_url = UrlConstants.getCollectionCode();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("appType", "android");

        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                LogUtil.e("result***", response);
                progressDialog.dismiss();
                Map map = parseJsonMap(response);

                // Any other respCode closes the dialog without drawing a code or showing a
                // message.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    createQRImage(map.get("payUrl").toString());

                }

            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(str_url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 生成二维码图像
     */
    public void createQRImage(String url) {
        try {
            //判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // UTF-8 is requested so that non-ASCII characters in the URL encode correctly.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            //图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            // Row-major layout: pixel (x=3, y=2) sits at 2 * 150 + 3 = 303.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black and unset modules opaque white.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {

                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }


                }
            }

            //生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            ivewm.setImageBitmap(bitmap);
            tvssave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The snapshot is taken at click time, so it includes the QR image drawn
                        // above.
                        saveFile(convertViewToBitmap(main));
                        Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Unlike save, the share image is captured once here and is reused for every share
            // click.
            umengShareUtils = new UmengShareUtils(getActivity(), getActivity().getString(R.string.app_name),
                    url, getActivity().getString(R.string.app_name), convertViewToBitmap(main), 2);
            //分享
            tv_sharess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing proceeds only when the user-authentication state check passes.
                    if (getUserState.getInstance(getActivity()).UserAuthState()){
                        umengShareUtils.share();
                    }

                }
            });

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存二维码图片
     *
     * @throws IOException
     */

    public void saveFile(Bitmap bitmap) throws IOException {
        String path = getPath() + "MyCode";
        File file2 = new File(path);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        // A fixed file name means each save overwrites the previous image.
        File file = new File(path, "MyCode.png");
        if (!file.exists()) {
            file.createNewFile();
        }
        //把图片保存至本地
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        // Encodes as JPEG at quality 80. FileOutputStream truncates the file first, so no old
        // bytes remain.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        //保存图片后发送广播通知更新数据库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        getActivity().sendBroadcast(intent);
    }



    /**
     * 截图
     */
    public Bitmap convertViewToBitmap(View view) {
        // The view must already be laid out. A zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
