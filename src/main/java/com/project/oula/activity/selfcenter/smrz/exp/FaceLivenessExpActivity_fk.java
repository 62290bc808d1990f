/*
 * Runs a face liveness check inside a payment-code flow and settles the payment from its result.
 * The "FaceType" extra becomes the shared list of required face actions. When the SDK reports
 * success, the captured images are sorted by the score in their keys, saved as files, and uploaded
 * in one multipart request. The server's response code then decides the next step: confirm the
 * trade, offer retry or pay-password dialogs, or fetch new actions and relaunch this activity. A
 * six-digit pay password, MD5-hashed, can stand in for the face check before the same confirmation
 * call. Most exits go through SetFinish, which returns code 105 and deletes the saved images.
 */
package com.project.oula.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.activity.widget.DefaultDialog;
import com.project.oula.activity.widget.ExampleApplication;
import com.project.oula.activity.widget.TimeoutDialog;
import com.project.oula.http.HttpRequest;
import com.project.oula.http.MultipartRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;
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

/**
 * Extends the SDK's liveness screen, whose inherited fields (mCloseView, mViewBg, mImageLayout,
 * mIsCompletion) are used below, and receives the retry and return buttons of the timeout dialog.
 */
public class FaceLivenessExpActivity_fk extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    /**
     * Created anew each time showMessageDialog runs; onRecollect and onReturn dismiss whichever
     * instance is current.
     */
    private TimeoutDialog mTimeoutDialog;
    private String TAG = "活体检测  付款码";
    private String picmaibo = "";
    /**
     * Action names joined by "&", such as "Eye&Mouth"; onCreate reads it to build the action list,
     * and onResume refreshes it from the intent so SetFinish returns the current value.
     */
    private String FaceType = "";
    /**
     * Raw JSON string from the intent; onResume parses valideData and txnAmt out of it, and it is
     * handed back in SetFinish and on relaunch.
     */
    private String content = "";
    /**
     * Falls back to "000" when the content has no such key; getSkAddnRecevie posts it to confirm
     * the trade.
     */
    private String valideData = "";
    /**
     * Falls back to "0.00" when absent; only shown as the amount in the password dialog.
     */
    private String txnAmt = "";
    private int position = 0;

    /**
     * Asks for one runtime permission under requestCode, but only when the permission is not
     * already granted. A null or empty permission returns at once, and any exception is printed
     * and swallowed.
     */
    public void requestPermissions(int requestCode, String permission) {
        if (permission == null || permission.length() == 0) return;
        try {
            // Runtime permission requests exist only from API 23 (M); on older devices the method
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(permission);
                    requestPermissions(new String[]{permission}, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-asks for the camera with request code 99 when the user has refused and the system would
     * still show a rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Becomes true as soon as any single result is granted. For example, results [DENIED,
        // GRANTED] give true, so no new request is made.
        boolean isAllGranted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isAllGranted = true;
            }
        }

        // Needs a non-empty result array, API 23 or higher, and a pending camera rationale before
        // asking again. An empty array, which the system can send when a request is interrupted,
        // triggers nothing.
        if (!isAllGranted && permissions.length > 0 && Build.VERSION.SDK_INT >= 23
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }

    /**
     * Sets up the request queue and loading dialog, registers the activity with the application,
     * and rebuilds the action list before the SDK runs the check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Config.verifyCameraAndStoragePermissions(this);
        Config.verifyStoragePermissions(this);

        // mSingleQueue is static, so each onCreate replaces the queue for every instance of this
        // class.
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(FaceLivenessExpActivity_fk.this);
        }
        // onDestroy undoes this registration through removeActivity.
        BaseApplication.getInstance().addFKActivity(this);
        // livenessList is a static list in ExampleApplication; clearing it first stops actions
        // from an earlier launch from piling up.
        ExampleApplication.livenessList.clear();
        String intentFaceType = getIntent().getStringExtra("FaceType");
        if (intentFaceType != null) {
            FaceType = intentFaceType;
        }
        // For example, "Eye&HeadLeft" splits into ["Eye", "HeadLeft"] and adds Eye and then
        // HeadLeft in that order. A value without "&", including "", goes to addLiven as a single
        // name.
        if (FaceType.contains("&")) {
            String str_FaceType[] = FaceType.split("&");
            for (int i = 0; i < str_FaceType.length; i++) {
                LogUtil.i("str_FaceType[i]是多少***:", str_FaceType[i]);

                addLiven(str_FaceType[i]);

            }
        } else {
            addLiven(FaceType);
        }
    }

    /**
     * Maps one exact, case-sensitive action name to its enum and appends it. Unknown or empty
     * names, such as "eye" or "", add nothing. A name given twice is appended twice.
     */
    private void addLiven(String str_FaceType) {
        switch (str_FaceType) {
            case "Eye":
                ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);
                break;
            case "Mouth":
                ExampleApplication.livenessList.add(LivenessTypeEnum.Mouth);
                break;
            case "HeadUp":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadUp);
                break;
            case "HeadDown":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadDown);
                break;
            case "HeadLeft":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
                break;
            case "HeadRight":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadRight);
                break;
            default:
                break;
        }
    }


    private static RequestQueue mSingleQueue;
    private Dialog dialog;
    /**
     * Loading indicator shown before each network request and dismissed in both the response and
     * the error callbacks.
     */
    private Dialog progressDialog;
    /**
     * The six password boxes in the keypad dialog; setKey fills them and operateDialog binds them.
     */
    private TextView t1, t2, t3, t4, t5, t6;
    /**
     * Digit and delete keys of the keypad dialog, bound in operateDialog.
     */
    private LinearLayout line1, line2, line3, line4, line5, line6, line7, line8, line9, line0, linedel;

    /**
     * Runs on every resume and again from onRecollect. It reloads passType and the intent data and
     * rebinds the close button. When passType is "1", closing asks for confirmation; any other
     * value ends at once through SetFinish.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: ");
        passType = PreferencesUtils.getString(getActivity(), PreferencesUtils.PASSTYPE);
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        LogUtil.i("content:" + content);
        Map map = HttpRequest.parseJsonMap(HttpRequest.setUtf(content));
        // containsKey guards only against a missing key. A present key is converted with toString,
        // whatever its JSON type.
        valideData = map.containsKey("valideData") ? map.get("valideData").toString() : "000";
        txnAmt = map.containsKey("txnAmt") ? map.get("txnAmt").toString() : "0.00";
        FaceType = intent.getStringExtra("FaceType");
        LogUtil.i(TAG, " FaceType=" + FaceType + " valideData=" + valideData + " txnAmt=" + txnAmt);

        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passType.equals("1")) {
                    BackDialog();

                } else {
                    SetFinish();
                }
            }
        });
    }

    /**
     * Exit-confirmation dialog. Cancel only dismisses it. Confirm finishes the activity and calls
     * exitFK without going through SetFinish, so no result 105 is set; the saved images are still
     * deleted later in onDestroy.
     */
    private void BackDialog() {
        final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText("确认退出支付？");
        TextView btn_cancel = (TextView) view.findViewById(R.id.bt_bind);
        btn_cancel.setText("再想想");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        TextView btn_ok = (TextView) view.findViewById(R.id.bt_nobind);
        btn_ok.setText("确认退出");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                finish();
                BaseApplication.getInstance().exitFK();
            }
        });

        dialogs.setContentView(view);
        dialogs.show();
    }


    /**
     * The superclass runs first. Then success with mIsCompletion set leads to saving and uploading
     * the images, and a timeout shows the background view and the timeout dialog. Any other status
     * does nothing more here.
     */
    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap,
                base64ImageSrcMap, currentLivenessCount);
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    /**
     * The dialog cannot be dismissed by touch or the back key, so the user must pick retry
     * (onRecollect) or return (onReturn). After showing it, onPause is called directly;
     * onRecollect later calls onResume to pair with it.
     */
    private void showMessageDialog() {
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        onPause();
    }


    /**
     * Hides the background again and calls onResume directly, restarting the check as a normal
     * resume would.
     */
    @Override
    public void onRecollect() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        onResume();
    }

    /**
     * Finishes without SetFinish, so the caller gets no 105 result from this path.
     */
    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finish();
    }

    /**
     * Works only on the source-image map. A null or empty map does nothing, so no upload happens.
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap,
                              HashMap<String, ImageInfo> base64ImageSrcMap) {
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> imageList = new ArrayList<>(
                    base64ImageSrcMap.entrySet());
            // Sort by the score in the third "_"-separated part of the key, highest first
            Collections.sort(imageList,
                    new Comparator<Map.Entry<String, ImageInfo>>() {
                        @Override
                        public int compare(Map.Entry<String, ImageInfo> o1,
                                           Map.Entry<String, ImageInfo> o2) {
                            // Keys need at least three "_"-separated parts, with a number in the
                            // third. A shorter key throws ArrayIndexOutOfBoundsException, and a
                            // non-numeric part throws NumberFormatException.
                            String[] imageScore1 = o1.getKey().split("_");
                            String score1 = imageScore1[2];
                            String[] imageScore2 = o2.getKey().split("_");
                            String score2 = imageScore2[2];
                            // Comparing score2 against score1 reverses the natural order. For
                            // example, scores 0.87 and 0.91 give a positive result, so 0.91 sorts
                            // ahead.
                            return Float.valueOf(score2).compareTo(Float.valueOf(score1));
                        }
                    });
            // Every sorted entry is saved, not just the best, and the order carries over into
            // list_picmaibo.
            saveImage(imageList);
        }
    }

    /**
     * Clears the image layout and the path list, then decodes each base64 image and writes it
     * through Config.saveFile. The recorded path is rebuilt here as SAVE_REAL_PATH + "/" + name +
     * ".webp", so it must match where saveFile actually writes.
     */
    private void saveImage(List<Map.Entry<String, ImageInfo>> bestImageList) {
        LogUtil.i(TAG, "活体检测 saveImage: ");
        // SAVE_REAL_PATH is a shared static in Config, so this assignment also changes the path
        // for any other code that reads it.
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        mImageLayout.removeAllViews();
        list_picmaibo.clear();

        Bitmap bitmap = null;
        LogUtil.i(TAG, "imageMap " + bestImageList.size());
        int index = 0;
        for (Map.Entry<String, ImageInfo> entry : bestImageList) {
            index++;
            String base64Pic = entry.getValue().getBase64();
            bitmap = Config.base64ToBitmap(base64Pic);
            try {
                // Names look like "detect_<millis>_1". The index starts at 1 and keeps names
                // distinct when several images are saved within the same millisecond.
                String picName = "detect_" + System.currentTimeMillis()
                        + "_" + index;
                Config.saveFile(bitmap, getActivity(), picName);
                String fileName = Config.SAVE_REAL_PATH + "/" + picName + ".webp";


                LogUtil.i(TAG, "活体检测" + ":图片路径 picmaibo：" + fileName);
                list_picmaibo.add(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Upload starts only if at least one file was recorded. The first path is passed as the
        // argument, but doUploadTest sends every path in list_picmaibo.
        if (list_picmaibo.size() > 0)
            doUploadTest(list_picmaibo.get(0));
    }

    /**
     * Paths of the saved images in descending score order; the upload reads them, and SetFinish
     * and onDestroy delete them.
     */
    private List<String> list_picmaibo = new ArrayList<>();
    /**
     * Loaded from preferences in onResume; decides whether the close button asks for confirmation.
     */
    private String passType = "";

    /**
     * Posts the saved images as multipart part "jarFileList", with merId, appType and the stored
     * token. It then routes on the response code.
     */
    private void doUploadTest(String imgBase64) {
        String url = UrlConstants.getBaiduFaceVerifyTwo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        params.put("appType", "android");
        // Cleared first so a repeated upload does not send the previous files a second time.
        files.clear();
        for (int i = 0; i < list_picmaibo.size(); i++) {
            String fileName = list_picmaibo.get(i);
            File file = new File(fileName);
            files.add(file);
        }

        progressDialog.show();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);

        MultipartRequest emailRequest = new MultipartRequest(getActivity(), token, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        LogUtil.i(TAG, "onResponse: 返回成功" + response);
                        // A response with backslashes is treated as a JSON object wrapped in a
                        // quoted string. All backslashes are removed, then the first and last
                        // characters. For example, "{\"respCode\":\"000\"}" with its outer quotes
                        // becomes {"respCode":"000"}.
                        if (response.contains("\\")) {
                            String s = response.replace("\\", "");
                            LogUtil.i(TAG, "onResponse: s=" + s);

                            response = s.substring(1, s.length() - 1);

                            LogUtil.i(TAG, "onResponse: response=" + response);
                        }

                        // Response codes: 000 confirms the trade, 1005 and 1004 open the failure
                        // dialog, 1001 fetches new actions, and 1003 or any other code toasts and
                        // exits. A missing respCode shows a generic toast and exits.
                        Map map = Utils.parseJsonMap(response.toString());
                        if (map.get("respCode") != null) {
                            if (map.get("respCode").toString().equals("000")) {
                                LogUtil.d("YanZi", "上传成功，开始处理是否是交易时发来的请求--------");
                                Utils.showToast(FaceLivenessExpActivity_fk.this.getActivity(), "认证成功");
                                try {
                                    getSkAddnRecevie();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (map.get("respCode").toString().equals("1005")) {
                                Utils.showToast(FaceLivenessExpActivity_fk.this.getActivity(),
                                        map.containsKey("respDesc") ? map.get("respDesc").toString() : "验证失败");
                                // Type 0 shows the pay-password option in the failure dialog; 1004
                                // below passes 1, which hides it.
                                showExpDialog(0);
                            } else if (map.get("respCode").toString().equals("1004")) {
                                Utils.showToast(FaceLivenessExpActivity_fk.this.getActivity(),
                                        map.containsKey("respDesc") ? map.get("respDesc").toString() : "验证失败");
                                showExpDialog(1);
                            } else if (map.get("respCode").toString().equals("1003")) {
                                Utils.showToast(FaceLivenessExpActivity_fk.this.getActivity(),
                                        map.containsKey("respDesc") ? map.get("respDesc").toString() : "认证失败，重试中");
                                SetFinish();
                            } else if (map.get("respCode").toString().equals("1001")) {
                                try {
                                    // Code 1001 skips the dialog and goes straight to fetching a
                                    // new action list, which relaunches this activity on success.
                                    getBaiduFaceVerifyType();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Utils.showToast(FaceLivenessExpActivity_fk.this.getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "认证失败");
                                SetFinish();
                            }
                        } else {
                            Utils.showToast(FaceLivenessExpActivity_fk.this.getActivity(), "请求失败!");
                            SetFinish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error ends the flow through SetFinish, after a toast.
                progressDialog.dismiss();
                Utils.showToast(FaceLivenessExpActivity_fk.this.getActivity(), "认证失败");
                LogUtil.i("YanZi", "error,response = " + error.getMessage());
                SetFinish();
            }
        }, "jarFileList", files, params);

        mSingleQueue.add(emailRequest);
        // Volley's policy arguments are timeout in milliseconds, retry count and backoff
        // multiplier. With 60 s, 1 retry and a multiplier of 1.0, both attempts get the same
        // 60-second timeout.
        emailRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));


    }

    /**
     * File objects for the upload, rebuilt from list_picmaibo on each doUploadTest call.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Digits typed so far in the password keypad, from zero to six characters; reset once six are
     * reached.
     */
    private String key = "";
    private ImageButton leftButton;
    private DefaultDialog mDefaultDialog;

    /**
     * Failure dialog after a rejected face upload. The title acts as retry through
     * getBaiduFaceVerifyType, the determine button exits through SetFinish, and the mima option
     * opens the password keypad. The local dialog hides the field of the same name, so SetFinish
     * never dismisses it and each handler does it itself.
     */
    public void showExpDialog(final int type) {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = getLayoutInflater().inflate(R.layout.custom_dailog_06, null);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvv = (TextView) view.findViewById(R.id.title);
        TextView tvv1 = (TextView) view.findViewById(R.id.determine);
        TextView tvm1 = (TextView) view.findViewById(R.id.mima);
        View mima_view = (View) view.findViewById(R.id.mimaview);
        // Only type 1 hides the password option; 0 or any other value, such as 2, leaves it
        // visible.
        int MiNum = (type == 1) ? 1 : 0;
        if (MiNum == 1) {
            tvm1.setVisibility(View.GONE);
            mima_view.setVisibility(View.GONE);
        } else {
            tvm1.setVisibility(View.VISIBLE);
            mima_view.setVisibility(View.VISIBLE);

        }
        tvv.setOnClickListener(new View.OnClickListener() {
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
        tvv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFinish();
                dialog.dismiss();
            }
        });
        tvm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Common exit: returns code 105 with FaceType and content so the caller can act on the
     * outcome, dismisses the password dialog if one was built, deletes the saved images and
     * finishes.
     */
    private void SetFinish() {
        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("FaceType", FaceType);
        bundle.putString("content", content);
        intent.putExtras(bundle);
        // The result must be set before finish() so the caller receives code 105 and the extras.
        setResult(105, intent);
        if (null != dialog)
            dialog.dismiss();

        files.clear();
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                // The paths remain in list_picmaibo, so onDestroy passes the same paths to
                // DeleteImage again.
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }

        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. The key still goes to super afterwards, so the default back
        // handling runs after SetFinish.
        if (4 == keyCode) {
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Confirms the trade by posting merId and valideData with the stored token. Every outcome ends
     * with a toast, using respDesc when present, and SetFinish; success and failure differ only in
     * the server's text.
     */
    public void getSkAddnRecevie() throws JSONException {
        String url = UrlConstants.getSkAddnRecevie();
        LogUtil.i(TAG, "getSkAddnRecevie: ");

        progressDialog.show();
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonParam.put("valideData", valideData);

        // HttpRequest is subclassed on the spot, and its onResponse and onErrorResponse overrides
        // serve as this request's callbacks.
        HttpRequest setProblem = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Map map = parseJsonMap(response.toString());
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        Utils.showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "上传失败");
                        SetFinish();

                    } else {
                        Utils.showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "上传失败");
                        SetFinish();
                    }
                } else {
                    Utils.showToast(getActivity(), "上传失败");
                    SetFinish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                SetFinish();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));

            }
        };
        setProblem.postToken(url, jsonParam, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Builds the bottom-aligned pay-password keypad into the dialog field, so SetFinish and
     * showText can dismiss it. title_tips opens ModifyPayPwdStep1Activity and calls exitYlPay.
     * leftButton exits through SetFinish. Each digit key passes its digit to showText, and linedel
     * calls nuberDel.
     */
    private void operateDialog() {
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null);

        LinearLayout line_inputpaypwd = view.findViewById(R.id.line_inputpaypwd);
        leftButton = (ImageButton) view.findViewById(R.id.leftButton);
        line1 = (LinearLayout) view.findViewById(R.id.line1);
        line2 = (LinearLayout) view.findViewById(R.id.line2);
        line3 = (LinearLayout) view.findViewById(R.id.line3);
        line4 = (LinearLayout) view.findViewById(R.id.line4);
        line5 = (LinearLayout) view.findViewById(R.id.line5);
        line6 = (LinearLayout) view.findViewById(R.id.line6);
        line7 = (LinearLayout) view.findViewById(R.id.line7);
        line8 = (LinearLayout) view.findViewById(R.id.line8);
        line9 = (LinearLayout) view.findViewById(R.id.line9);
        line0 = (LinearLayout) view.findViewById(R.id.line0);
        linedel = (LinearLayout) view.findViewById(R.id.linedel);
        TextView title_tips = view.findViewById(R.id.title_tips);
        TextView tv_tixianmoney = view.findViewById(R.id.tv_tixianmoney);
        // Shows the txnAmt parsed in onResume, such as "12.50", or "0.00" when content had none.
        tv_tixianmoney.setText("交易金额" + txnAmt + "元");
        title_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                BaseApplication.getInstance().exitYlPay();
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) line_inputpaypwd
                .getLayoutParams();
        // Stretches the keypad to the full screen width so it spans the bottom edge.
        linearParams.width = Utils.getScreenWidth(getActivity());
        line_inputpaypwd.setLayoutParams(linearParams);
        t1 = (TextView) view.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) view.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) view.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) view.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) view.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) view.findViewById(R.id.set_trade_passw_6);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFinish();

            }
        });

        line0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("0");
            }
        });
        line1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("1");

            }
        });
        line2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("2");
            }
        });
        line3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("3");
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("4");
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("5");
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("6");
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("7");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("8");

            }
        });
        line8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("9");


            }
        });
        linedel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nuberDel();


            }
        });


        // Not cancelable, so the back key does not close it; leftButton or a completed password is
        // the way out.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Appends one digit and redraws the boxes. At the sixth digit it verifies the password, resets
     * key and dismisses the dialog. getVerifyPassword hashes key before returning, so resetting
     * right afterwards does not change what is sent.
     */
    public void showText(String textNul) {
        key = key + textNul;
        setKey();
        if (key.length() == 6) {
            try {
                getVerifyPassword();
                key = "";
            } catch (JSONException e) {
                e.printStackTrace();
                key = "";
            }
            dialog.dismiss();
        }
    }

    /**
     * Removes the last digit, for example "123" becomes "12". An empty key does nothing.
     */
    private void nuberDel() {
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            setKey();
        }
    }

    /**
     * Blanks all six boxes and then stars the first key.length of them. For example, "123" stars
     * t1 to t3 and leaves t4 to t6 empty. Positions past the sixth fall to default and are
     * ignored.
     */
    void setKey() {
        char[] data = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < data.length; i++) {
            switch (i) {
                case 0:
                    t1.setText("*");
                    break;
                case 1:
                    t2.setText("*");
                    break;
                case 2:
                    t3.setText("*");
                    break;
                case 3:
                    t4.setText("*");
                    break;
                case 4:
                    t5.setText("*");
                    break;
                case 5:
                    t6.setText("*");
                    break;

                default:
                    break;
            }
        }

    }


    /**
     * Unregisters from the application, dismisses the password dialog, deletes the saved images
     * and clears the file list before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        BaseApplication.getInstance().removeActivity(this);
        if (null != dialog)
            dialog.dismiss();
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();

        super.onDestroy();
    }

    /**
     * Verifies the typed password with the server. Code 000 goes on to getSkAddnRecevie; any other
     * result shows a toast and exits through SetFinish.
     */
    public void getVerifyPassword() throws JSONException {
        String url = UrlConstants.getVerifyPassword();
        progressDialog.show();
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));

        // Only the MD5 hash of the six digits is placed in the request, under transPwd.
        String midkey = MD5Util.md5(key);

        jsonParam.put("transPwd", midkey);

        HttpRequest setProblem = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Map map = parseJsonMap(response.toString());
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        try {
                            getSkAddnRecevie();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else {
                        Utils.showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "上传失败");
                        SetFinish();
                    }
                } else {
                    Utils.showToast(getActivity(), "上传失败");

                    SetFinish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                SetFinish();

                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));

            }
        };
        setProblem.postToken(url, jsonParam, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    /**
     * Fetches a new action list after a failed check. On 000 it relaunches this activity with the
     * new FaceType. On 1003 or any other code it toasts and exits; with no respCode at all it
     * exits without a toast.
     */
    public void getBaiduFaceVerifyType() throws JSONException {

        progressDialog.show();
        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));

        HttpRequest loginRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: " + response);

                Map map = parseJsonMap(response.toString());
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {

                        if (map.containsKey("baiduTime") && map.get("baiduTime") != null) {
                            // baiduTime is in seconds and is converted to milliseconds, so "30"
                            // becomes 30000. TIME_LIVENESS_MODULE is static, so the new value
                            // applies to every later check.
                            FaceEnvironment.TIME_LIVENESS_MODULE = Long.valueOf(map.get("baiduTime").toString()) * 1000;
                        }
                        // This local hides the field; the new value reaches the next instance only
                        // through the intent extra set below.
                        String FaceType = map.get("FaceType").toString();
                        LogUtil.i(TAG, "onClick: 点击了重试之后再次获取动作");
                        Intent intent = getIntent();
                        // Reuses this activity's own intent, so other extras carry over. The
                        // current instance finishes and a fresh one runs onCreate with the new
                        // actions.
                        finish();
                        intent.putExtra("FaceType", FaceType);
                        intent.putExtra("content", content);
                        startActivity(intent);
                    } else {
                        if (map.get("respCode").toString().equals("1003")) {

                            Utils.showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "认证失败");
                            SetFinish();
                        } else {
                            Utils.showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "认证失败");
                            SetFinish();


                        }
                    }
                } else {
                    SetFinish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "获取信息失败");

                SetFinish();

            }
        };
        loginRequest.postToken(url, jsonParam, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));


    }


    /**
     * Writes the shared action list and random flag from ExampleApplication into the SDK config,
     * together with fixed quality and head-angle thresholds, then stores the config back. The list
     * is read when this runs, so it reflects whatever onCreate last built.
     */
    private void setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(ExampleApplication.livenessList);
        config.setLivenessRandom(ExampleApplication.isLivenessRandom);

        config.setBlurnessValue(0.7f);
        config.setBrightnessValue(82f);
        config.setOcclusionValue(0.5f);
        config.setMinFaceSize(200);
        config.setHeadPitchValue(8);
        config.setHeadRollValue(8);
        config.setHeadYawValue(8);
        config.setNotFaceValue(0.6f);

        config.setSound(true);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }


    /**
     * Returns this activity, giving the anonymous listeners a short way to pass it as a Context.
     */
    private Activity getActivity() {
        return this;
    }

}
