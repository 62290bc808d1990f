/*
 * Shows a payment-collection QR code and routes the user onward once it is scanned or
 * long-pressed. onResume styles the page from MinTran, feeType and the stored coupon switch,
 * checks GPS and location permission, then calls CreateCollectionCode. That call posts amount,
 * remarks, fee and coupon choices and the location to the server. On success it stores
 * codeInformation in urls along with the limit and status fields, then renders the code either on
 * a background thread with a downloaded icon (handed back through handler message 0) or directly
 * with the bundled launcher icon. Long-pressing the code calls HuifuFunctionValidation, SKEvent
 * events fill the payment-record list, and the save button downloads the high-resolution image and
 * writes it through saveFile.
 */
package com.project.oula.activity.home.sk;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SKEvent;
import com.evtevia.view.view.SelectSKPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.next.CouponActivity;
import com.project.oula.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.qr.QrActivity;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.ImageLoadOptions;
import com.project.oula.util.PermissionUtils;
import com.project.oula.util.QRCode;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;
import com.project.oula.util.url.getUserState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in String fields that the server response overwrites. Flags such as rateStatus,
 * quotaStatus and selectBillStatus are later parsed with Integer.valueOf, so they must stay
 * integer strings.
 */
public class Sk_CodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the amount-setting screen; onActivityResult only reacts to results carrying
     * this code.
     */
    public static final int REQUEST_CODE_BACK = 102;
    private ImageView iv_sk_code;
    private ImageButton leftButton;
    private ImageButton leftButton2;
    private TextView tv_title;
    private Bitmap bitmap;
    private TextView mText_bc;
    private TextView mText_coupon;
    private ImageView mIma_red;
    private TextView mText_sk_title;
    private ListView mListView_sk_code;
    private LayoutInflater layoutInflater;
    private ArrayList<Map<String, Object>> mList_admin = new ArrayList<Map<String, Object>>();
    /**
     * High-resolution image key from the last successful response; the save button refuses to
     * download while it is empty.
     */
    private String codeHDLink = "";
    /**
     * Filled from preferences in initView and again when the scanner is opened;
     * HuifuFunctionValidation sends this field, while CreateCollectionCode reads its own local
     * copy.
     */
    private String location = "";
    /**
     * sameMin, sameMax and MinTranAmtmin are forwarded to SK_PaymentAmtActivity as amount limits;
     * sameMin and MinTranAmtmin are replaced by each successful code response.
     */
    private String sameMin = "";
    private String MinTranAmtmin = "";
    private String sameMax = "50000";
    /**
     * rateStatus, quotaStatus and selectBillStatus default to "0"; any value above zero turns on
     * the red dot and is passed to the settings popup.
     */
    private String rateStatus = "0";
    private String quotaStatus = "0";
    private String feeType = "0";
    /**
     * "1" switches the page to small-amount styling and forces couponType and withdrType to "66"
     * before the request.
     */
    private String MinTran = "0";
    private String selectBillStatus = "0";
    private String money = "";
    private String remarks = "";
    private String couponType = "";
    private String withdrType = "";

    private LocationManager locationManager;
    /**
     * Loaded from preferences on every resume; long-pressing the code only validates it while this
     * equals "0".
     */
    private String QRCode_2 = "0";
    private String rate = "";
    private String rateOther = "";
    private String rateOtherAdditional = "";
    private String couponAmt = "";
    private String couponMax = "";
    private String couponMin = "";
    public RelativeLayout mRelative_bj;
    private LinearLayout mLin_bg;
    private TextView mText_setting_Amt;
    private TextView mText_Collection_Amt;
    private TextView mText_Remarks_Amt;
    private LinearLayout mLin_amt;
    private LinearLayout mLin_listView;
    private LinearLayout mLin_conupon;
    private View mVew_coupon;
    private SelectSKPopupWindow menuWindow;
    /**
     * Code content from codeInformation; while empty, a long-press does nothing and no code image
     * exists.
     */
    private String urls = "";
    private int QR_WIDTH = 500, QR_HEIGHT = 500;
    /**
     * Written from a background thread when an icon path is configured and read by handler message
     * 0, which falls back to the bundled icon if it is null or at most 10 pixels wide.
     */
    public Bitmap mBitmap;
    /**
     * Save gate; end() sets it back to true after every save attempt.
     */
    private boolean ifFileCode = true;
    /**
     * progressDialog covers the two network calls and progressDialog2 the image save; each is
     * created lazily on first use and then reused.
     */
    public Dialog progressDialog;
    public Dialog progressDialog2;
    public LinearLayout mLinear_bj;

    /**
     * Request codes for the camera (10) and fine-location (20) permission prompts, matched in
     * onRequestPermissionsResult.
     */
    private static int CAMERA = 10;
    private static int ACCESS_FINE_LOCATION = 20;

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addCodeActivity(this);
        setContentView(R.layout.activity_sk_code);
        layoutInflater = LayoutInflater.from(getActivity());

        // Each extra is null when the caller did not supply it; MinTran and feeType get defaults
        // below, while money, remarks, couponType and withdrType may stay null and are checked
        // where they are used.
        couponType = getIntent().getStringExtra("couponType");
        withdrType = getIntent().getStringExtra("withdrType");
        money = getIntent().getStringExtra("money");
        remarks = getIntent().getStringExtra("remarks");
        MinTran = getIntent().getStringExtra("MinTran");
        feeType = getIntent().getStringExtra("feeType");
        // Absent MinTran becomes "0", meaning normal collection, so onResume and
        // CreateCollectionCode can compare it safely.
        MinTran = MinTran == null ? "0" : MinTran;//判断是否小额收款
        couponAmt = couponAmt == null ? "100" : couponAmt;//若单笔刷卡交易金额大于等于100元，则卡内转账提现券可自动打款到指定银行卡账户
        rateOtherAdditional = rateOtherAdditional == null ? "1" : rateOtherAdditional;//单笔交易金额与送提现券额度的比率
        rateOther = rateOther == null ? "1" : rateOther;//赠送手续费-微信/支付宝
        rate = rate == null ? "1" : rate;//T1,秒到-微信/支付宝
        sameMin = sameMin == null ? "10.00" : sameMin;
        sameMax = sameMax == null ? "50000" : sameMax;
        // A null feeType becomes "0"; only "1" hides the coupon area and forces couponType to
        // "66".
        feeType = feeType == null ? "0" : feeType;  //收款手续费
        LogUtil.i(TAG, "initLayout:   remarks:" + remarks + "   couponType:" + couponType + "   withdrType:" + withdrType + "   money:" + money + "   MinTran:" + MinTran +
                "   feeType:" + feeType);

        mList_admin.clear();
        mList_SKEcentBean.clear();
        mLocationClient.start();//定位服务开启
    }

    @Override
    public void initView() {
        // Relies on the extras already read by initLayout, since remarks and money are formatted
        // here.
        mText_setting_Amt = findViewById(R.id.mText_setting_Amt);
        mText_coupon = findViewById(R.id.mText_coupon);
        mText_sk_title = findViewById(R.id.mText_sk_title);
        mVew_coupon = findViewById(R.id.mVew_coupon);
        mText_Collection_Amt = findViewById(R.id.mText_Collection_Amt);
        mText_Remarks_Amt = findViewById(R.id.mText_Remarks_Amt);
        mText_bc = findViewById(R.id.mText_bc);
        tv_title = findViewById(R.id.tv_title);
        leftButton = findViewById(R.id.leftButton);
        leftButton2 = findViewById(R.id.leftButton2);

        mLin_amt = findViewById(R.id.mLin_amt);
        mLin_bg = findViewById(R.id.mLin_bg);
        mLin_conupon = findViewById(R.id.mLin_conupon);
        mLin_listView = findViewById(R.id.mLin_listView);
        mIma_red = findViewById(R.id.mIma_red);
        iv_sk_code = findViewById(R.id.iv_sk_code);
        mListView_sk_code = findViewById(R.id.mListView_sk_code);
        mRelative_bj = findViewById(R.id.mRelative_bj);
        mLinear_bj = findViewById(R.id.mLinear_bj);
        mText_setting_Amt.setOnClickListener(this);
        mText_coupon.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        leftButton2.setOnClickListener(this);
        mText_bc.setOnClickListener(this);
        mText_sk_title.setText(getResources().getString(R.string.app_name) + "扫一扫，向我付钱");

        // The remarks row is shown only for a non-empty remark; otherwise it keeps the visibility
        // set in the layout.
        if (remarks != null) {
            LogUtil.i("remarks=", remarks);
            if (remarks.length() > 0) {
                mText_Remarks_Amt.setVisibility(View.VISIBLE);
                mText_Remarks_Amt.setText(remarks);
            }
        }

        // Shows a fixed amount only when money parses as a positive number. The amount is
        // normalised to two decimals: "12." becomes "12.00", "12" becomes "12.00", "12.5" becomes
        // "12.50", and "12.34" is unchanged. A non-numeric string makes Double.valueOf throw
        // NumberFormatException.
        if ((money != null && !money.equals("")) && (Double.valueOf(money) > 0)) {
            // The trailing-dot case must be tested first, because split drops trailing empty
            // strings. For "12." it would return one part, and the ".00" branch would produce
            // "12..00".
            if (money.substring(money.length() - 1, money.length()).equals(".")) {
                money = money + "00";
            } else {
                String[] strs2 = money.split("\\.");
                LogUtil.i("strs2.length" + strs2.length);
                if (strs2.length == 1) {
                    money = money + ".00";
                } else {
                    LogUtil.i("strs2[0]" + strs2[0]);
                    LogUtil.i("strs2[1]" + strs2[1]);
                    LogUtil.i("strs2[1].length()" + strs2[1].length());
                    if (strs2[1].length() == 1) {
                        money = money + "0";
                    }
                }
            }
            // The amount row is only made visible here; when there is no amount, the "set amount"
            // text is shown instead.
            mLin_amt.setVisibility(View.VISIBLE);
            mText_Collection_Amt.setText(money);
        } else {
            mLin_amt.setVisibility(View.GONE);
            mText_setting_Amt.setText("设置金额");
        }

        // A long-press validates the code only when all four hold: location info is present,
        // chargeClick passes (identity, bank card and liveness all done), the stored QRCode flag
        // is "0", and urls is non-empty.
        iv_sk_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtil.i(TAG, "开始位置判断");
                if (Utils.isLocation(getActivity())) {//定位信息获取到
                    LogUtil.i(TAG, "获取到位置是 " + PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION));
                    if (chargeClick()) {//判断是否全部完成
                        if (QRCode_2.equals("0") && urls.length() > 0) {
                            //开始判断
                            try {
                                HuifuFunctionValidation(urls);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Returning false leaves the long-press unconsumed, so other long-press handling
                // on the view still runs.
                return false;
            }
        });

        // Caches the stored location for HuifuFunctionValidation; if no location is available yet,
        // the field keeps its empty default.
        if (Utils.isLocation(getActivity())) {//定位信息获取到
            location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the code screens through BaseApplication before finishing, and still passes
        // the key to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //关闭二维码界面
            BaseApplication.getInstance().exitcode();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.leftButton:
                //关闭二维码界面
                BaseApplication.getInstance().exitcode();
                finish();
                break;
            case R.id.leftButton2:
                //设置
                menuWindow = new SelectSKPopupWindow(getActivity(), itemsOnClick, 0);
                menuWindow.SetIma_explain(Integer.valueOf(rateStatus));
                menuWindow.SetIma_quotaexplain(Integer.valueOf(quotaStatus));
                String ISSHOWTRAN = PreferencesUtils.getString(getActivity(), PreferencesUtils.ISSHOWTRAN, "1");
                menuWindow.SetIma_select_bill(Integer.valueOf(ISSHOWTRAN), Integer.valueOf(selectBillStatus));
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.leftButton2), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                break;
            case R.id.mText_setting_Amt:
                //设置金额
                mIntent = new Intent(getActivity(), SK_Setting_AmtActivity_new.class);
                startActivityForResult(mIntent, REQUEST_CODE_BACK);
                break;
            case R.id.mText_coupon:
                //跳转到卡券界面
                mIntent = new Intent(getActivity(), CouponActivity.class);
                mIntent.putExtra("money", money);
                mIntent.putExtra("remarks", remarks);
                mIntent.putExtra("SK_type", "0");
                startActivity(mIntent);
                break;
            case R.id.mText_bc:
                //保存
                if (PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (ifFileCode) {
                        if (progressDialog2 == null) {
                            progressDialog2 = Utils.createLoadingDialog2(getActivity(), "保存中....");
                        }
                        progressDialog2.show();
                        // Runs on a worker thread because loadImageSync blocks while downloading
                        // the image.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        // The image is fetched only when storage is mounted and
                                        // codeHDLink is non-empty; otherwise a message is shown
                                        // and the dialog is closed.
                                        if (codeHDLink != null && (!codeHDLink.equals("") & codeHDLink.length() > 0)) {
                                            // Downloads SERVER_IP + "/getImage/" + codeHDLink as
                                            // ARGB_8888 and hands the bitmap to saveFile.
                                            DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                                                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                                                    .build();
                                            //保存到相册
                                            saveFile(ImageLoader.getInstance().loadImageSync(UrlConstants.SERVER_IP + "/getImage/" + codeHDLink, mDisplayImageOptions));
                                        } else {
                                            Utils.showToast(getActivity(), "图片链接异常，请重新生成二维码！");
                                            end();
                                        }
                                    } else {
                                        Utils.showToast(getActivity(), "内存卡不存在！");
                                        end();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    end();
                                } finally {
                                    // The finally block guarantees end() on every path, so the
                                    // dialog is closed even after an exception. On the catch path,
                                    // end() runs twice.
                                    end();
                                }
                            }
                        }).start();
                    }
                } else {
                    AuthUtils.showToAppSettingDialog(getActivity(), 1);//系统存储权限
                }

                break;

            default:
                break;
        }

    }

    /**
     * Resets the save gate and dismisses progressDialog2. Callers include the worker thread,
     * saveFile and the handler, so it may run several times for one save.
     */
    private void end() {
        LogUtil.i("end");
        //防止重复点击
        ifFileCode = true;
        //取消加载进度圈
        try {
            // Dismissing from the worker thread can throw; in that case the dismiss is retried on
            // the main looper.
            progressDialog2.dismiss();
        } catch (RuntimeException e) {
            LogUtil.i("Runtime Exception : " + e);
            // The posted retry swallows its own RuntimeException, so a second failure is only
            // logged.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressDialog2.dismiss();
                    } catch (RuntimeException e2) {
                        LogUtil.i("Runtime Exception : " + e2);
                    }
                }
            });
        }
    }

    /**
     * True only when identity authentication, bank binding and the liveness test are all complete.
     */
    public boolean chargeClick() {
        if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState() && getUserState.getInstance(getActivity()).UserLiveTestState()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and results without data. The returned extras replace money,
        // remarks, couponType and MinTran, including with null.
        if (requestCode == REQUEST_CODE_BACK && data != null) {
            //获取到返回的数据
            LogUtil.i(TAG, "onActivityResult: 得到返回的数据");
            String type = data.getStringExtra("type");
            money = data.getStringExtra("money");
            remarks = data.getStringExtra("remarks");
            couponType = data.getStringExtra("couponType");
            MinTran = data.getStringExtra("MinTran");
            LogUtil.i("type = ", type != null && !type.equals("") ? type : "");
            LogUtil.i("money = ", money != null && !money.equals("") ? money : "");
            LogUtil.i("remarks = ", remarks != null && !remarks.equals("") ? remarks : "");
            LogUtil.i("couponType = ", couponType != null && !couponType.equals("") ? couponType : "");
            LogUtil.i("MinTran = ", MinTran != null && !MinTran.equals("") ? MinTran : "");

            // type must be present. "1" means an amount was set: the amount and remarks are
            // redisplayed and a new code is requested. "0" removes the amount display.
            if (type.equals("1")) {
                //若不等于null并且不等于""
                if (remarks != null) {
                    LogUtil.i("remarks=", remarks);
                    if (remarks.length() > 0) {
                        mText_Remarks_Amt.setVisibility(View.VISIBLE);
                        mText_Remarks_Amt.setText(remarks);
                    }
                }
                // Same two-decimal normalisation as in initView; money must be non-empty here,
                // because substring on an empty string throws.
                if (money.substring(money.length() - 1, money.length()).equals(".")) {
                    money = money + "00";
                } else {
                    String[] strs2 = money.split("\\.");
                    LogUtil.i("strs2.length" + strs2.length);
                    if (strs2.length == 1) {
                        money = money + ".00";
                    } else {
                        LogUtil.i("strs2[0]" + strs2[0]);
                        LogUtil.i("strs2[1]" + strs2[1]);
                        LogUtil.i("strs2[1].length()" + strs2[1].length());
                        if (strs2[1].length() == 1) {
                            money = money + "0";
                        }
                    }
                }
                mLin_amt.setVisibility(View.VISIBLE);
                mText_Collection_Amt.setText(money);

                //重走http
                try {
                    // Requests a code carrying the new amount. onResume follows this callback in
                    // the Android lifecycle and may request again with the same fields.
                    CreateCollectionCode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type.equals("0")) {
                // No request is made here; the amount row is hidden and the "set amount" text is
                // restored.
                LogUtil.i("没有金额信息");
                //钱相关设置为0
                mText_setting_Amt.setText("设置金额");
                mLin_amt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the coupon button, its divider and its container together; coupenV shows all three.
     */
    private void coupenG() {
        mText_coupon.setVisibility(View.GONE);
        mVew_coupon.setVisibility(View.GONE);
        mLin_conupon.setVisibility(View.GONE);
    }

    private void coupenV() {
        mText_coupon.setVisibility(View.VISIBLE);
        mVew_coupon.setVisibility(View.VISIBLE);
        mLin_conupon.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新界面样式，并在定位可用时重新生成二维码
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume: ");
        // The QRCode flag is refreshed on every resume because it gates the long-press validation.
        QRCode_2 = PreferencesUtils.getString(getActivity(), PreferencesUtils.QRCODE);
        // Only MinTran "1" applies small-amount styling, forces couponType to "66" and hides
        // coupons. Other non-zero values leave the styling untouched.
        if (!TextUtils.isEmpty(MinTran) && !MinTran.equals("0")) {   //是小额收款
            if (MinTran.equals("1")) {  //是小额收款
                tv_title.setText("小额收款");
                mRelative_bj.setBackgroundResource(R.color.color_fd5144);
                mLinear_bj.setBackgroundResource(R.drawable.drawable_sx_bj_hui2);
                couponType = "66";
                coupenG();
            }
        } else {//普通收款
            // For normal collection, the coupon area follows the stored COUPONSTATUS, and "0"
            // hides it.
            mRelative_bj.setBackgroundResource(R.color.color_008FD7);
            mLinear_bj.setBackgroundResource(R.color.color_008FD7);
            String COUPONSTATUS = PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0");//默认0不展示
            if (COUPONSTATUS.equals("0")) {
                coupenG();
            } else {
                coupenV();
            }
        }

        // feeType "1" hides the coupon area after the branches above, so it overrides a visible
        // COUPONSTATUS.
        if (feeType != null && !feeType.equals("") && feeType.equals("1")) {//1：按照商户手续费 不展示
            coupenG();
        }

        //获取    手动打开GPS
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The code is requested only when GPS is on; otherwise the settings dialog (type 4) opens
        // and nothing is requested.
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnable) {
            if (Build.VERSION.SDK_INT >= 23) {
                //判断是否具有权限
                if (ContextCompat.checkSelfPermission(this, permissions2[0]) < 0) {
                    showPermissionsDialog(1);
                } else {
                    // Clearing the denial flag means a later missing permission triggers a fresh
                    // request rather than the settings dialog.
                    isPermission = false;
                    //重走http 二维码
                    try {
                        CreateCollectionCode();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //重走http 二维码
                try {
                    CreateCollectionCode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.i(TAG, "getMyLocation: 请打开GPS开关");
            // Dialog type 4 asks the user to enable GPS.
            AuthUtils.showToAppSettingDialog(getActivity(), 4);
        }

    }

    /**
     * Builds a 1000x1000 ARGB QR bitmap with the logo drawn into a 156-pixel square at the centre.
     * Error-correction level H lets scanners recover the modules the logo covers. Any exception,
     * including a null bm, returns null, and handler message 0 then falls back to the bundled
     * icon.
     */
    public Bitmap createQRCodeWithLogo(String url, Bitmap bm) {

        try {
            @SuppressWarnings("rawtypes")
            Hashtable hst = new Hashtable();
            /** 指定字符编码为“utf-8” */
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            /** 指定二维码的纠错等级为高级 */
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // UTF-8 encoding and level H are passed as hints; the matrix is requested at
            // 1000x1000, which the pixel loops below assume.
            QRCodeWriter writer = new QRCodeWriter();
            /** 生成二维码矩阵信息 */
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, 1000,
                    1000, hst);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            //二维码图片中间头像
            int middleX = width / 2;
            int middleY = height / 2;
            //图片缩放比例
            Matrix m = new Matrix();
            // Scales the logo to 2*78 = 156 pixels per side. A 312x312 icon gives sx = sy = 0.5,
            // and a 78-wide icon gives 2.0.
            float sx = (float) 2 * 78 / bm.getWidth();
            float sy = (float) 2 * 78 / bm.getHeight();
            m.setScale(sx, sy);// 设置缩放信息
            //将logo图片按martix设置的信息缩放
            Bitmap logoBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
            /** 定义数组长度为图片高度*图片宽度，用于记录像素信息 */
            int[] pixelsArray = new int[1000 * 1000];
            // Fills every pixel row by row, choosing logo, black module or white background for
            // each position.
            for (int y = 0; y < 1000; y++) {
                for (int x = 0; x < 1000; x++) {
                    // The bounds are exclusive. With width 1000, middleX is 500 and x runs 423 to
                    // 577, so logo coordinates x - 500 + 78 fall in 1 to 155 and stay inside the
                    // 156-pixel logo.
                    if (x > middleX - 78 && x < middleX + 78 && y > middleY - 78 && y < middleY + 78) {
                        //二维码中间位置填充logo上对应的像素
                        pixelsArray[y * width + x] = logoBitmap.getPixel(x - middleX + 78, y - middleY + 78);
                    } else if (matrix.get(x, y)) {
                        // Opaque black for set modules and opaque white otherwise, so the image
                        // carries no transparency.
                        pixelsArray[y * 1000 + x] = 0xff000000;
                    } else {
                        pixelsArray[y * 1000 + x] = 0xffffffff;
                    }
                }
            }
            /** 生成一个位图，并且将pixelsArray数组中的信息写入 图片格式 */
            Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
            // Stride 1000 matches the row-major index y * 1000 + x used above.
            bitmap.setPixels(pixelsArray, 0, 1000, 0, 0, 1000, 1000);
            return bitmap;
        } catch (Exception e) {
            // Any failure in encoding, scaling or pixel reads yields null instead of propagating.
            return null;
        }
    }

    /**
     * Writes the bitmap as a PNG under getPath()/AppPicture, creating the directory first. It asks
     * the media scanner to index the file and reports through handler message 1 on success or 2
     * otherwise.
     */
    public void saveFile(Bitmap bm) throws IOException {
        String fileName = getPath() + "/" + "AppPicture";
        File fileParent = new File(fileName);
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        // A millisecond timestamp gives each save its own file name, so repeated saves do not
        // overwrite each other.
        File file = new File(fileName, "img" + System.currentTimeMillis() + ".png");
        if (!file.exists()) {
            file.createNewFile();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (bm != null) {
                fos.flush();
                fos.close();
                // The scan broadcast makes the new file appear in gallery apps without waiting for
                // a rescan.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                getActivity().sendBroadcast(intent);
                // The toast is shown through the handler, because this method runs on the save
                // worker thread.
                handler.sendEmptyMessage(1);
            } else {
                fos.flush();
                fos.close();
                handler.sendEmptyMessage(2);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.i("FileNotFoundException : " + e);
        } catch (NullPointerException e) {
            LogUtil.i("NullPointerException : " + e);
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogUtil.i("Runtime Exception : " + e);
        } finally {
            LogUtil.i("finally: ");
            // end() runs in finally and again after the try, so the dialog is closed on every
            // path.
            end();
        }
        LogUtil.i("finally1111111: ");
        end();

    }

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and these UI updates run there. What 0 shows the code, 1 reports a saved image, and 2
     * reports a failed save.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The width check of more than 10 rejects a missing or degenerate bitmap before
                // the fallback is composed.
                if (mBitmap != null && mBitmap.getWidth() > 10) {
                    iv_sk_code.setImageBitmap(mBitmap);
                } else {
                    //创建二维码图片
                    iv_sk_code.setImageBitmap(QRCode.createQRCodeWithLogo(urls, 1000, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher108)));
                }
            } else if (msg.what == 1) {
                //保存二维码
                LogUtil.i("图片已保存至相册/" + getResources().getString(R.string.fileName) + "/AppPicture");
                showToast(getActivity(), "图片已保存至相册/" + getResources().getString(R.string.fileName) + "/AppPicture");
                end();

            } else if (msg.what == 2) {
                LogUtil.i("保存失败");
                showToast(getActivity(), "保存失败");
                end();

            }
        }
    };

    /**
     * Payment records received through SKEvent, deduplicated by moneyId and kept in descending
     * moneyId order for the list.
     */
    private ArrayList<SKEcentBean> mList_SKEcentBean = new ArrayList<SKEcentBean>();

    /**
     * Parses the event content as JSON and adds one record. Missing keys become empty strings.
     */
    public void onEventMainThread(SKEvent event) {
        String content = event.getContent();
        LogUtil.i(TAG, "SKEvent: content :" + content);
        LogUtil.i("mActivity" + getActivity().getClass().getName());
        LogUtil.i(TAG, "SKEvent: event :" + event.toString());
        Map<String, Object> Url = new HashMap<>();
        // setUtf prepares the raw event text before it is parsed into a map.
        String url = HttpRequest.setUtf(content);
        Url = HttpRequest.parseJsonMap(url);

        SKEcentBean  mSKEcentBean  = new SKEcentBean(
                Url.containsKey("moneyId") ? Url.get("moneyId").toString() : "",
                Url.containsKey("moneyType") ? Url.get("moneyType").toString() : "",
                Url.containsKey("name") ? Url.get("name").toString() : "",
                Url.containsKey("iconPath") ? Url.get("iconPath").toString() : "",
                Url.containsKey("type") ? Url.get("type").toString() : "",
                Url.containsKey("money") ? Url.get("money").toString() : "");
        // The new record is appended first; the loop below then makes every entry with the same
        // moneyId point to it.
        mList_SKEcentBean.add(mSKEcentBean);
        // Example: the list holds A (id 5, paying), then B (id 5, success) arrives. After the add
        // the list is [A, B]. This loop sets index 0 to B, giving [B, B], and the dedupe loop
        // leaves [B].
        for (int i = 0; i < mList_SKEcentBean.size(); i++) {
            LogUtil.i("i :" + i);
            LogUtil.i("Bean.get(i).getMoneyId():" + mList_SKEcentBean.get(i).getMoneyId());

            LogUtil.i("params.get(moneyId):" + Url.get("moneyId"));
            LogUtil.i(mList_SKEcentBean.get(i).getMoneyId().equals(Url.get("moneyId")));
            if (mList_SKEcentBean.get(i).getMoneyId().equals(Url.get("moneyId"))) {
                mList_SKEcentBean.set(i, mSKEcentBean);
            }
        }
        // Removes later duplicates in place; j is stepped back after each removal so the element
        // that shifted into slot j is also checked.
        for (int i = 0; i < mList_SKEcentBean.size() - 1; i++) {
            //移除重复的元素
            for (int j = i + 1; j < mList_SKEcentBean.size(); j++) {
                if (mList_SKEcentBean.get(i).equals(mList_SKEcentBean.get(j))) {
                    mList_SKEcentBean.remove(j);
                    j = j - 1;  //因为j处的元素已经被移除了,所以需要j-1
                }
            }
        }
        LogUtil.i("mList_SKEcentBean：" + mList_SKEcentBean.size());
        //list排序
        Collections.sort(mList_SKEcentBean, new Comparator<SKEcentBean>() {
            @Override
            public int compare(SKEcentBean lhs, SKEcentBean rhs) {
                // Compares moneyId as integers, so every record needs a numeric moneyId. An empty
                // one (missing key) makes Integer.valueOf throw NumberFormatException.
                return Integer.valueOf(lhs.getMoneyId()).compareTo(Integer.valueOf(rhs.getMoneyId()));
            }
        });
        // Reversing the ascending sort gives descending moneyId order, so the highest id shows
        // first.
        Collections.reverse(mList_SKEcentBean);
        if (mList_SKEcentBean.size() > 0) {
            mLin_listView.setVisibility(View.VISIBLE);
        } else {
            mLin_listView.setVisibility(View.GONE);
        }

        // A new adapter is set on each event; the list container is only visible when at least one
        // record exists.
        mListView_sk_code.setAdapter(new SkItemAdapter());
        Utils.getListHeight(mListView_sk_code);


    }

    /**
     * 请求后台获取二维码
     */
    public void CreateCollectionCode() throws JSONException {

        // Posts the code request with the current fields and updates the whole screen from the
        // response. Several fields are overwritten before sending: small-amount mode and merchant
        // fee force couponType "66", and wallet coupons force withdrType "66".
        String url = UrlConstants.getCreateCollectionCode();
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(getActivity());
        }
        progressDialog.show();

        JSONObject params = new JSONObject();
        params.put("money", money);
        params.put("reason", remarks);
        params.put("feeType", feeType);
        params.put("MinTran", MinTran);
        //小额收款选择直接抵扣
        if (MinTran != null && MinTran.equals("1")) {
            // MinTran "1" forces both types to "66" whatever the user picked.
            couponType = "66";
            withdrType = "66";
        }
        //按照商户手续费
        if (feeType != null && feeType.equals("1")) {
            // feeType "1" forces couponType "66", which also keeps the wallet rule below from
            // firing.
            couponType = "66";
        }
        //钱包
        if (couponType != null && couponType.equals("2")) {
            // Runs after the two overrides above, so it only fires when couponType is still "2".
            withdrType = "66";
        }
        // With org.json, put with a null value removes the key, so a null couponType or withdrType
        // is left out of the request.
        params.put("couponType", couponType);
        params.put("withdrType", withdrType);
        String location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        // A stored location shorter than 2 characters is replaced by Utils.getCSname. That value
        // is written back to preferences only if it contains "市".
        if (location.length() < 2) {
            location = Utils.getCSname(getApplicationContext());
            if (location.contains("市")) {
                PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, location);
            }
        }
        params.put("location", location);

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.i("result:" + result);
                // The dialog is dismissed on every response, before any field is read.
                progressDialog.dismiss();
                Map<String, Object> params = new HashMap<>();
                params = parseJsonMap(result);
                // A missing respCode leaves the screen unchanged. "000" means success, and any
                // other code closes the code screens and shows respDesc.
                if (params.get("respCode") != null) {
                    if (params.get("respCode").toString().equals("000")) {
                        //成功
                        if (params.containsKey("codeInformation") && (params.get("codeInformation").toString()).length() > 0) {
                            // Success still requires a non-empty codeInformation; otherwise only a
                            // failure message is shown.
                            urls = params.get("codeInformation").toString();
                            // codeHDLink and sameMin are read without containsKey, so a successful
                            // response must contain both. The remaining fields fall back to the
                            // defaults given on each line.
                            codeHDLink = params.get("codeHDLink").toString();  //高清下载二维码链接
                            sameMin = params.get("sameMin").toString();  //小额支付限额
                            MinTranAmtmin = params.containsKey("MinTranAmtmin") ? params.get("MinTranAmtmin").toString() : "100";//小额支付限额
                            rateStatus = params.containsKey("rateStatus") ? params.get("rateStatus").toString() : "0";//判断“我的费率”没有点击
                            couponType = params.containsKey("couponType") ? params.get("couponType").toString() : couponType;//卡券
                            withdrType = params.containsKey("withdrType") ? params.get("withdrType").toString() : withdrType;//提现
                            quotaStatus = params.containsKey("quotaStatus") ? params.get("quotaStatus").toString() : "0";//判断“银行限额表”没有点击
                            selectBillStatus = params.containsKey("selectBillStatus") ? params.get("selectBillStatus").toString() : "0";//判断“账单设置”没有点击
                            rate = params.containsKey("rate") ? params.get("rate").toString() : "1";//T1,秒到-微信/支付宝
                            rateOther = params.containsKey("rateOther") ? params.get("rateOther").toString() : "3";//赠送手续费-微信/支付宝
                            rateOtherAdditional = params.containsKey("rateOtherAdditional") ? params.get("rateOtherAdditional").toString() : "1";//单笔交易金额与送提现券额度的比率
                            couponAmt = params.containsKey("couponAmt") ? params.get("couponAmt").toString() : "100";//若单笔刷卡交易金额大于等于100元，则卡内转账提现券可自动打款到指定银行卡账户
                            couponMax = params.containsKey("couponMax") ? params.get("couponMax").toString() : "50000";
                            couponMin = params.containsKey("couponMin") ? params.get("couponMin").toString() : "100";

                            // Any of the three status flags above zero shows the red dot on the
                            // settings button.
                            if (Integer.valueOf(rateStatus) > 0 || Integer.valueOf(quotaStatus) > 0 || Integer.valueOf(selectBillStatus) > 0) {
                                mIma_red.setVisibility(View.VISIBLE);
                            } else {
                                mIma_red.setVisibility(View.GONE);
                            }

                            // withdrType "1" to "3" map to voucher labels for the toast; other
                            // values, such as "66", give an empty label.
                            String withdrTypeStr = "";
                            if (withdrType != null && !withdrType.equals("")) {
                                if (withdrType.equals("1")) {
                                    withdrTypeStr = "-1提现券";
                                } else if (withdrType.equals("2")) {
                                    withdrTypeStr = "-2提现券";
                                } else if (withdrType.equals("3")) {
                                    withdrTypeStr = "-3提现券";
                                }
                            }
                            // couponType "0" to "4" set the coupon button text, colour and toast
                            // label. Other non-empty values, such as "66", leave the button
                            // unchanged, and an empty value resets it to the red "select" text.
                            String couponTypeStr = "";
                            if (couponType != null && !couponType.equals("")) {
                                if (couponType.equals("0")) {
                                    mText_coupon.setText("新人红包");
                                    mText_coupon.setTextColor(getResources().getColor(R.color.color_FAA267));
                                    couponTypeStr = "已选择新人红包";
                                } else if (couponType.equals("1")) {
                                    mText_coupon.setText("推荐红包");
                                    mText_coupon.setTextColor(getResources().getColor(R.color.color_FAA267));
                                    couponTypeStr = "已选择推荐红包";
                                } else if (couponType.equals("2")) {
                                    mText_coupon.setText("会员红包");
                                    mText_coupon.setTextColor(getResources().getColor(R.color.color_00ABEA));
                                    couponTypeStr = "已选择会员红包";
                                } else if (couponType.equals("3")) {
                                    mText_coupon.setText("定额红包");
                                    mText_coupon.setTextColor(getResources().getColor(R.color.color_FAA267));
                                    couponTypeStr = "已选择定额红包";
                                } else if (couponType.equals("4")) {
                                    mText_coupon.setText("积分红包");
                                    mText_coupon.setTextColor(getResources().getColor(R.color.color_FAA267));
                                    couponTypeStr = "已选择积分红包";
                                }
                            } else {
                                mText_coupon.setText("选择红包");
                                mText_coupon.setTextColor(getResources().getColor(R.color.color_ff5144));
                            }
                            //系统开关打开
                            ShowToast(couponTypeStr, withdrTypeStr);

                            String iconPath = PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH);
                            // When a server icon is configured, the code is composed off the main
                            // thread because loadImageSync blocks. Otherwise the bundled launcher
                            // icon is used right away.
                            if (iconPath.length() > 0) {
                                //判断是否有配置路径
                                new Thread(new Runnable() {
                                    // Downloads the icon without memory caching and stores the
                                    // result in mBitmap, then message 0 displays it on the main
                                    // thread.
                                    public void run() {
                                        ImageLoader mImageLoader = ImageLoader.getInstance();
                                        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                                                .cacheInMemory(false).build();
                                        mBitmap = Sk_CodeActivity.this.createQRCodeWithLogo(urls, mImageLoader.loadImageSync(UrlConstants.SERVER_IP + "/getImage/" + PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH), mDisplayImageOptions));
                                        handler.sendEmptyMessage(0);
                                    }
                                }).start();
                            } else {
                                //没有配置路径
                                mBitmap = QRCode.createQRCodeWithLogo(urls, 1000, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher108));
                                // The bundled-icon path sets the image directly, with no handler
                                // round trip.
                                iv_sk_code.setImageBitmap(mBitmap);
                            }


                        } else {
                            // The screen stays open with no code image, and urls keeps its
                            // previous value.
                            showToast("二维码生成失败，请返回重试");
                        }

                    } else {
                        //后台返回无法生成二维码
                        BaseApplication.getInstance().exitcode();
                        // A non-success code finishes the screen before the toast, and the toast
                        // uses getActivity() as its context.
                        finish();
                        Utils.showToast(getActivity(), params.containsKey("respDesc") ? params.get("respDesc").toString() : "");
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // A network failure finishes the screen without updating any field.
                progressDialog.dismiss();
                finish();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Shows a toast only when the stored COUPONSTATUS is not "0" and a coupon label was set.
     * Example: new-user coupon plus withdrType "1" gives "已选择新人红包 和 -1提现券".
     */
    private void ShowToast(String couponTypeStr, String withdrTypeStr) {
        String COUPONSTATUS = PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0");//默认0不展示
        if (!COUPONSTATUS.equals("0") && !mText_coupon.getText().toString().equals("选择红包")) {
            Utils.startAnimation(mText_coupon);
            //提示语  判断是否有提现券或者 优惠券
            if (couponTypeStr.length() > 0 && withdrTypeStr.length() > 0) {
                showToast(couponTypeStr + " 和 " + withdrTypeStr);
            } else {
                showToast(couponTypeStr + withdrTypeStr);
            }
        }
    }

    /**
     * 扫码后再次校验二维码信息
     *
     * @throws JSONException
     */
    public void HuifuFunctionValidation(String url) throws JSONException {
        // Posts merId, the code content and the cached location for server validation, then leaves
        // this screen in every outcome. A response without money opens the amount-entry screen; a
        // response with money opens the payment display screen.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(getActivity());
        }
        progressDialog.show();
        JSONObject params = new JSONObject();
        params.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        String URL = UrlConstants.getValidationTwo();
        params.put("codeInformation", url);
        // Uses the location field cached in initView, not a fresh preferences read.
        params.put("location", location);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "扫码成功后返回数据: " + result);
                Map<String, Object> params = new HashMap<>();
                params = parseJsonMap(result);
                Intent mIntent;
                if (params.get("respCode") != null) {
                    if (params.get("respCode").toString().equals("000")) {
                        // Whether money is present decides the route: absent means the payer must
                        // enter an amount, present means it is fixed.
                        if (!params.containsKey("money")) {
                            //到输入金额界面
                            mIntent = new Intent(getActivity(), SK_PaymentAmtActivity.class);
                            // Forwards the local limits sameMin, sameMax and MinTranAmtmin along
                            // with payee details from the response. MinTran and feeType default to
                            // "0" when absent.
                            mIntent.putExtra("content", url);
                            mIntent.putExtra("sameMin", sameMin);
                            mIntent.putExtra("sameMax", sameMax);
                            mIntent.putExtra("MinTranAmtmin", MinTranAmtmin);
                            mIntent.putExtra("realName", params.containsKey("realName") ? params.get("realName").toString() : "");
                            mIntent.putExtra("iconPath", params.containsKey("iconPath") ? params.get("iconPath").toString() : "");
                            mIntent.putExtra("MinTran", params.containsKey("MinTran") ? params.get("MinTran").toString() : "0");
                            mIntent.putExtra("feeType", params.containsKey("feeType") ? params.get("feeType").toString() : "0");
                            startActivity(mIntent);
                            //关闭二维码界面
                            BaseApplication.getInstance().exitcode();
                            finish();
                        } else {
                            //到展示收款界面
                            mIntent = new Intent(getActivity(), YlOnlineCodeActivityBank.class);
                            // The server's reason becomes commodityInfo and its money becomes
                            // transAmt. Unlike the other branch, this one does not call exitcode
                            // before finishing.
                            mIntent.putExtra("content", url);
                            mIntent.putExtra("commodityInfo", params.containsKey("reason") ? params.get("reason").toString() : "");
                            mIntent.putExtra("realName", params.containsKey("realName") ? params.get("realName").toString() : "");
                            mIntent.putExtra("transAmt", params.containsKey("money") ? params.get("money").toString() : "");
                            mIntent.putExtra("iconPath", params.containsKey("iconPath") ? params.get("iconPath").toString() : "");
                            mIntent.putExtra("MinTran", params.containsKey("MinTran") ? params.get("MinTran").toString() : "0");
                            mIntent.putExtra("feeType", params.containsKey("feeType") ? params.get("feeType").toString() : "0");
                            startActivity(mIntent);
                            finish();//关闭当前页面
                        }
                    } else {
                        // respDesc is read without containsKey, so a failed response must include
                        // it.
                        showToast(params.get("respDesc").toString());
                        finish();//关闭当前页面
                    }
                } else {
                    // With no respCode at all, a generic failure message is shown and the screen
                    // closes.
                    showToast("系统返回数据失败！");
                    finish();//关闭当前页面
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getResources().getString(R.string.error_prompt));
                finish();//关闭当前页面
            }
        }.postToken(URL, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }

    //实现onClick接口
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Forwards popup item clicks to onClick_popup.
        public void onClick(View v) {
            onClick_popup(v);
        }
    };

    private void onClick_popup(View v) {
        // The popup is dismissed before any navigation, whichever item was tapped.
        menuWindow.dismiss();
        Intent mIntent;
        switch (v.getId()) {
            case R.id.Re_popupwindows_quotaexplain:
                //银行限额表
                mIntent = new Intent(getActivity(), XYKtActivity.class);
                mIntent.putExtra("content", UrlConstants_html.getUrl_static_instructions());
                mIntent.putExtra("text", "银行限额表");
                startActivity(mIntent);
                break;
            case R.id.item_popupwindows_off:
                //开启条款
                //成功进入真正收款界面，判断认证和绑卡和活体
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState() && getUserState.getInstance(getActivity()).UserLiveTestState()) {
                    //判断是否有摄像头权限
                    if (Build.VERSION.SDK_INT >= 23) {
                        //判断是否具有权限
                        if (ContextCompat.checkSelfPermission(getActivity(), permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                            // Camera permission is requested, or the settings dialog is shown,
                            // instead of opening the scanner; nothing opens if the three user
                            // checks fail.
                            showPermissionsDialog(0);
                        } else {
                            // Refreshes the cached location before scanning so a later validation
                            // sends the current value.
                            location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
                            LogUtil.i("location", location);
                            mIntent = new Intent(getActivity(), QrActivity.class);
                            mIntent.putExtra("title", "扫一扫");
                            mIntent.putExtra("text", "将二维码放入框内，即可自动扫描");
                            startActivity(mIntent);

                        }
                    } else {
                        location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
                        LogUtil.i("location", location);
                        mIntent = new Intent(getActivity(), QrActivity.class);
                        mIntent.putExtra("title", "扫一扫");
                        mIntent.putExtra("text", "将二维码放入框内，即可自动扫描");
                        startActivity(mIntent);

                    }
                }
                break;
            case R.id.Re_popupwindows_explain:
                //我的费率
                mIntent = new Intent(getActivity(), XYKtActivity.class);
                mIntent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_my_rate());
                mIntent.putExtra("text", "我的费率");
                startActivity(mIntent);
                break;
            case R.id.Re_popupwindows_select_bill:
                //账单设置
                mIntent = new Intent(getActivity(), XYKtActivity.class);
                mIntent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_SettingSelect_bill());
                mIntent.putExtra("text", "账单设置");
                startActivity(mIntent);
                break;

            default:
                break;
        }

    }

    /**
     * permissions holds the camera permission and permissions2 fine location. isPermission and
     * isPermission0 record a denial of location and camera respectively.
     */
    private String[] permissions = {Manifest.permission.CAMERA};  //动态申请摄像头权限
    private boolean isPermission = false;//申请定位权限返回值
    private boolean isPermission0 = false;//申请摄像头权限返回值
    private String[] permissions2 = {Manifest.permission.ACCESS_FINE_LOCATION};  //动态申请定位权限

    /**
     * permissionType 1 handles location and any other value handles camera. After a recorded
     * denial, the settings dialog opens (type 3 for location, 2 for camera) instead of prompting
     * again.
     */
    public void showPermissionsDialog(final int permissionType) {
        //1 请求定位权限，其余请求相机权限
        if (permissionType == 1) {
            if (isPermission) {
                AuthUtils.showToAppSettingDialog(getActivity(), 3);
            } else {
                startRequestPermission2();
            }
        } else if (isPermission0) {
            AuthUtils.showToAppSettingDialog(getActivity(), 2);

        } else {
            startRequestPermission();
        }
    }

    /**
     * 开始提交请求权限
     */
    private void startRequestPermission() {
        LogUtil.i("startRequestPermission: ");
        // The result arrives in onRequestPermissionsResult with request code CAMERA.
        ActivityCompat.requestPermissions(getActivity(), permissions, CAMERA);
    }

    private void startRequestPermission2() {
        LogUtil.i("startRequestPermission2: ");
        // The result arrives with request code ACCESS_FINE_LOCATION; if granted, that callback
        // requests the code.
        ActivityCompat.requestPermissions(Sk_CodeActivity.this, permissions2, ACCESS_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both checks run in sequence, and each matches only its own request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == CAMERA && Build.VERSION.SDK_INT >= 23) {
            // An empty grantResults array, as when the request is interrupted, takes the else
            // branch and clears the denial flag.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                LogUtil.i(TAG, "onRequestPermissionsResult:CAMERA 权限获取失败");
                isPermission0 = true;
            } else {
                LogUtil.i(TAG, "onRequestPermissionsResult: CAMERA权限获取成功 ");
                isPermission0 = false;
            }
        }

        LogUtil.i(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == ACCESS_FINE_LOCATION && Build.VERSION.SDK_INT >= 23) {
            // A denial sets isPermission, so the next onResume opens the settings dialog instead
            // of prompting. A grant, or an empty result, requests the code immediately.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                LogUtil.e("请求权限报错，可能是权限被禁止");
                isPermission = true;
            } else {
                isPermission = false;
                LogUtil.i(TAG, "onRequestPermissionsResult: 权限获取成功");
                //重走http 二维码
                try {
                    CreateCollectionCode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Backs the payment-record list directly with mList_SKEcentBean, so the list must not change
     * while the adapter is displaying it.
     */
    private class SkItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList_SKEcentBean.size();
        }

        @Override
        public Object getItem(int position) {
            return mList_SKEcentBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Sk_CodeActivity.SkItemAdapter.ViewHolder holder = null;
            // Reuses recycled rows through the ViewHolder stored in the view tag, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null) {
                holder = new Sk_CodeActivity.SkItemAdapter.ViewHolder();
                view = layoutInflater.inflate(R.layout.sk_item, parent, false);

                holder.mimage_sk_icon = view.findViewById(R.id.mimage_sk_icon);
                holder.mText_sk_name = view.findViewById(R.id.mText_sk_name);
                holder.mText_sk_money = view.findViewById(R.id.mText_sk_money);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Sk_CodeActivity.SkItemAdapter.ViewHolder) convertView.getTag();
            }
            // moneyType "1" shows the amount in black, "2" shows a grey "paying" text, and any
            // other non-empty value shows failure in red.
            if (mList_SKEcentBean.get(position).getMoneyType().length() > 0) {
                String Type = mList_SKEcentBean.get(position).getMoneyType();
                //类型("前端类型：
                // 1 交易成功
                // 2 支付中
                // 其他 支付失败"
                if (Type.equals("1")) {
                    holder.mText_sk_money.setText("¥ " + mList_SKEcentBean.get(position).getMoney());
                    holder.mText_sk_money.setTextColor(getResources().getColor(R.color.black));
                } else if (Type.equals("2")) {
                    holder.mText_sk_money.setText("支付中...");
                    holder.mText_sk_money.setTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    holder.mText_sk_money.setText("交易失败");
                    holder.mText_sk_money.setTextColor(getResources().getColor(R.color.color_ff0000));
                }
            }
            if (mList_SKEcentBean.get(position).getName().length() > 0) {
                String realName = mList_SKEcentBean.get(position).getName();
                holder.mText_sk_name.setText(realName);
            }
            // A non-empty icon path loads SERVER_IP + "/getImage/" + path; otherwise the bundled
            // launcher icon is shown.
            if (mList_SKEcentBean.get(position).getIconPath().length() > 0) {
                String iconPath = mList_SKEcentBean.get(position).getIconPath();
                ImageLoader.getInstance().displayImage(UrlConstants.SERVER_IP + "/getImage/" + iconPath, holder.mimage_sk_icon, ImageLoadOptions.getOptions());
            } else {
                holder.mimage_sk_icon.setImageResource(R.drawable.ic_launcher);
            }


            return view;
        }

        /**
         * Caches the row's icon, name and amount views between getView calls.
         */
        private class ViewHolder {
            private ImageView mimage_sk_icon;
            private TextView mText_sk_name;
            private TextView mText_sk_money;

        }
    }

}
