/*
 * Shows a merchant's payment QR code and lets the user save it as an image. On each resume the
 * activity asks getUserInfo to refresh the account flags; its callback reads them back from
 * preferences and picks a dialog, a toast or a request for the collection URL. A successful
 * response is turned by createQRImage into a bitmap shown in ivewm. Tapping that image saves a
 * snapshot of the main layout through saveFile, but only after the callback has set isflo to true.
 */
package com.project.oula.activity_merchants.selfcenter;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.project.oula.util.AuthUtils;
import com.project.oula.util.PermissionUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;
import com.project.oula.util.url.getUserInfo;
import com.project.oula.util.url.getUserState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCodeActivity_merchants extends BaseActivity {

    private TextView tv_title;
    private TextView tv_save;
    private TextView text;
    private ImageView ivewm;
    private ImageView ivewm3;
    private ImageView img_cord_bg_1;
    private RelativeLayout main;

    private String authState = "";//认证状态
    private String merchantType = "0";//是否为商户
    private String merchantAuthMsg = "";//商户审核信息
    private String settlementstatus = "";//是否绑定过卡

    //保存到sdcard
    private static final String SAVE_PIC_PATH = Environment
            .getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED) ? Environment
            .getExternalStorageDirectory().getAbsolutePath()//sd存在的情况
            : "/mnt/sdcard";//没有sd卡的情况
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/baby/MyCode";

    /**
     * Set to true only when the merchant type is 1, 10 or 50 and settlementstatus is not "0", even
     * if the QR request is then skipped; the image click handler refuses to save while it is
     * false.
     */
    private Boolean isflo = false;

    /**
     * Side length in pixels used for the encoder size, the pixel buffer (700*700 = 490000 ints)
     * and the bitmap, so both values must stay in step with each other.
     */
    private int QR_WIDTH = 700;
    private int QR_HEIGHT = 700;

    /**
     * Holds the last payUrl received; createQRImage is given this value.
     */
    private String urls = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_cord_activity_merchants);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: ");
        // Put back to their starting values on every resume; the callback below overwrites them
        // from preferences.
        authState = "0";//认证状态
        merchantType = "0";//是否为商户
        merchantAuthMsg = "";//商户审核信息
        settlementstatus = "0";//是否绑定过卡
        getUserInfo instance = getUserInfo.getInstance(getActivity(), progressDialog);
        instance.geturlinfo();
        instance.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
            @Override
            public void getDataSuccess() {
                LogUtil.i("getUserInfo 回调");
                authState = PreferencesUtils.getString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS);//认证状态
                merchantType = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERCHANTTYPE);//是否为商户
                merchantAuthMsg = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERCHANTAUTHMSG);//商户审核信息
                settlementstatus = PreferencesUtils.getString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS);//是否绑定过卡
                // Cleared on every refresh; only the bound-card branch below sets it back to true.
                isflo = false;

                // Nothing below runs unless UserAuthState() returns true. merchantType "0" offers
                // opening a merchant, 1/10/50 need a bound card, 90/900/500 show the review toast,
                // 91 shows the failure dialog with merchantAuthMsg, and any other value does
                // nothing.
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    if (merchantType.equals("0")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "您未开通商户", "开通商户", "开通小额商户", "1", 0);
                    } else if (merchantType.equals("1") || merchantType.equals("10") || merchantType.equals("50")) {
                        if (settlementstatus.equals("0")) {
                            AuthUtils.showBindcardDialog(getActivity(), 0);
                        } else {
                            isflo = true;
                            // The QR request is sent only when CREDITRATINGTYPE is "1"; otherwise
                            // the credit dialog appears and no code is generated, although isflo
                            // is already true.
                            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.CREDITRATINGTYPE).equals("1")) {
                                try {
                                    sendSmsRequest();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AuthUtils.showXinYongDialog(getActivity());
                            }

                        }
                    } else if (merchantType.equals("90") || merchantType.equals("900") || merchantType.equals("500")) {
                        showToast("商户审核中");//商户审核中
                    } else if (merchantType.equals("91")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "商户审核失败", "开通商户", "开通小额商户", merchantAuthMsg, 0);
                    }
                }

            }
        });
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_save = (TextView) findViewById(R.id.tv_save);
        text = (TextView) findViewById(R.id.text);
        main = (RelativeLayout) findViewById(R.id.main2);
        ivewm = (ImageView) findViewById(R.id.ivewm2);
        ivewm3 = (ImageView) findViewById(R.id.ivewm3);
        img_cord_bg_1 = (ImageView) findViewById(R.id.img_cord_bg_1);

        ivewm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs both isflo and the write-storage permission; without the permission
                // the user is sent to the app-settings dialog instead.
                if(isflo){
                    if (PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        try {
                            // Hides text before main is converted to a bitmap; nothing here makes
                            // it visible again.
                            text.setVisibility(View.GONE);
                            saveFile(Utils.convertViewToBitmap(main));//将View直接转化成Bitmap
                            // Reached only when saveFile returns without throwing.
                            showToast("图片已保存至相册");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //跳转系统设置权限设置页面
                        AuthUtils.showToAppSettingDialog(getActivity(),1);
                    }
                }else{
                    showToast("请先开通");
                }

            }
        });
    }

    //二维码接口
    public void sendSmsRequest() throws JSONException {
        // Both response callbacks dismiss this dialog.
        progressDialog.show();
        String url = UrlConstants.getCollectionCode();
        // 创建JSONObject 对象
        JSONObject jsonObject = new JSONObject();
        // The request body carries the stored merchant id and the platform name; the token is
        // passed separately to postToken.
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("appType", "android");

        new HttpRequest(getApplicationContext()){
            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();
                Map<String, Object> resultMap = parseJsonMap(result);
                // Only respCode "000" counts as success; any other code just closes the dialog
                // with no message and leaves the image unchanged.
                if (resultMap.get("respCode")!=null&&resultMap.get("respCode").toString().equals("000")) {


                    urls = resultMap.get("payUrl").toString();
                    createQRImage(urls);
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
     * 生成二维码
     *
     * @param url
     */
    public void createQRImage(String url) {
        try {
            // A null or empty URL returns without touching the image view, so any earlier code
            // stays shown.
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }

            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // Makes the encoder treat the URL text as UTF-8.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);

            // Row-major buffer: module (x, y) goes to index y*QR_WIDTH+x, so (3, 2) maps to
            // 2*700+3 = 1403; set modules become opaque black and the rest opaque white.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // Stride is QR_WIDTH because each row of the array is exactly one bitmap row.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            ivewm.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存文件到指定路径
     *
     * @param bm
     * @throws IOException
     */
    public void saveFile(Bitmap bm) throws IOException {
        // Every save writes the same MyCode.png, so a new save replaces the previous one.
        File dirfile = new File(SAVE_REAL_PATH);
        if (!dirfile.exists()) {
            dirfile.mkdirs();
        }
        File myCaptureFile = new File(SAVE_REAL_PATH, "MyCode" + ".png");
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        FileOutputStream bos = null;
        try {
            bos = new FileOutputStream(myCaptureFile);
            // PNG is lossless, so the quality value of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Rethrown so the caller skips the success toast.
            throw e;
        }
        bos.flush();
        bos.close();

        // Asks the media scanner to index the new file so it shows up in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(myCaptureFile);
        intent.setData(uri);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Sets mImi to the screen width with height width*702/1029, and main to the same width with
     * height width*1029/702; with a 1080 px screen, integer division gives 736 and 1583. The casts
     * need mImi inside a RelativeLayout and main inside a LinearLayout, and cheight is only
     * logged.
     */
    public void setViewhw(ImageView mImi){
        int cwidth = Utils.getScreenWidth(getActivity());
        int cheight = Utils.getScreenHeight(getActivity());
        LogUtil.i("cheight "+ cheight);
        LogUtil.i("cwidth "+ cwidth);
        RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) mImi.getLayoutParams();
        LinearLayout.LayoutParams para2 = (LinearLayout.LayoutParams) main.getLayoutParams();
        para1.width = cwidth;
        para2.width = cwidth;
        para1.height = (cwidth*702)/1029;
        para2.height = (cwidth*1029)/702;
        LogUtil.i("cwidth "+ para1.width);
        LogUtil.i("height "+ para1.height);
    }

}
