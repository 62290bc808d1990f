/*
 * Runs a face-liveness check as a login step and, when it passes, signs the user in. onCreate
 * reads the required actions, the user name and the password from the launching intent and fills
 * the shared liveness list; the superclass then drives detection and reports back through
 * onLivenessCompletion. On success, the source images are ranked by the score in their keys,
 * written to local files and uploaded with device data in one multipart request. A "000" reply
 * stores account fields in preferences, fetches user info and opens MainActivity. Failures, back
 * presses and the close button go through SetFinish, which deletes the saved images and closes the
 * screen.
 */
package com.project.oula.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SystemUtil;
import com.project.oula.BaseApplication;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.activity.widget.DefaultDialog;
import com.project.oula.activity.widget.ExampleApplication;
import com.project.oula.activity.widget.TimeoutDialog;
import com.project.oula.http.HttpRequest;
import com.project.oula.http.MultipartRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;
import com.project.oula.util.url.getUserInfo;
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

/*
活体动作登录页
 */
public class FaceLivenessExpActivity_login extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    private String TAG = "活体检测 ";
    private SharedPreferences sp;
    private String picmaibo = "";//当前图片地址
    /**
     * Holds one action name such as "Eye" or several joined by "&", such as "Eye&Mouth"; onCreate
     * turns it into liveness enums.
     */
    private String FaceType = "";//活体动作类型，多个以&分隔
    /**
     * Absolute paths of the images saveImage wrote for the current run; doUploadTest turns them
     * into upload files and SetFinish deletes them, so the list must keep this run's paths until
     * upload or exit.
     */
    private List<String> list_picmaibo = new ArrayList<>();//保存的图片文件路径列表
    private String loginName = "";
    private String loginPwd = "";

    /**
     * Filled in onCreate from the cached preference or by a fresh lookup; sent with both the
     * liveness upload and the password login.
     */
    private String location = "";
    /**
     * Keeps this default only until onCreate replaces it with SystemUtil.getIMEI.
     */
    private String IMEI = "000000000000000";

    /**
     * Static, yet replaced with a new queue on every onCreate, so the upload goes to whichever
     * queue the latest instance created.
     */
    private static RequestQueue mSingleQueue;//volley请求
    private DefaultDialog mDefaultDialog;
    private TimeoutDialog mTimeoutDialog;
    private Dialog progressDialog;
    /**
     * Rebuilt from list_picmaibo on each upload and passed to MultipartRequest as the content of
     * the file part.
     */
    private List<File> files = new ArrayList<>();

    /**
     * Accumulates across replies: each news entry is appended with a trailing "@" and the whole
     * string goes to MainActivity as the "news" extra; str_title does the same for "title".
     */
    private String str_news = "";//公告
    private String str_title = "";//标题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.verifyCameraAndStoragePermissions(this);
        Config.verifyStoragePermissions(FaceLivenessExpActivity_login.this);
        // Queue that carries the multipart upload built in doUploadTest.
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        // Created once and reused: shown during the upload and the password login, and also handed
        // to getUserInfo.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this);
        }

        LogUtil.i(TAG, "onCreate: " + savedInstanceState);
        sp = getSharedPreferences("self", MODE_PRIVATE);
        FaceType = getIntent().getStringExtra("FaceType");//活体动作类型
        loginName = getIntent().getStringExtra("loginName");//用户名
        loginPwd = getIntent().getStringExtra("loginPwd");//密码
        LogUtil.i(TAG, " FaceType=" + FaceType + " loginName=" + loginName);

        /*城市*/
        location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        // A cached value shorter than two characters counts as missing, so the city is looked up
        // again; it is cached only when it contains 市, so a result without that suffix is still
        // sent now but looked up again on the next launch.
        if (location.length() < 2) {
            location = Utils.getCSname(getApplicationContext());
            if (location.contains("市")){
                PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, location);
            }
        }

        /*手机本机**/
        IMEI = SystemUtil.getIMEI(getActivity());
        LogUtil.i(TAG, "onCreate:城市 " + location);
        LogUtil.i(TAG, "onCreate:EIMI " + IMEI);

        /*生成要检测的眨眼等活体集合*/
        ExampleApplication.livenessList.clear();
        // The static list is cleared first so actions from an earlier run don't carry over;
        // "Eye&Mouth" then adds Eye and Mouth in that order, while a value with no "&" adds a
        // single action.
        if (FaceType.contains("&")) {
            String[] str_FaceType = FaceType.split("&");
            for (int i = 0; i < str_FaceType.length; i++) {
                LogUtil.i("str_FaceType[i]是多少***:", str_FaceType[i]);
                addLiven(str_FaceType[i]);
            }
        } else {
            addLiven(FaceType);
        }

        /*关闭按钮**/
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through SetFinish so any images saved in this run are deleted
                // before the screen closes.
                SetFinish();//结束执行
                LogUtil.i("mCloseView");
            }
        });
    }

    //生成眨眼活体集合
    private void addLiven(String str_liven_selected) {
        // Maps one action name to its enum; names must match exactly, including case. An unknown
        // name is skipped without error, and a name listed twice is added twice.
        switch (str_liven_selected) {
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
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the action string on every resume, including the manual call from onRecollect;
        // the liveness list built in onCreate is not rebuilt here.
        FaceType = getIntent().getStringExtra("FaceType");//活体动作类型
        LogUtil.i(TAG, " FaceType=" + FaceType);
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLiveness) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap,currentLiveness);
        // Images are processed only when the detector reports OK and the superclass flag
        // mIsCompletion is set. A timeout shows the background and the retry dialog, and any other
        // status is left to the superclass.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 显示 Dialog
     */
    private void showMessageDialog() {
        // The dialog can't be cancelled by touch or back, so the user must choose retry or return.
        // The direct onPause call that follows runs the pause path while the dialog is up, and
        // onRecollect undoes it by calling onResume.
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        onPause();
    }

    // Timeout Dialog 点击重新采集回调
    @Override
    public void onRecollect() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        // Reverses the manual onPause from showMessageDialog by running the resume path again,
        // after the dialog and background are hidden.
        onResume();
    }

    // Timeout Dialog 点击返回回调
    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        // Closes through finish directly rather than SetFinish, so no image deletion runs on this
        // path.
        finish();
    }

    /**
     * 获取最优图片
     *
     * @param base64ImageCropMap 最优抠图
     * @param base64ImageSrcMap  最优原图
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap,
                              HashMap<String, ImageInfo> base64ImageSrcMap) {
        // 获取最优图片
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            // Only the source-image map is ranked and saved; the crop map passed in is not used. A
            // null or empty map ends the flow here, and nothing is uploaded.
            List<Map.Entry<String, ImageInfo>> imageSrcList
                    = new ArrayList<>(base64ImageSrcMap.entrySet());

            // 排序由大到小
            Collections.sort(imageSrcList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {

                    // Each key must have at least three "_"-separated parts with a float in the
                    // third. For example, keys ending "_0.91" and "_0.85" compare as 0.91 and
                    // 0.85; because f2 is compared to f1, the 0.91 entry sorts first, giving
                    // descending order.
                    String key1 = o1.getKey().split("_")[2];
                    String key2 = o2.getKey().split("_")[2];
                    float f1 = Float.valueOf(key1).floatValue();
                    float f2 = Float.valueOf(key2).floatValue();

                    return Float.valueOf(f2)
                            .compareTo(Float.valueOf(f1));
                }
            });

            // saveImage keeps this order, so file number 1 is the best-scored image.
            saveImage(imageSrcList);

        }
    }

    /*
    保存多张文件到手机
     */
    private void saveImage(List<Map.Entry<String, ImageInfo>> imageSrcList) {
        LogUtil.i(TAG, "活体检测 saveImage: ");
        // Sets the shared save directory before any file is written; the paths built below use
        // this same value.
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        // Clears earlier image views and paths so a repeated completion does not upload the
        // previous run's files again.
        mImageLayout.removeAllViews();
        list_picmaibo.clear();//清空文件
        LogUtil.i(TAG, "imageMap " + imageSrcList.size());
        int i = 0;
        for (Map.Entry<String, ImageInfo> entry : imageSrcList) {
            // The counter starts at 1 and makes names unique even when two images are saved in the
            // same millisecond, e.g. detect_<millis>_1 and detect_<millis>_2.
            i++;//用于生成文件名字
            ImageInfo imageInfo = entry.getValue();
            Bitmap bitmap = Config.base64ToBitmap(imageInfo.getBase64());

            try {
                String FileName = "detect_" + System.currentTimeMillis() + "_" + i;//设置文件名
                Config.saveFile(bitmap, getActivity(), FileName);//保存文件到手机
                // The path is assembled here rather than returned by Config.saveFile, so it only
                // matches the written file if saveFile uses SAVE_REAL_PATH and a ".webp"
                // extension.
                String picPath = Config.SAVE_REAL_PATH + "/" + FileName + ".webp";//拼接文件路径
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + picPath);
                list_picmaibo.add(picPath);//保存文件路径
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /*当有文件存在时，开始上传文件到接口！*/
        if (list_picmaibo.size() > 0) {
            //调用该方法，上传文件，返回结果
            doUploadTest();
        }
    }


    public void requestPermissions(int code, String str) {
        // Does nothing for a null or empty permission name. Only API 23 and later check and
        // request at runtime, since older versions grant permissions at install time.
        if (str == null || str.length() <= 0) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                int checkSelfPermission = checkSelfPermission(str);
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(str);
                    requestPermissions(new String[]{str}, code);
                }
            }
        } catch (Exception p1) {
            p1.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        // The result counts as granted if any single permission in the set was granted.
        boolean hasPermissionGranted = false;//有权限已通过
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                hasPermissionGranted = true;
            }
        }
        //如果没有任何权限被允许
        if (!hasPermissionGranted && permissions.length > 0 && Build.VERSION.SDK_INT >= 23
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // When every permission was denied and the system still offers a camera rationale, the
            // camera is requested again with code 99. Once the user chooses not to be asked again,
            // the rationale check returns false and the repeat stops.
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }

    /*
        上传活体图片文件*/
    private void doUploadTest() {
        /*上传文件*/
        String url = UrlConstants.getLoginVerify();
        // Form fields sent beside the images; the phone field carries loginName.
        Map<String, String> MotherhodParams = new HashMap<String, String>();
        MotherhodParams.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        MotherhodParams.put("appType", "android");
        MotherhodParams.put("phone", loginName);
        MotherhodParams.put("location", location);
        MotherhodParams.put("IMEI", IMEI);
        // Rebuilt from the current paths so a retry never sends stale files.
        files.clear();
        for (int i = 0; i < list_picmaibo.size(); i++) {
            files.add(new File(list_picmaibo.get(i)));
        }

        // Dismissed in both the response listener and the error listener.
        progressDialog.show();

        // The stored token is sent with the request; on success it is overwritten by the token in
        // the reply.
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
        MultipartRequest multipartRequest = new MultipartRequest(getActivity(), token, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        LogUtil.i(TAG, "onResponse: 返回成功" + s);
                        /*解析返回的json数据
                         */
                        if (s.contains("\\")) {
                            // Unwraps a JSON object that came back as a quoted, escaped string.
                            // For example, "{\"respCode\":\"000\"}" in outer quotes loses its
                            // backslashes and then its first and last characters, leaving
                            // {"respCode":"000"}.
                            String ss = s.replace("\\", "");
                            LogUtil.i(TAG, "onResponse: s=" + ss);
                            s = ss.substring(1, ss.length() - 1);

                            LogUtil.i(TAG, "onResponse: response=" + s);
                        }
                        // respCode "000" means success. Any other code shows respDesc (or a
                        // default text) and ends through SetFinish, and a reply with no respCode
                        // shows a generic failure.
                        Map<String, Object> httpMap = Utils.parseJsonMap(s);
                        if (httpMap.get("respCode") != null) {
                            if (httpMap.get("respCode").toString().equals("000")) {
                                LogUtil.d("FaceUpload", "上传成功，开始处理是否是交易时发来的请求--------");
                                Utils.showToast(getActivity(), "认证成功");
                                /*登录成功获得的商户信息返回*/
                                if (httpMap.get("respCode").toString().equals("000")) {
                                    PreferencesUtils.putString(getActivity(), PreferencesUtils.USERNAME, loginName);
                                    // Missing fields default to "0" ("" for realName), so every
                                    // preference key is written.
                                    PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS,
                                        httpMap.containsKey("isAuthentication") ? httpMap.get("isAuthentication").toString() : "0");
                                    PreferencesUtils.putString(getActivity(), PreferencesUtils.MERID,
                                            httpMap.containsKey("merId") ? httpMap.get("merId").toString() : "0");
                                    PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN,
                                            httpMap.containsKey("token") ? httpMap.get("token").toString() : "0");
                                    PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME,
                                            httpMap.containsKey("realName") ? httpMap.get("realName").toString() : "");
                                    if (httpMap.containsKey("roleType") && httpMap.get("roleType") != null) {
                                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, httpMap.get("roleType").toString());//角色类型
                                    } else {
                                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, "0");
                                    }

                                    //公告
                                    final List<Object> onlineBean = new ArrayList<Object>();
                                    // Two entries with news "A" and "B" give "A@B@". An entry
                                    // without the key adds nothing, so positions in the news and
                                    // title strings line up only when every entry has both keys.
                                    if (httpMap.containsKey("newsInfo")) {
                                        onlineBean.addAll((List<Object>) httpMap.get("newsInfo"));
                                        for (int i = 0; i < onlineBean.size(); i++) {
                                            str_news = str_news + (((Map<String, Object>) onlineBean.get(i)).containsKey("news") ? (((Map<String, Object>) onlineBean.get(i)).get("news").toString() + "@") : "");
                                            str_title = str_title + (((Map<String, Object>) onlineBean.get(i)).containsKey("title") ? (((Map<String, Object>) onlineBean.get(i)).get("title").toString() + "@") : "");
                                        }
                                    }

                                    // MainActivity opens only after getUserInfo reports success
                                    // through this listener.
                                    getUserInfo userInfo = getUserInfo.getInstance(getActivity(), progressDialog);
                                    userInfo.geturlinfo();
                                    userInfo.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
                                        @Override
                                        public void getDataSuccess() {
                                            LogUtil.i("getUserInfo 回调");
                                            MainStart();
                                        }
                                    });

                                } else {
                                    BaseApplication.getInstance().exitAll();//清空所有保存的activity
                                    PreferencesUtils.clear(getActivity());
                                    sp.edit().putString("loginPwd", "").commit();
                                    sp.edit().putBoolean("login", false).commit();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                String str_des = httpMap.containsKey("respDesc") ? httpMap.get("respDesc").toString() : "认证失败";
                                Utils.showToast(getActivity(), str_des);
                                SetFinish();//结束执行
                            }
                        } else {
                            Utils.showToast(getActivity(), "请求失败!");
                            SetFinish();//结束执行
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error, or a timeout after the retry, ends the attempt the same
                        // way as a rejected reply.
                        progressDialog.dismiss();
                        Utils.showToast(getActivity(), "认证失败");
                        LogUtil.i("FaceUpload", "error,response = " + volleyError.getMessage());
                        SetFinish();//结束执行
                    }
                },
                "jarFileList",//上传文件的键
                files,//上传文件的内容
                MotherhodParams
        );
        mSingleQueue.add(multipartRequest);
        // Sets a 15-second timeout with one retry; a backoff multiplier of 1.0 gives the retry the
        // same timeout.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
    }


    /*
    结束执行，并且清空多余图片
     */
    private void SetFinish() {
        // Removes each image saved in this run through Config.DeleteImage before closing.
        files.clear();
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(),list_picmaibo.get(i));
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键时后退
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Cleans up on back, then still passes the key to the superclass.
            SetFinish();//结束执行
        }
        return super.onKeyDown(keyCode, event);
    }

    //账号密码登录
    public void sendLoginRequest() throws JSONException {
        // Posts the stored credentials with IMEI and location as JSON. The dialog is dismissed on
        // the empty-password exit, after any reply and on error.
        progressDialog.show();

        String requUrl = UrlConstants.getloginCode();
        JSONObject params = new JSONObject();
        params.put("IMEI", IMEI);
        params.put("location", location);
        params.put("loginName", loginName);
        params.put("loginPwd", loginPwd);
        // An empty password stops before any request. org.json drops a null value on put, so a
        // null password makes getString throw the declared JSONException instead.
        if (params.getString("loginPwd").equals("")) {
            progressDialog.dismiss();
            return;
        }
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                Map<String, Object> httpMap = parseJsonMap(response);
                if (httpMap.get("respCode") != null) {
                    if (httpMap.get("respCode").toString().equals("000")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.USERNAME, loginName);
                        // isAuthentication, merId and token are read without containsKey checks,
                        // so on this path the reply must carry all three.
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, httpMap.get("isAuthentication").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERID, httpMap.get("merId").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN, httpMap.get("token").toString());
                        if (httpMap.containsKey("realName") && httpMap.get("realName") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME, httpMap.get("realName").toString());
                        }
                        if (httpMap.containsKey("roleType") && httpMap.get("roleType") != null) {
                            roleType = httpMap.get("roleType").toString();
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, httpMap.get("roleType").toString());//角色类型
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, "0");
                            roleType = "0";
                        }
                        //公告
                        final List<Object> onlineBean = new ArrayList<Object>();
                        if (httpMap.containsKey("newsInfo")) {
                            onlineBean.addAll((List<Object>) httpMap.get("newsInfo"));
                            for (int i = 0; i < onlineBean.size(); i++) {
                                str_news = str_news + (((Map<String, Object>) onlineBean.get(i)).containsKey("news") ? (((Map<String, Object>) onlineBean.get(i)).get("news").toString() + "@") : "");
                                str_title = str_title + (((Map<String, Object>) onlineBean.get(i)).containsKey("title") ? (((Map<String, Object>) onlineBean.get(i)).get("title").toString() + "@") : "");
                            }
                        }

                        getUserInfo userInfo = getUserInfo.getInstance(getActivity(), progressDialog);
                        userInfo.geturlinfo();
                        userInfo.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
                            @Override
                            public void getDataSuccess() {
                                LogUtil.i("getUserInfo 回调");
                                MainStart();
                            }
                        });

                    } else {
                        // Any code other than "000" signs the user out: saved activities are
                        // closed, preferences and the saved password are cleared, and
                        // LoginActivity starts in a new task.
                        BaseApplication.getInstance().exitAll();//清空所有保存的activity
                        PreferencesUtils.clear(getActivity());
                        sp.edit().putString("loginPwd", "").commit();
                        sp.edit().putBoolean("login", false).commit();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    // A reply with no respCode is handled the same way as a rejected one.
                    BaseApplication.getInstance().exitAll();//清空所有保存的activity
                    PreferencesUtils.clear(getActivity());
                    sp.edit().putString("loginPwd", "").commit();
                    sp.edit().putBoolean("login", false).commit();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(requUrl, params);

    }

    //启动首页
    private void MainStart() {
        LogUtil.i(TAG, "MainStart: ");
        // A known password is saved with the login flag set to true and a login timestamp. An
        // empty password clears the saved one and sets the flag to false, so the user must log in
        // again. MainActivity then opens with the collected news and title, and this screen
        // finishes.
        sp.edit().putString("username", loginName).commit();

        if (loginPwd.length() > 0) {
            sp.edit().putString("loginPwd", loginPwd).commit();
            sp.edit().putBoolean("login", true).commit();
            sp.edit().putLong("loginTime", System.currentTimeMillis()).commit();//登录时间
        } else {
            sp.edit().putString("loginPwd", "").commit();
            sp.edit().putBoolean("login", false).commit();//false为已经下线，需要再次登录
        }
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("news", str_news);
        intent.putExtra("title", str_title);
        startActivity(intent);
        finish();
        Utils.showToast(getActivity(), "登录成功");
    }

    // 配置 SDK 参数
    private void setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // ExampleApplication.livenessList 存放了要检测的活体动作
        config.setLivenessTypeList(ExampleApplication.livenessList);

        config.setLivenessRandom(ExampleApplication.isLivenessRandom);

        // 设置模糊度阈值
        config.setBlurnessValue(0.7f);
        // 设置最小光照阈值（范围 0 -- 255）
        config.setBrightnessValue(82.0f);
        // 设置人脸 pitch、roll、yaw 角度阈值
        config.setHeadPitchValue(8);
        config.setHeadRollValue(8);
        config.setHeadYawValue(8);
        //设置最小人脸尺寸
        config.setMinFaceSize(200);
        // 设置人脸是否存在阈值
        config.setNotFaceValue(0.6f);
        // 设置遮挡阈值
        config.setOcclusionValue(0.5f);
        // 设置是否开启提示音, true为开启
        config.setSound(true);

        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    /**
     * Returns this activity, used as the Context everywhere, including inside anonymous listeners,
     * where this would refer to the listener.
     */
    private Activity getActivity() {
        return this;
    }
}
