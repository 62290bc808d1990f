/*
 * Runs a face liveness check on top of the face SDK's activity and, once it passes, uploads the
 * captured frames for server-side face verification. Transaction details come from the shared
 * FaceBean map, and the liveness actions come from the FaceType intent extra, which onResume
 * splits on "&" into the SDK's action list. On completion the source frames are sorted, saved as
 * files and posted in one multipart request. The reply code then opens a web page, hands card and
 * transaction data to YlPayResultActivity_new, shows a retry/close/password dialog, fetches new
 * actions and restarts the screen, or closes it. The password path collects six digits and checks
 * their MD5 with the server before the same hand-off, and saved frames are deleted when the screen
 * closes through SetFinish or is destroyed.
 */
package com.project.oula.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.activity.sk.yl.YlPayResultActivity_new;
import com.project.oula.activity.widget.ExampleApplication;
import com.project.oula.activity.widget.TimeoutDialog;
import com.project.oula.http.HttpRequest;
import com.project.oula.http.MultipartRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.FaceBean;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;
import com.project.oula.util.url.Faceinit;
import com.project.oula.util.widget.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceLivenessExpActivity2 extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {
    private String TAG = "活体检测 ";
    private String picmaibo = "";//照片
    private Dialog progressDialog;
    private String CodeType = "";
    private String transAmt = "";
    private String content = "";
    private String FaceType = "";
    private String cardId = "";
    private TimeoutDialog mTimeoutDialog;
    private int position = 0;
    /**
     * Static, so every instance shares it, but onCreate replaces it with a new queue each time the
     * activity is created.
     */
    private static RequestQueue mSingleQueue;
    /**
     * Paths of the frames saved by saveImage; SetFinish and onDestroy use it to delete those files
     * again.
     */
    private List<String> list_picmaibo = new ArrayList<>();
    private String isTran = "";
    private String MinTran = "";
    private String isShowTranType = "";
    private Dialog dialog;
    private LinearLayout line0, line1, line2, line3, line4, line5, line6, line7, line8, line9, linedel;
    private TextView t1, t2, t3, t4, t5, t6;
    private ImageButton leftButton;
    /**
     * Files built from list_picmaibo for the multipart upload; it is cleared before each fill and
     * on close.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Digits typed on the password pad so far, at most six before showText sends them and resets
     * it to empty.
     */
    private String key = "";
    /**
     * The map from FaceBean.getMap(); onResume reads it without a null check, so it must be
     * non-null by then.
     */
    private Map<String, String> map;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for camera and storage access before the SDK starts capturing frames.
        Config.verifyCameraAndStoragePermissions(this);
        Config.verifyStoragePermissions(this);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        // Created once per instance; the upload and both HTTP helpers show and dismiss this same
        // dialog.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this);
        }
        LogUtil.i(TAG, "onCreate: " + savedInstanceState);


        // Values here come from the shared map, while CodeType and FaceType come from the
        // launching intent; onResume later replaces CodeType from the map.
        map = FaceBean.getMap();
        CodeType = getIntent().getStringExtra("CodeType");
        FaceType = getIntent().getStringExtra("FaceType");
        if (map != null) {
            transAmt = map.get("transAmt");//金额
            content = map.get("content");//说明
            cardId = map.get("cardId");
            isTran = map.get("isTran");
            MinTran = map.get("MinTran");
            isShowTranType = map.get("isShowTranType");


        }
        LogUtil.i(TAG, "onCreate: CodeType=" + CodeType + " transAmt=" + transAmt + " content=" + content + " isTran=" + isTran + " isShowTranType=" + isShowTranType + " cardId=" + cardId + " FaceType=" + FaceType + " MinTran=" + MinTran);
        // CodeType "100" registers this screen with a separate activity list kept by
        // BaseApplication, and any other value, including null, uses the general list.
        if (CodeType != null && CodeType.equals("100")) {

            BaseApplication.getInstance().addYlActivity(this);//添加到Acticity管理器
        } else {
            BaseApplication.getInstance().addActivity(this);//添加到Acticity管理器
        }
        /**
         * 人脸SDK初始化，必须加入
         */
        if (!Faceinit.getInstance(getActivity()).getSuccess()) {
            Faceinit.getInstance(getActivity()).initLicense();
        }
        // The SDK's close button goes through SetFinish so the result extras are set and saved
        // frames are removed.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SetFinish();
                LogUtil.i("mCloseView");
            }
        });


    }

    /**
     * Maps one action name to an index, then the index to the SDK enum appended to
     * ExampleApplication.livenessList. An unknown name leaves num at -1 and adds nothing. A null
     * name throws, because switch on a String calls hashCode.
     */
    private void addLiven(String str_FaceType) {
        int num = -1;
        switch (str_FaceType) {
            case "Eye":
                num = 0;
                break;
            case "Mouth":
                num = 1;
                break;
            case "HeadUp":
                num = 2;
                break;
            case "HeadDown":
                num = 3;
                break;
            case "HeadLeft":
                num = 4;
                break;
            case "HeadRight":
                num = 5;
                break;
            case "HeadLeftOrRight":
                num = 6;
                break;

        }


        // Appends without checking for duplicates, so the order of the names is the order the SDK
        // receives the actions.
        switch (num) {
            case 0:
                ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);//眨眼
                break;
            case 1:
                ExampleApplication.livenessList.add(LivenessTypeEnum.Mouth);//张嘴
                break;
            case 2:
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadUp);//抬头
                break;
            case 3:
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadDown);//低头
                break;
            case 4:
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadLeft);//向左转头
                break;
            case 5:
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadRight);//向右转头
                break;
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.i(TAG, "onResume: ");
        // Reads the shared map on every resume, so values changed while the screen was paused, or
        // set before a restart, are picked up.
        LogUtil.i(TAG, "onResume:CodeType " + map.get("CodeType"));
        LogUtil.i(TAG, "onResume:cardId " + map.get("cardId"));
        LogUtil.i(TAG, "onResume:transAmt " + map.get("transAmt"));
        LogUtil.i(TAG, "onResume:content " + map.get("content"));

        CodeType = map.get("CodeType");
        transAmt = map.get("transAmt");
        content = map.get("content");
        cardId = map.get("cardId");
        FaceType = getIntent().getStringExtra("FaceType");
        LogUtil.i(TAG, "onResume: CodeType=" + CodeType + " transAmt=" + transAmt + " content=" + content + " cardId=" + cardId + " FaceType=" + FaceType);
        // Clearing first keeps repeated resumes, including the one from onRecollect, from stacking
        // the same actions twice.
        ExampleApplication.livenessList.clear();//将LivenessTypeEnum 设置为空

        // Example: "Eye&Mouth&HeadUp" splits into three names and adds Eye, Mouth, HeadUp in that
        // order; a single name like "Eye" takes the else branch.
        if (FaceType.contains("&")) {
            String[] str_FaceType = FaceType.split("&");
            for (int i = 0; i < str_FaceType.length; i++) {
                LogUtil.i("str_FaceType[i]是多少***:", str_FaceType[i]);

                addLiven(str_FaceType[i]);

            }

        } else {
            addLiven(FaceType);
        }


    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int days) {

        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, days);
        LogUtil.i("onLivenessCompletion: FaceStatusNewEnum：" + status);
        LogUtil.i("onLivenessCompletion: mIsCompletion：" + mIsCompletion);
        // Frames are processed only when the SDK reports OK and its own completion flag is set. A
        // timeout shows the retry dialog, and any other status is left to the base class.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {//超时
            // Shows the SDK's background view behind the timeout dialog; onRecollect hides it
            // again.
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }

            showMessageDialog();

        }
    }

    /**
     * 超时弹窗
     */
    private void showMessageDialog() {
        // Neither outside taps nor back can dismiss it, so the user must choose between
        // onRecollect and onReturn.
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        onPause();



    }

    /**
     * 重新采集回调
     */
    @Override
    public void onRecollect() {
        // Restarts collection by calling onResume again, which rebuilds the action list from the
        // current FaceType.
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        onResume();
    }

    /**
     * 返回回调
     */
    @Override
    public void onReturn() {
        // Unlike SetFinish, this closes without setting a result or deleting saved frames;
        // onDestroy still deletes any frames listed.
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finish();
    }

    /**
     * Orders the full-size source frames, not the cropped ones, and passes them to saveImage; an
     * empty or null source map stops here and nothing is uploaded.
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap) {
        LogUtil.i("getBestImage: ");
        LogUtil.i("imageSrcMap.size(): " + base64ImageSrcMap.size());
        LogUtil.i("imageCropMap.size(): " + base64ImageCropMap.size());
        if (base64ImageSrcMap == null || base64ImageSrcMap.size() <= 0) {
            return;
        }
        LogUtil.i("getBestImage: 1111111111");

        // map 集合转换成list集合
        List<Map.Entry<String, ImageInfo>> list = new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageSrcMap.entrySet());
        // 然后通过比较器来实现排序
        Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
            // 按 key 中第三段的数值降序排序
            @Override
            public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                // Each key must have at least three "_"-separated parts, and the third must parse
                // as a float, or the sort throws. Example: "x_y_0.92" sorts before "x_y_0.81"
                // because the comparison is reversed to give descending order.
                String key_o1 = o1.getKey().split("_")[2];
                String key_o2 = o2.getKey().split("_")[2];
                return Float.valueOf(key_o2).compareTo(Float.valueOf(key_o1));


            }
        });

        saveImage(list);
    }


    /**
     * Sets the global save directory before writing, since the path built below is assumed to sit
     * under Config.SAVE_REAL_PATH.
     */
    private void saveImage(List<Map.Entry<String, ImageInfo>> list) {
        LogUtil.i(TAG, "活体检测 saveImage: ");
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        // Clears the SDK's preview image row and any paths from a previous attempt so only this
        // round's frames are listed.
        mImageLayout.removeAllViews();
        list_picmaibo.clear();
        LogUtil.i(TAG, "imageMap " + list.size());


        int size = 0;
        for (Map.Entry<String, ImageInfo> entry : list) {
            // The counter keeps names unique when several frames are saved within the same
            // millisecond, for example "detect_<millis>_1" and "detect_<millis>_2".
            size++;
            Bitmap bitmap = Config.base64ToBitmap(entry.getValue().getBase64());

            try {
                String fileName = "detect_" + System.currentTimeMillis() + "_" + size;
                Config.saveFile(bitmap, getActivity(), fileName);
                // The path is rebuilt from the same file name plus ".webp", so it must match the
                // format Config.saveFile writes.
                String path = Config.SAVE_REAL_PATH + "/" + fileName + ".webp";

                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + path);
                list_picmaibo.add(path);
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        // Uploads only if at least one frame was saved. The argument is the first path, but
        // doUploadTest uploads every path in list_picmaibo.
        if (list_picmaibo.size() > 0) {
            //上传认证走这个
            doUploadTest(list_picmaibo.get(0));




        }

    }


    @Override
    public void finish() {
        super.finish();
    }


    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(int requestCode, String PermissionString) {
        // Requests only a non-empty permission, and only on API 23 or later where runtime
        // permissions exist and it is not yet granted.
        if (PermissionString != null && PermissionString.length() > 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(PermissionString) != PackageManager.PERMISSION_GRANTED) {
                        shouldShowRequestPermissionRationale(PermissionString);
                        requestPermissions(new String[]{PermissionString}, requestCode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // isOk becomes true if any permission in the reply was granted, not only when all were.
        boolean isOk = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isOk = true;
            }
        }
        // When nothing was granted and the system still allows a rationale for the camera, the
        // camera permission is requested again with code 99.
        if (!isOk && permissions.length > 0 && Build.VERSION.SDK_INT >= 23
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }

    /**
     * Gives the anonymous listeners and request callbacks below a reference to this activity,
     * since their own "this" is the inner object.
     */
    private Activity getActivity() {
        return FaceLivenessExpActivity2.this;
    }


    /**
     * 上传活体检测照片进行人脸认证
     */
    private void doUploadTest(String picmaibo) {
        String URL = UrlConstants.getBaiduFaceVerifyTwo();
        Map<String, String> params = new HashMap<String, String>();


        // The request carries the merchant id from preferences and a fixed platform tag, plus the
        // files under the part name "jarFileList".
        params.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));//商户号
        params.put("appType", "android");
        files.clear();
        // Builds the file list from every saved path, so all sorted frames are sent, best one
        // first.
        for (int i = 0; i < list_picmaibo.size(); i++) {
            files.add(new File(list_picmaibo.get(i)));

        }

        progressDialog.show();

        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
        MultipartRequest request = new MultipartRequest(getActivity(), token,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        LogUtil.i(TAG, "onResponse: 返回成功" + response);
                        // Handles a reply that arrives as an escaped JSON string. Example:
                        // "\"{\\\"respCode\\\":\\\"000\\\"}\"" loses its backslashes, becoming
                        // "{"respCode":"000"}" wrapped in quotes, and substring drops the first
                        // and last characters.
                        if (response.contains("\\")) {
                            String s = response.replace("\\", "");
                            LogUtil.i(TAG, "onResponse: s=" + s);
                            response = s.substring(1, s.length() - 1);
                            LogUtil.i(TAG, "onResponse: response=" + response);
                        }
                        Map map = Utils.parseJsonMap(response);
                        if (map.get("respCode") != null) {
                            if (map.get("respCode").toString().equals("000")) {//成功
                                LogUtil.d("YanZi", "上传成功，开始处理是否是交易时发来的请求--------");
                                Utils.showToast(getActivity(), "认证成功");

                                // On success, CodeType "401" and "400" each open XYKtActivity with
                                // a different page URL, and every other type goes on to the card
                                // hand-off. CodeType must not be null here.
                                if (CodeType.equals("401")) {
                                    Intent intent = new Intent(getActivity(), XYKtActivity.class);
                                    intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_cancel_app());
                                    startActivity(intent);
                                } else if (CodeType.equals("400")) {

                                    Intent intent = new Intent(getActivity(), XYKtActivity.class);
                                    intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_cancel_info());
                                    startActivity(intent);
                                } else {
                                    try {
                                        HuifuFunctionValidation(cardId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            } else {


                                // Code "1005" shows the failure dialog with the password option,
                                // "1004" shows it without, and "1001" fetches new actions and
                                // restarts. Any other code toasts the server's text and closes.
                                if (map.get("respCode").toString().equals("1005")) {

                                    Utils.showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "验证失败");
                                    showExpDialog(cardId, 0);
                                } else if (map.get("respCode").toString().equals("1004")) {

                                    Utils.showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "验证失败");
                                    showExpDialog(cardId, 1);

                                } else if (map.get("respCode").toString().equals("1001")) {
                                    try {
                                        getBaiduFaceVerifyType();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    Utils.showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "认证失败");
                                    SetFinish();
                                }
                            }
                        } else {
                            Utils.showToast(getActivity(), "请求失败!");
                            SetFinish();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "认证失败");
                LogUtil.i("YanZi", "error," + "response = " + error.getMessage());
                SetFinish();
            }
        }, "jarFileList", files, params);
        mSingleQueue.add(request);
        // Allows 60 seconds per attempt with one retry and a backoff multiplier of 1.0, so a
        // second attempt also waits up to 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                1000 * 60, 1, 1.0f));


    }


    /**
     * w is 0 to offer paying with the transaction password and 1 to hide that button and its
     * divider.
     */
    public void showExpDialog(String cardId, int w) {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_dailog_06, null);
        dialog.setCanceledOnTouchOutside(false);//点击屏幕之外，不关闭dialog
        TextView title = (TextView) layout.findViewById(R.id.title);//重试
        TextView determine = (TextView) layout.findViewById(R.id.determine);//完成
        TextView mima = (TextView) layout.findViewById(R.id.mima);//交易密码
        View mimaview = (View) layout.findViewById(R.id.mimaview);//分割线
        if (w == 1) {//隐藏交易密码按钮
            mima.setVisibility(View.GONE);
            mimaview.setVisibility(View.GONE);
        } else {
            mima.setVisibility(View.VISIBLE);
            mimaview.setVisibility(View.VISIBLE);
        }

        // Retry asks the server for a fresh action list, which restarts this activity through its
        // own intent.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "onClick: 点击了重试");
                try {
                    getBaiduFaceVerifyType();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

//            关闭页面
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SetFinish();
                dialog.dismiss();
            }
        });
//        交易密码
        mima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                operateDialog(cardId);
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();

    }


    /**
     * Sets result code 0, which is Activity.RESULT_CANCELED, with the current transaction extras
     * so the caller can restore its state. It also deletes every saved frame before finishing.
     */
    private void SetFinish() {
        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("CodeType", CodeType);
        bundle.putString("transAmt", transAmt);
        bundle.putString("content", content);
        bundle.putString("cardId", cardId);
        resultIntent.putExtras(bundle);
        this.setResult(0, resultIntent);
        // dialog here is the password pad from operateDialog, not the local failure dialog in
        // showExpDialog.
        if (dialog != null) {
            dialog.dismiss();
        }

        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through SetFinish first, so the cancel result and file cleanup happen
        // before the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 校验卡
     */
    public void HuifuFunctionValidation(String cardID) throws JSONException {
        String location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        // A stored location shorter than two characters counts as missing. The freshly looked-up
        // name is cached only if it contains "市"; otherwise it is used once and looked up again
        // next time.
        if (location.length() < 2) {
            location = Utils.getCSname(getApplicationContext());
            if (location.contains("市")) {
                PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, location);
            }
        }
        // Plain text is joined into key=value pairs here, and the whole string is encoded in one
        // pass by Utils.getUrlEncode below.
        String key = ("cardIdPay=" + cardID //银行卡
                + "&agentIdPay=" + HttpRequest.agentId //代理商号
                + "&merIdPay=" + HttpRequest.merId//商户号
                + "&appipPay=" + HttpRequest.appip//ip
                + "&versionIdPay=" + HttpRequest.versionName//版本号
                + "&commodityInfoPay=" + "商品" //商品信息
                + "&locationPay=" + location//地区、
                + "&appTypePay=" + "android"//系统类型
                + "&content=" + content
                + "&isTran=" + isTran
                + "&MinTran=" + MinTran
                + "&lat=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.LATITUDE, "")
                + "&lng=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.LONGITUDE, "")
                + "&appmessPay=" + HttpRequest.appmess);
        String url = Utils.getUrlEncode(key);
        Intent intent = new Intent(getActivity(), YlPayResultActivity_new.class);
        intent.putExtra("content", url);
        startActivity(intent);
        // Finishes before clearing the map; the values have already been copied into the intent
        // string, so clearing them does not affect the new screen.
        finish();
        FaceBean.cleaMap();
        if (map != null) {
            map.clear();
        }

    }

    /**
     * 输入密码
     */
    private void operateDialog(String cardId) {
        // Stored in the field so showText, SetFinish and onDestroy can dismiss it later.
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.input_paypwd3, null);
        LinearLayout linePaypwd = (LinearLayout) layout.findViewById(R.id.line_inputpaypwd);
        leftButton = (ImageButton) layout.findViewById(R.id.leftButton);
        line1 = (LinearLayout) layout.findViewById(R.id.line1);
        line2 = (LinearLayout) layout.findViewById(R.id.line2);
        line3 = (LinearLayout) layout.findViewById(R.id.line3);
        line4 = (LinearLayout) layout.findViewById(R.id.line4);
        line5 = (LinearLayout) layout.findViewById(R.id.line5);
        line6 = (LinearLayout) layout.findViewById(R.id.line6);
        line7 = (LinearLayout) layout.findViewById(R.id.line7);
        line8 = (LinearLayout) layout.findViewById(R.id.line8);
        line9 = (LinearLayout) layout.findViewById(R.id.line9);
        line0 = (LinearLayout) layout.findViewById(R.id.line0);
        linedel = (LinearLayout) layout.findViewById(R.id.linedel);
        TextView title_tips = (TextView) layout.findViewById(R.id.title_tips); //忘记密码

        TextView tv_tixianmoney = (TextView) layout.findViewById(R.id.tv_tixianmoney); //交易价格
        tv_tixianmoney.setText("交易金额" + transAmt + "元");
        // "Forgot password" leaves for the password reset screen and closes this screen together
        // with the screens BaseApplication tracks for this payment flow.
        title_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                finish();
                BaseApplication.getInstance().exitYlPay();

            }
        });
        // Anchors the pad to the bottom of the screen and stretches its layout to the full screen
        // width.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) linePaypwd.getLayoutParams();
        layoutParams1.width = Utils.getScreenWidth(getActivity());
        linePaypwd.setLayoutParams(layoutParams1);
        t1 = (TextView) layout.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) layout.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) layout.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) layout.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) layout.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) layout.findViewById(R.id.set_trade_passw_6);
        // Closes with the same cancel result as SetFinish, but leaves frame deletion to onDestroy.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("CodeType", CodeType);
                bundle.putString("transAmt", transAmt);
                bundle.putString("content", content);
                bundle.putString("cardId", cardId);
                resultIntent.putExtras(bundle);
                setResult(0, resultIntent);
                dialog.dismiss();
                finish();
            }
        });

        line0.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showText("0");
            }
        });
        line1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("1");
            }
        });
        line2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("2");
            }
        });
        line3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("3");
            }
        });
        line4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("4");
            }
        });
        line5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("5");
            }
        });
        line6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("6");
            }
        });
        line7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("7");
            }
        });
        line8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("9");
            }
        });
        linedel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nuberDel();
            }
        });

        // The pad can only be closed by its back button, "forgot password" or the sixth digit.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();

    }

    /**
     * 展示输入的密码
     */
    public void showText(String str) {
        // Each tap appends one digit and redraws the masks. At six digits the password is sent,
        // then key is reset. getVerifyPassword hashes key into its request before returning, so
        // clearing it afterwards is safe.
        key += str;
        setKey();
        if (key.length() == 6) {
            try {
                getVerifyPassword(cardId);
                key = "";
            } catch (JSONException e) {
                e.printStackTrace();
                key = "";
            }
            dialog.dismiss();
        }

    }

    /**
     * Removing from an empty key does nothing. Example: "123" becomes "12" and the third mask is
     * cleared.
     */
    private void nuberDel() {
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            setKey();
        }
    }

    /**
     * Clears all six boxes, then masks one box for each digit typed. Example: key "1234" shows "*"
     * in t1 to t4 and leaves t5 and t6 empty.
     */
    void setKey() {
        char[] c = this.key.toCharArray();//将String字符串转换成字符数组
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < c.length; i++) {
            if (i == 0) {
                t1.setText("*");
            } else if (i == 1) {
                t2.setText("*");
            } else if (i == 2) {
                t3.setText("*");
            } else if (i == 3) {
                t4.setText("*");
            } else if (i == 4) {
                t5.setText("*");
            } else if (i == 5) {
                t6.setText("*");
            }
        }
    }


    @Override
    protected void onDestroy() {

        // Removes the screen from the activity manager and deletes any saved frames, covering
        // exits that did not pass through SetFinish.
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);


        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sends the merchant id and the MD5 of the six typed digits. Only "000" proceeds to the card
     * hand-off; any other code, a missing code or a network error finishes the screen, and only
     * the error case shows a message.
     */
    public void getVerifyPassword(final String cardId) throws JSONException {
        String url = UrlConstants.getVerifyPassword();
        progressDialog.show();


        JSONObject object = new JSONObject();

        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        object.put("transPwd", MD5Util.md5(key));//交易密码转换为加密
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map data = this.parseJsonMap(response);
                if (data.get("respCode") != null) {
                    String respCode = data.get("respCode").toString();
                    if (respCode.equals("000")) {
                        try {
                            HuifuFunctionValidation(cardId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));


    }

    /**
     * 重新获取活体动作和检测时长
     * @throws JSONException
     */
    public void getBaiduFaceVerifyType() throws JSONException {

        progressDialog.show();
        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject object = new JSONObject();

        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));//商户号

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: " + response);
//                baiduTime  活体时间
//                FaceType	活体动作


                Map data = this.parseJsonMap(response);
                if (data.get("respCode") != null) {
                    String respCode = data.get("respCode").toString();
                    if (respCode.equals("000")) {

                        // baiduTime is in seconds and is stored in milliseconds, so "15" becomes
                        // 15000. The SDK field is static, so the new limit also applies to later
                        // checks.
                        if (data.containsKey("baiduTime") && data.get("baiduTime") != null) {
                            FaceEnvironment.TIME_LIVENESS_MODULE = Long.valueOf(data.get("baiduTime").toString())
                                    * 1000;
                        }
                        // FaceType must be present in a "000" reply, otherwise toString() on the
                        // missing value throws.
                        String FaceType = data.get("FaceType").toString();
                        LogUtil.i(TAG, "onClick: 点击了重试之后再次获取动作");
                        // Reuses this screen's own intent so its other extras, such as CodeType,
                        // carry over and only FaceType changes.
                        Intent intent = getIntent();
                        finish();
                        intent.putExtra("FaceType", FaceType);
                        startActivity(intent);
                    } else {
                        // "1003" and every other failure code are handled the same way, with the
                        // server's text or a default, followed by SetFinish.
                        if (data.get("respCode").toString().equals("1003")) {
                            Utils.showToast(getActivity(), data.containsKey("respDesc") ? data.get("respDesc").toString() : "认证失败");
                            SetFinish();
                        } else {
                            Utils.showToast(getActivity(), data.containsKey("respDesc") ? data.get("respDesc").toString() : "认证失败");
                            SetFinish();
                        }

                    }
                }


            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "获取信息失败");
                SetFinish();
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));


    }
}
