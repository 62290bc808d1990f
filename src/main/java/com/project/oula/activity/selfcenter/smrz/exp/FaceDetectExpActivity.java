/*
 * Runs the face-liveness capture screen: it picks a set of face actions, takes the scored face
 * crops the detector returns, saves them as webp files and uploads them all in one multipart
 * request. The string extra CodeType picks the path through the screen: "100" means a payment
 * flow, where a good upload is followed by a code check and a jump to the pay result screen. "300"
 * posts to the face update endpoint and then closes the real-name group of screens. Every network
 * step shows the shared progressDialog and writes its result into fields the later steps read, so
 * onCreate must fill the intent fields before any callback runs.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.sk.yl.YlPayResultActivity_new;
import com.project.oula.activity.widget.DefaultDialog;
import com.project.oula.activity.widget.ExampleApplication;
import com.project.oula.activity.widget.TimeoutDialog;
import com.project.oula.http.HttpRequest;
import com.project.oula.http.MultipartRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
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
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceDetectExpActivity extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    private String TAG = "人脸图像采集 FaceDetectExpActivity";
    private String picmaibo = "";//文件路径
    private String CodeType = "";//100 与 300 走不同的上传与后续流程
    private String transAmt = "";//支付金额。
    private String content = "";
    private String location = "";
    private String cardId = "";
    private String isTran = "";
    private String MinTran = "";
    private String isShowTranType = "";


    private List<String> list_picmaibo = new ArrayList<>();//活体检测新图片 返回多个地址
    /**
     * Rebuilt from list_picmaibo just before each upload and sent as the multipart file list;
     * cleared again in finish and onDestroy.
     */
    private List<File> files = new ArrayList<>();

    /**
     * Static but replaced with a new Volley queue on every onCreate, so the latest instance's
     * queue carries the upload.
     */
    private static RequestQueue mSingleQueue;
    private DefaultDialog mDefaultDialog;
    private TimeoutDialog mTimeoutDialog;
    /**
     * One loading dialog serves both the upload and the later code check; each response or error
     * callback dismisses it.
     */
    private Dialog progressDialog;
    /**
     * activity start
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.verifyCameraAndStoragePermissions(this);
        Config.verifyStoragePermissions(this);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        if (progressDialog==null){
            progressDialog= Utils.createLoadingDialog(this);

        }
        // All extras are read here; later callbacks compare CodeType to "100" and "300", so it is
        // expected to be present in the intent.
        CodeType = getIntent().getStringExtra("CodeType");
        transAmt = getIntent().getStringExtra("transAmt");
        content = getIntent().getStringExtra("content");
        cardId = getIntent().getStringExtra("cardId");
        isTran = getIntent().getStringExtra("isTran");
        isShowTranType = getIntent().getStringExtra("isShowTranType");
        MinTran = getIntent().getStringExtra("MinTran");
        LogUtil.i(TAG, "onCreate: CodeType=" + CodeType + " transAmt=" + transAmt + " content=" + content + " isTran=" + isTran + " isShowTranType=" + isShowTranType + " cardId=" + cardId+" MinTran="+MinTran);
        // The detector license is set up only if the Faceinit singleton does not already report
        // success.
        if (!Faceinit.getInstance(getActivity()).getSuccess()) {
            Faceinit.getInstance(getActivity()).initLicense();
        }
        // The screen joins a group by flow type, so that exitYlPay or exitSmrz in the error dialog
        // can close it along with the other screens of that flow.
        if (CodeType.equals("100")) {
            BaseApplication.getInstance().addYlActivity(this);
        } else {
            BaseApplication.getInstance().addSmrzActivity(this);
        }
        /**
         * 设置检测的动作
         */
        ExampleApplication.livenessList.clear();
        // livenessList is static and shared, so it is cleared first; Eye is always the first
        // action.
        ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);
        // 获取一个默认列表。
        List<String> ladds = new ArrayList<>();
        ladds.add("Mouth");
        ladds.add("HeadUp");
        ladds.add("HeadDown");
        ladds.add("HeadLeft");
        ladds.add("HeadRight");
        ladds.add("HeadLeftOrRight");
        // Each pass picks a random entry from the names still left and removes it, so the three
        // picks never repeat. Picking "HeadLeftOrRight" adds nothing in addLiven, so the list ends
        // with 4 actions, or 3 when that name is one of the picks.
        for (int i = 0; i < 3; i++) {
            String ranst = ladds.get(new Random().nextInt(ladds.size()));

            // 删除已选的动作，避免重复。
            ladds.remove(ranst);
            addLiven(ranst);
        }
        LogUtil.i(TAG, "onCreate:当前指定的动作为： " + ExampleApplication.livenessList.toString());
        // The close button only finishes the screen; no upload or cleanup runs beyond what finish
        // and onDestroy do.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                LogUtil.i("mCloseView");
            }
        });
        // A stored location shorter than 2 characters is replaced by Utils.getCSname. The new
        // value is written back only when it contains "市", so other results are looked up again on
        // the next launch.
        location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        if (location.length() < 2) {
            location = Utils.getCSname(getApplicationContext());
            if (location.contains("市")) {
                PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, location);
            }
        }

    }

    /**
     * Maps an action name to its LivenessTypeEnum and appends it to the shared list; unknown names
     * and "HeadLeftOrRight" leave the list unchanged.
     */
    private void addLiven(String liven) {
        switch (liven) {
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
            case "HeadLeftOrRight":
                break;
            default:
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen but still passes the key on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageMap,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     int currentLiveness) {// 回调函数中提供了静默活体图片信息集合
        super.onLivenessCompletion(status, message, base64ImageMap, base64ImageCropMap, currentLiveness);
        // Images are used only when the status is OK and the silent-liveness pass has ended. A
        // timeout shows the background view and the retry dialog instead; any other status does
        // nothing here.
        if ((status == FaceStatusNewEnum.OK) && mIsCompletion) {//mIsCompletion 静默活体回调结束！
            getBestImage(base64ImageMap, base64ImageCropMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) mViewBg.setVisibility(View.VISIBLE);
            showMessageDialog();
        }
    }

    /**
     * Only the cropped image map is used; when it is null or empty, nothing is saved or uploaded.
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageMap, HashMap<String, ImageInfo> base64ImageCropMap) {
        // 挑选最佳图片
        if (base64ImageCropMap == null || base64ImageCropMap.size() <= 0) {
            return;
        }
        List<Map.Entry<String, ImageInfo>> list =
                new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageCropMap.entrySet());
        // Each key is split on "_" and its third part is parsed as a float, so every key needs at
        // least three parts with a number in the third. Comparing o2's value to o1's gives
        // descending order: keys ending _0.92 and _0.71 put the 0.92 entry first.
        Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
            @Override
            public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                String key = o1.getKey();
                String key1 = o2.getKey();
                String[] keys = key.split("_");
                String[] keys1 = key1.split("_");
                Float v1 = Float.valueOf(keys1[2]);
                Float v2 = Float.valueOf(keys[2]);
                return v1.compareTo(v2);
            }
        });

        saveImage(list);
    }

    /**
     * 保存活体图片为webp，并上传
     *
     * @param list 按分值从高到低排序的图片集合，保存到 FaceLiveness/detect_时间戳_序号.webp
     */
    private void saveImage(List<Map.Entry<String, ImageInfo>> list) {
        LogUtil.i(TAG, "活体检测 saveImage: ");

        // SAVE_REAL_PATH is set before any save, and each path added to list_picmaibo is built
        // from that same folder plus the file name.
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        // Clearing the views and list_picmaibo keeps a second completion from mixing in paths from
        // the first.
        mImageLayout.removeAllViews();
        list_picmaibo.clear();
        LogUtil.i(TAG, "imageMap " + list.size());
        int key = 0;
        for (Map.Entry<String, ImageInfo> entry : list) {
            // The counter starts at 1 and is added to the name, so two crops saved in the same
            // millisecond still get different names, e.g. detect_<time>_1 and detect_<time>_2.
            key++;
            ImageInfo crop = entry.getValue();
            Bitmap bitmap = Config.base64ToBitmap(crop.getBase64());
            try {
                String Name = "detect_" + System.currentTimeMillis() + "_" + key;
                Config.saveFile(bitmap, getActivity(), Name);
                String path = Config.SAVE_REAL_PATH + "/" + Name + ".webp";
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + path );
                list_picmaibo.add(path);

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        if (list_picmaibo.size() > 0) {
            // Only the best path is passed in, but doUploadTest sends every saved file from
            // list_picmaibo.
            doUploadTest(list_picmaibo.get(0));//上传图片
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose onRecollect or onReturn. Calling
     * onPause halts detection until onRecollect calls onResume.
     */
    private void showMessageDialog() {
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        onPause();
    }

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

    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finish();
    }

    /**
     * 上传图片到服务器
     */
    private void doUploadTest(String path) {
        progressDialog.show();
        // The register endpoint is the default; only CodeType "300" switches to the update
        // endpoint.
        String urlpath = UrlConstants.getBaiduFaceRegister();
        if (CodeType.equals("300")) {
            urlpath = UrlConstants.getBaiduFaceRegisterUpdate();
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        paramsMap.put("appType", "android");
        files.clear();
        for (int i = 0; i < list_picmaibo.size(); i++) {
            File file = new File(list_picmaibo.get(i));
            files.add(file);
        }
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
        MultipartRequest request = new MultipartRequest(getActivity(),token,urlpath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        LogUtil.i(TAG, "onResponse: 返回成功" + s);
                        String jsonStr = "";
                        // A body that arrives as a quoted, escaped string has every backslash
                        // removed and its first and last characters cut. For example,
                        // "{\"respCode\":\"000\"}" in quotes becomes {"respCode":"000"} before it
                        // is parsed.
                        if (s.contains("\\")) {
                            jsonStr = s.replace("\\", "");
                            LogUtil.i(TAG, "onResponse: s=" + jsonStr);
                            jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
                            LogUtil.i(TAG, "onResponse: response=" + jsonStr);
                            s = jsonStr;
                        }
                        Map<String, Object> gson = Utils.parseJsonMap(s);

                        if (gson.get("respCode") != null) {
                            // Only respCode "000" counts as success and sets LIVETEST to "1".
                            // After that, "100" goes on to the code check, "300" closes the
                            // real-name group, and any other type just finishes.
                            if (gson.get("respCode").toString().equals("000")) {
                                PreferencesUtils.putString(getActivity(), PreferencesUtils.LIVETEST, "1");
                                LogUtil.d("YanZi", "上传成功，开始处理是否是交易时发来的请求--------");
                               if (CodeType.equals("100")) {
                                    Utils.showToast(getApplicationContext(), "人像采集成功 ");
                                    try {
                                        HuifuFunctionValidation(cardId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (CodeType.equals("300")) {
                                    Utils.showToast(getApplicationContext(), "人像更新成功 ");
                                   BaseApplication.getInstance().exitSmrz();
                               } else {
                                    finish();//退出当前的界面
                                }
                            } else {
                                // A non-"000" code and a missing code both end in the same dialog,
                                // using respDesc when the map has it and "上传失败" otherwise.
                                showDialogRespDesc(getActivity(), gson.containsKey("respDesc") ? gson.get("respDesc").toString() : "上传失败");
                            }
                        } else {
                            showDialogRespDesc(getActivity(), gson.containsKey("respDesc") ? gson.get("respDesc").toString() : "上传失败");

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                showDialogRespDesc(getActivity(), getResources().getString(R.string.error_prompt));
                LogUtil.i("YanZi", "error,response = " + volleyError.getMessage());
            }
        },"jarFileList", files, paramsMap);
        mSingleQueue.add(request);
        // Timeout 60000 ms, one retry, backoff multiplier 1.0, so the request can take about two
        // attempts of up to a minute each.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,// 超时时间
                1,// 最大重试次数
                1.0f));
    }



    /**
     * Any message from this screen ends the flow once it is confirmed. Type "100" closes the
     * payment group, any other type closes the real-name group, and the given activity is then
     * finished.
     */
    public void showDialogRespDesc(Activity activity, String respDesc) {
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dailog_02_new,
                null);
        TextView title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView messageText = (TextView) view.findViewById(R.id.dailog_new_message);
        title.setText("提示");
        messageText.setText(respDesc);
        (view.findViewById(R.id.dailog_new_determine)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        dialog.dismiss();

                        if (CodeType.equals("100")) {
                            BaseApplication.getInstance().exitYlPay();
                        } else {
                            BaseApplication.getInstance().exitSmrz();
                        }
                        activity.finish();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes every image saved for the upload when the screen goes away, whether or not the
        // upload succeeded.
        BaseApplication.getInstance().removeActivity(this);
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();

    }

    /**
     * 活体检测通过后校验，成功则跳转到支付结果页
     */
    public void HuifuFunctionValidation(final String cardId) throws JSONException {

        // Posts merId and the scanned code content with the saved token; the response decides
        // whether the pay result screen opens.
        String wyurl = UrlConstants.getValidationTwo();
        progressDialog.show();
        final JSONObject params = new JSONObject();
        params.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        params.put("codeInformation", content);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> gson = parseJsonMap(response);
                if (gson.get("respCode") != null) {
                    if (gson.get("respCode").toString().equals("000")) {
                        // agentId, merId, appip, versionName and appmess are fields of
                        // HttpRequest, seen from this anonymous subclass. In appip, location and
                        // appmess, spaces are removed and double quotes become single quotes, and
                        // the whole query string is URL-encoded.
                        String url = "cardIdPay=" + cardId + "&agentIdPay=" + agentId + "&merIdPay=" + merId + "&appipPay=" + appip.replaceAll(" ", "").replaceAll("\"", "'") + "&versionIdPay=" + versionName + "&locationPay=" + FaceDetectExpActivity.this.location.replaceAll(" ", "").replaceAll("\"", "'") + "&appTypePay=android"
                                + "&content=" + FaceDetectExpActivity.this.content + "&isTran=" + isTran + "&MinTran=" + MinTran + "&lat=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.LATITUDE, "")+
                                "&lng=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.LONGITUDE, "")+ "&appmessPay=" + appmess.replaceAll(" ", "").replaceAll("\"", "'");
                        url = Utils.getUrlEncode(url);
                        Intent intent = new Intent(getActivity(), YlPayResultActivity_new.class);
                        intent.putExtra("content", url);
                        startActivity(intent);
                        finish();
                    } else {
                        // A non-"000" code finishes with no message. A missing respCode neither
                        // finishes the screen nor shows anything, and only the loading dialog is
                        // dismissed.
                        finish();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(wyurl, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    public void finish() {
        // Clears the upload file list on every path out of the screen, including back, close and
        // the dialogs.
        files.clear();//清空上传的图片集合
        super.finish();
    }

    /**
     * Does nothing for a null or empty name, and below API 23. Otherwise it asks only when the
     * permission is not yet granted, and any exception is just printed.
     */
    public void requestPermissions(final int requestCode, final String name) {
        if (null == name || 0 >= name.length()) return;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(name)) {
                    shouldShowRequestPermissionRationale(name);
                    LogUtil.i(TAG, "requestPermissions: 111");
                    requestPermissions(new String[]{name}, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // isok turns true if any single permission in the result was granted.
        boolean isok = false;
        for (int i = 0; i < permissions.length; i++) {
            int re = grantResults[i];
            if (re== PackageManager.PERMISSION_GRANTED) {
                isok = true;
            }
        }
        // The camera request is repeated only when nothing was granted, the result list is not
        // empty and the system still allows a rationale. This stops a loop once the user has
        // refused for good.
        if (isok == false && permissions.length > 0 && Build.VERSION.SDK_INT >= 23
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA);
        }


    }

    /**
     * Gives the anonymous listeners and request callbacks the activity itself as their Context.
     */
    private Activity getActivity() {
        return FaceDetectExpActivity.this;
    }

}
