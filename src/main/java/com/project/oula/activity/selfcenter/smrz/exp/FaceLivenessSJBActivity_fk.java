/*
 * Runs a face-liveness check inside a payment flow and then finishes the payment step. onCreate
 * turns the '&'-separated FaceType extra into a space-separated list of action labels and passes
 * it to CDPDataApi, which starts its own capture activity. When that activity returns RESULT_OK,
 * onActivityResult saves the captured bitmap and doUploadTest uploads it. The upload's response
 * code leads to one of four outcomes: getSkAddnRecevie, a relaunch with new actions from
 * getBaiduFaceVerifyType, a retry or password dialog, or SetFinish. The password route collects
 * six digits on an in-dialog keypad and checks their MD5 in getVerifyPassword before also calling
 * getSkAddnRecevie. The fields key, dialog, files and t1..t6 are shared between dialog handlers
 * and request callbacks, and SetFinish returns code 105 with FaceType and content to the caller.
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
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.activity.widget.ExampleApplication;
import com.project.oula.http.HttpRequest;
import com.project.oula.http.MultipartRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;
import com.project.oula.util.widget.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the face SDK's liveness screen; mCloseView used in onResume is inherited from that
 * superclass.
 */
public class FaceLivenessSJBActivity_fk extends FaceLivenessActivity  {
    /**
     * Static, but onCreate replaces it with a new Volley queue on the application context each
     * time; doUploadTest enqueues the multipart upload on it.
     */
    private static RequestQueue mSingleQueue;
    private String TAG = "活体检测  付款码";
    /**
     * Absolute path of the saved .webp image; it is passed to doUploadTest, and both upload
     * callbacks delete that file.
     */
    private String picmaibo = "";
    /**
     * Scratch list of localized action labels; it is filled by addLiven only during onCreate and
     * cleared once the detect list has been handed to CDPDataApi.
     */
    private List list;
    /**
     * Holds '&'-separated action codes such as "BLINK&NOD". onResume reloads it from the intent,
     * and SetFinish sends it back to the caller.
     */
    private String FaceType = "";
    /**
     * Raw JSON string from the intent extra "content"; onResume parses valideData and txnAmt out
     * of it, and SetFinish and the relaunch path both forward it unchanged.
     */
    private String content = "";
    /**
     * Falls back to "000" when content has no valideData key; getSkAddnRecevie posts it with
     * merId.
     */
    private String valideData = "";
    /**
     * Falls back to "0.00" when absent; it is only displayed, in the password dialog's amount
     * line.
     */
    private String txnAmt = "";
    /**
     * Collects each action label followed by a space, so two labels A and B become "A B " with a
     * trailing space before it is passed to setDetectList.
     */
    private StringBuffer mStringBuffer = new StringBuffer();
    /**
     * Read from preferences on every resume; the value "1" makes the close button ask for
     * confirmation instead of finishing at once.
     */
    private String passType = "";
    /**
     * Only the password keypad from operateDialog is stored here, because BackDialog and
     * showExpDialog use local dialogs; SetFinish and onDestroy dismiss this field when it is set.
     */
    private Dialog dialog;
    /**
     * Created once in onCreate and shown for the duration of each network request; every response
     * and error callback dismisses it.
     */
    private Dialog progressDialog;
    private ImageButton leftButton;
    /**
     * Six masked digit slots of the keypad dialog; setKey writes "*" into the first key.length()
     * of them.
     */
    private TextView t1,t2,t3,t4,t5,t6;
    private LinearLayout line0,line1,line2,line3,line4,line5,line6,line7,line8,line9,linedel;
    /**
     * Always holds at most the single image for the current upload: it is cleared before the add
     * and again in the success callback and SetFinish.
     */
    private List<File> files = new ArrayList<File>();//上传文件
    /**
     * Digits typed so far on the keypad; showText sends the request and resets it once it reaches
     * six characters.
     */
    private String key = "";

    /**
     * Order matters here: the queue and loading dialog must exist before any result callback
     * arrives, and the SDK's voice, difficulty and detect list must be set before
     * startInteractiveActivity launches the capture screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.verifyCameraAndStoragePermissions(this);
        Config.verifyStoragePermissions(this);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        if (progressDialog == null)
            progressDialog = Utils.createLoadingDialog(FaceLivenessSJBActivity_fk.this);
        // Registers this screen with addFKActivity; BackDialog's confirm button later calls exitFK
        // on the same application object.
        BaseApplication.getInstance().addFKActivity(FaceLivenessSJBActivity_fk.this);
        CDPDataApi.getInstance().setVoiceOpen(true);
        CDPDataApi.getInstance().setDifficulty("Normal");
        // Empties the shared static livenessList, which setFaceConfig would hand to the face SDK
        // as its action list.
        ExampleApplication.livenessList.clear();
        list = new ArrayList();
        // If the extra is missing, FaceType stays "", addLiven matches no case, and the SDK
        // receives an empty detect list.
        if (getIntent().getStringExtra("FaceType") != null)
            FaceType = getIntent().getStringExtra("FaceType");
        // Example: "YAW&MOUTH" splits into "YAW" and "MOUTH", so list gets the yaw and mouth
        // labels in that order; a single code with no '&' goes straight to addLiven.
        if(FaceType.contains("&")){
            String[] str_FaceType = FaceType.split("&");
            for(int i = 0;i < str_FaceType.length;i++){
                LogUtil.i("str_FaceType[i]是多少***:", str_FaceType[i]);
                addLiven(str_FaceType[i]);
            }
        }else{
            addLiven(FaceType);
        }
        LogUtil.i("initLayout:数据库当前指定的动作为： " + list.toString());
        for (int i = 0; i < list.size(); i++) {
            mStringBuffer.append(list.get(i).toString());
            mStringBuffer.append(' ');
        }
        // The detect list must be in place before the next call, because startInteractiveActivity
        // opens the capture activity whose result comes back through onActivityResult.
        CDPDataApi.getInstance().setDetectList(mStringBuffer.toString());
        CDPDataApi.getInstance().startInteractiveActivity(getActivity(), getApplicationContext());
        list.clear();
        mStringBuffer.reverse();
    }

    /**
     * Maps one action code to its localized string resource and appends it to list. Matching is
     * exact and case-sensitive, and any other code, "" included, adds nothing because the switch
     * has no default.
     */
    private void addLiven(String str) {
        switch (str) {
            case "YAW":
                list.add(getResources().getString(R.string.yaw));
                break;
            case "MOUTH":
                list.add(getResources().getString(R.string.mouth));
                break;
            case "BLINK":
                list.add(getResources().getString(R.string.blink));
                break;
            case "NOD":
                list.add(getResources().getString(R.string.nod));
                break;
        }
    }

    /**
     * The request code is not checked, so any returned result is handled here. Only RESULT_OK
     * continues to the upload, and every other result code shows a toast and ends through
     * SetFinish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("数据宝，resultCode== " + resultCode);
        if (resultCode == RESULT_OK) {
            LogUtil.i("数据宝，这里是获得到的回调");
            // Takes no arguments, so the bitmap is loaded from wherever the capture library stored
            // its last image.
            Bitmap bitmap = IntentUtils.getBimmapFromPath();
            try {
                //保存Bimap至本地
                Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
                // The millisecond timestamp keeps each capture's file name distinct, so an earlier
                // image is not overwritten.
                String imgs = "Face_" + System.currentTimeMillis();
                Config.saveFile(bitmap, getActivity(), imgs);
                // Rebuilt as folder + "/" + name + ".webp", which must match the file name
                // saveFile produces for the upload to find it.
                this.picmaibo = Config.SAVE_REAL_PATH + "/" + imgs + ".webp";
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + picmaibo);
                doUploadTest(picmaibo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Utils.showToast(FaceLivenessSJBActivity_fk.this.getActivity(), "请求失败,请重试！");
            SetFinish();
        }
    }

    /**
     * Runs on every resume. It reloads passType and content, re-parses valideData and txnAmt, and
     * attaches the close-button handler again, replacing the previous one.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: ");
        passType = PreferencesUtils.getString(getActivity(), PreferencesUtils.PASSTYPE);
        content = getIntent().getStringExtra("content");
        LogUtil.i("content:" + content);
        // setUtf is applied before parsing; the resulting map supplies the two payment values
        // below along with their defaults.
        Map valid = HttpRequest.parseJsonMap(HttpRequest.setUtf(content));
        valideData = valid.containsKey("valideData") ? valid.get("valideData").toString() : "000";
        txnAmt = valid.containsKey("txnAmt") ? valid.get("txnAmt").toString() : "0.00";
        // Overwrites the FaceType set in onCreate with the raw extra, which SetFinish then returns
        // unchanged.
        FaceType = getIntent().getStringExtra("FaceType");
        LogUtil.i(TAG, " FaceType=" + FaceType + " valideData=" + valideData + " txnAmt=" + txnAmt);
        // The close view belongs to the superclass layout, and this listener replaces whatever
        // behaviour it had there.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passType.equals("1")) {
                    BackDialog();
                } else {
                    SetFinish();
                }
            }
        });
    }

    /**
     * The local dialog shadows the field, so onDestroy does not dismiss it. Confirming calls
     * finish and exitFK directly instead of SetFinish, so no result 105 is set on that path.
     */
    private void BackDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View myView = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView titleText = (TextView) myView.findViewById(R.id.txt_title);
        titleText.setText("确认退出支付？");
        TextView bt_bind = (TextView) myView.findViewById(R.id.bt_bind);
        bt_bind.setText("再想想");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView bt_nobind = (TextView) myView.findViewById(R.id.bt_nobind);
        bt_nobind.setText("确认退出");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                BaseApplication.getInstance().exitFK();
            }
        });
        dialog.setContentView(myView);
        dialog.show();
    }

    /**
     * Returns early for a null or empty permission, and does nothing below API 23 or when the
     * permission is already granted. Any exception is caught and only printed.
     */
    public void requestPermissions(final int requestcode, final String permission) {
        try {
            if (permission == null || permission.length() <= 0) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    if (!this.shouldShowRequestPermissionRationale(permission)) {
                        this.requestPermissions(new String[]{permission}, requestcode);
                    } else {
                        this.requestPermissions(new String[]{permission}, requestcode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * state becomes true if any entry was granted. The camera permission is requested again (code
     * 99) only when none was granted and shouldShowRequestPermissionRationale is true. Example:
     * camera and storage both denied, with the rationale flag true, asks for the camera again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean state = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                state = true;
            }
        }
        if (!state && permissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }


    /**
     * Sends merId and appType as form fields and the image as the "jarFileList" file part,
     * authenticated with the stored token. Both callbacks dismiss the progress dialog and delete
     * the image file whatever the outcome.
     */
    private void doUploadTest(final String uris) {
        String url = UrlConstants.getBaiduFaceVerifyTwo();
        Map<String, String> map = new HashMap<String, String>();//json数据
        map.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        map.put("appType", "android");
        files.clear();
        files.add(new File(uris));//上传文件
        progressDialog.show();//请稍等
        String mToken = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
        MultipartRequest multipartRequest = new MultipartRequest(getActivity(),mToken,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resoonse) {
                        files.clear();
                        progressDialog.dismiss();
                        Config.DeleteImage(getActivity(),uris);
                        LogUtil.i(TAG, "onResponse: 返回成功" + resoonse);
                        String s;
                        // 去掉转义符和外层引号
                        if(resoonse.contains("\\")){
                            String s1 = resoonse.replace("\\", "");
                            LogUtil.i(TAG, "onResponse: s=" + s1);
                            s = s1.substring(1, s1.length() - 1);
                            LogUtil.i(TAG, "onResponse: response=" + s);
                        }else{
                            s = resoonse;
                        }

                        // Branches on respCode. "000" calls getSkAddnRecevie, "1005" and "1004"
                        // open the retry dialog (with and without the password option), and "1001"
                        // fetches new actions and relaunches. "1003", any other code, or a missing
                        // code ends through SetFinish.
                        Map totalData = Utils.parseJsonMap(s);
                        if (totalData.get("respCode") != null) {
                            if (totalData.get("respCode").toString().equals("000")) {
                                LogUtil.d("YanZi", "上传成功，开始处理是否是交易时发来的请求--------");
                                Utils.showToast(getActivity(), "认证成功");
                                try {
                                    getSkAddnRecevie();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (totalData.get("respCode").toString().equals("1005")) {
                                    Utils.showToast(getActivity(), totalData.containsKey("respDesc") ? totalData.get("respDesc").toString() : "验证失败");
                                    showExpDialog(0);
                                } else if (totalData.get("respCode").toString().equals("1004")) {
                                    Utils.showToast(getActivity(), totalData.containsKey("respDesc") ? totalData.get("respDesc").toString() : "验证失败");
                                    showExpDialog(1);
                                } else if (totalData.get("respCode").toString().equals("1003")) {
                                    Utils.showToast(getActivity(), totalData.containsKey("respDesc") ? totalData.get("respDesc").toString() : "认证失败，重试中");
                                    SetFinish();
                                } else if (totalData.get("respCode").toString().equals("1001")) {
                                    try {
                                        getBaiduFaceVerifyType();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Utils.showToast(getActivity(), totalData.containsKey("respDesc") ? totalData.get("respDesc").toString() : "认证失败");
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
                Config.DeleteImage(getActivity(),uris);
                LogUtil.i("YanZi", "error,response = " + error.getMessage());
                SetFinish();
            }
        }, "jarFileList", files,map);
        // 这里直接用封装好的上传图片的类
        mSingleQueue.add(multipartRequest);
        // DefaultRetryPolicy increases the timeout by timeout × multiplier on each retry, so the
        // first attempt waits 60 s and the single retry waits 120 s.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }

    /**
     * A state of 1 hides the pay-password option and its divider, and any other value shows them.
     * Retry calls getBaiduFaceVerifyType, the determine button ends through SetFinish, and the
     * password option opens operateDialog.
     */
    public void showExpDialog(int state) {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View myView = getLayoutInflater().inflate(R.layout.custom_dailog_06, null);
        // Touching outside cannot close it, so the user has to pick one of the buttons.
        dialog.setCanceledOnTouchOutside(false);//点击其它地方弹框不消失
        TextView tv_recover = (TextView) myView.findViewById(R.id.title);
        TextView tv_no = (TextView) myView.findViewById(R.id.determine);
        TextView tv_pay_password = (TextView) myView.findViewById(R.id.mima);
        View View_ = (View) myView.findViewById(R.id.mimaview);
        if (state == 1) {
            tv_pay_password.setVisibility(View.GONE);
            View_.setVisibility(View.GONE);
        } else {
            tv_pay_password.setVisibility(View.VISIBLE);
            View_.setVisibility(View.VISIBLE);
        }
        tv_recover.setOnClickListener(new View.OnClickListener() {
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
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFinish();
                dialog.dismiss();
            }
        });
        tv_pay_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog();
                dialog.dismiss();
            }
        });
        dialog.setContentView(myView);
        dialog.show();
    }

    /**
     * Lets the anonymous listeners and request callbacks reach this activity as their Context.
     */
    private Activity getActivity(){
        return FaceLivenessSJBActivity_fk.this;
    }

    /**
     * Removes this screen from the application's activity list and dismisses the stored keypad
     * dialog before super.onDestroy, so its window is not left attached to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        LogUtil.i(TAG,"onDestroy");
        BaseApplication.getInstance().removeActivity(this);
        if(dialog!=null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Returns result code 105 with the current FaceType and content, so the caller gets back what
     * it sent; it also dismisses the keypad and clears the pending file list before finishing.
     */
    private void SetFinish()
    {
        LogUtil.i(TAG,"SetFinish: 点击了返回或返回到上个界面");
        Intent intent = new Intent();
        Bundle mBun = new Bundle();
        mBun.putString("FaceType",FaceType);
        mBun.putString("content",content);
        intent.putExtras(mBun);
        setResult(105,intent);
        if (dialog!=null)
        dialog.dismiss();
        files.clear();
        finish();
    }

    /**
     * On back, the 105 result is set and finish is called first, and the key event is still passed
     * on to the superclass afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts merId and valideData with the stored token. Whether respCode is "000" or anything
     * else, it shows respDesc (or the fallback text) and then calls SetFinish, so the caller
     * receives 105 in both cases.
     */
    public void getSkAddnRecevie() throws JSONException {
        String url = UrlConstants.getSkAddnRecevie();
        LogUtil.i(TAG, "getSkAddnRecevie: ");
        progressDialog.show();
        JSONObject totalJson = new JSONObject();
        totalJson.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        totalJson.put("valideData", valideData);
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map totalData = parseJsonMap(response);
                if(totalData.get("respCode") != null){
                    if (totalData.get("respCode").toString().equals("000")) {
                        Utils.showToast(getActivity(), totalData.containsKey("respDesc") ? totalData.get("respDesc").toString() : "上传失败");
                        SetFinish();
                    }else{
                        Utils.showToast(getActivity(), totalData.containsKey("respDesc") ? totalData.get("respDesc").toString() : "上传失败");
                        SetFinish();
                    }
                }else{
                    Utils.showToast(getActivity(), "上传失败");
                    SetFinish();
                }
            }
            // Finishes first and then shows the error toast, which uses the application context's
            // resources.
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                SetFinish();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(url, totalJson, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Builds the bottom-aligned, non-cancelable pay-password keypad and stores it in the dialog
     * field, so showText, SetFinish and onDestroy can dismiss it. Each digit row feeds showText,
     * and linedel calls nuberDel.
     */
    private void operateDialog() {
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View myView = getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null);
        LinearLayout line = (LinearLayout) myView.findViewById(R.id.line_inputpaypwd);
        leftButton = (ImageButton) myView.findViewById(R.id.leftButton);
        line1 = (LinearLayout) myView.findViewById(R.id.line1);
        line2 = (LinearLayout) myView.findViewById(R.id.line2);
        line3 = (LinearLayout) myView.findViewById(R.id.line3);
        line4 = (LinearLayout) myView.findViewById(R.id.line4);
        line5 = (LinearLayout) myView.findViewById(R.id.line5);
        line6 = (LinearLayout) myView.findViewById(R.id.line6);
        line7 = (LinearLayout) myView.findViewById(R.id.line7);
        line8 = (LinearLayout) myView.findViewById(R.id.line8);
        line9 = (LinearLayout) myView.findViewById(R.id.line9);
        line0 = (LinearLayout) myView.findViewById(R.id.line0);
        linedel = (LinearLayout) myView.findViewById(R.id.linedel);
        TextView title_tips = (TextView) myView.findViewById(R.id.title_tips);
        TextView tv_tixianmoney = (TextView) myView.findViewById(R.id.tv_tixianmoney);
        // Shows txnAmt as parsed in onResume, which is "0.00" when content had no amount.
        tv_tixianmoney.setText("交易金额"+ txnAmt+"元");
        // Opens the pay-password reset screen and calls exitYlPay; this keypad dialog is not
        // dismissed here.
        title_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FaceLivenessSJBActivity_fk.this.getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                BaseApplication.getInstance().exitYlPay();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) line.getLayoutParams();
        // Stretches the keypad container to the full screen width, because the dialog style would
        // otherwise decide its width.
        linearParams.width = Utils.getScreenWidth(getActivity());// 宽度设为屏幕宽度
        line.setLayoutParams(linearParams);
        t1 = (TextView) myView.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) myView.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) myView.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) myView.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) myView.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) myView.findViewById(R.id.set_trade_passw_6);

        //取消
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFinish();
            }
        });
        //输入密码被改变
        line0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("0");
            }
        });
        //输入密码被改变
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("1");
            }
        });
        //输入密码被改变
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showText("2");
            }
        });
        //输入密码被改变
        line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showText("3");
            }
        });
        //输入密码被改变
        line4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("4");
            }
        });
        //输入密码被改变
        line5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("5");
            }
        });
        //输入密码被改变
        line6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("6");
            }
        });
        //输入密码被改变
        line7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("7");
            }
        });
        //输入密码被改变
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showText("8");
            }
        });
        //输入密码被改变
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        //输入密码被改变
        line9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showText("9");
            }
        });
        //删除
        linedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nuberDel();
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(myView);
        dialog.show();
    }
    /**
     * Appends one digit and refreshes the mask. On the sixth digit, getVerifyPassword hashes key
     * while building its JSON, before key is reset here. Example: pressing 1 to 6 sends
     * MD5("123456"), then key becomes "" and the keypad closes.
     */
    public void showText(String yu){
        key += yu;
        setKey();
        if (key.length() == 6) {
            //密码输入完毕可调用接口
            try {
                getVerifyPassword();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            key = "";
            dialog.dismiss();
        }
    }
    /**
     * Removes the last typed digit and does nothing when key is empty. Example: "123" becomes "12"
     * and the third slot is cleared.
     */
    private void nuberDel() {
        if(!key.equals("")){
        key = key.substring(0,key.length()-1);
        setKey();
        }
    }
    /**
     * Blanks all six slots and then stars one slot per character. Example: key "12" shows "*" in
     * t1 and t2 only, and characters beyond six are ignored.
     */
    void setKey(){
        char[] ch = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i=0;i<ch.length;i++){
            if(i==0){
                t1.setText("*");
            }else if(i==1){
                t2.setText("*");
            }else if(i==2){
                t3.setText("*");
            }else if(i==3){
                t4.setText("*");
            }else if(i==4){
                t5.setText("*");
            }else if(i==5){
                t6.setText("*");
            }
        }
    }
    /**
     * Sends merId and the MD5 of the six-digit key with the stored token. "000" moves on to
     * getSkAddnRecevie, which shows the progress dialog again, while any other code, a missing
     * code or a network error ends through SetFinish.
     */
    public void getVerifyPassword() throws JSONException{
        String url = UrlConstants.getVerifyPassword();
        progressDialog.show();//请稍等
        JSONObject totalJson = new JSONObject();
        totalJson.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        totalJson.put("transPwd", MD5Util.md5(key));//支付密码--md5加密
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
               Map totalData = parseJsonMap(response);
                if(totalData.get("respCode") != null){
                    if (totalData.get("respCode").toString().equals("000")) {
                        try {
                            getSkAddnRecevie();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Utils.showToast(getActivity(), totalData.containsKey("respDesc") ? totalData.get("respDesc").toString() : "上传失败");
                        SetFinish();
                    }
                }else{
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
        httpRequest.postToken(url, totalJson, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
    /**
     * Asks the server for new liveness actions for this merchant. "000" relaunches this screen
     * with them, while any other code, a missing code (with no toast) or a network error ends
     * through SetFinish.
     */
    public void getBaiduFaceVerifyType() throws JSONException {
        progressDialog.show();//请稍等
        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject totalJson = new JSONObject();
        totalJson.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: " + response);
                Map totalData = parseJsonMap(response);
                if (totalData.get("respCode") != null) {
                    if (totalData.get("respCode").toString().equals("000")) {
                        // Reads the new '&'-separated action codes from the response key
                        // "FaceType".
                        String DefineFaceType = totalData.get("FaceType").toString();
                        LogUtil.i(TAG, "onClick: 点击了重试之后再次获取动作");
                        // 带上新的动作重新启动当前页面
                        Intent intent = FaceLivenessSJBActivity_fk.this.getIntent();
                        FaceLivenessSJBActivity_fk.this.finish();
                        intent.putExtra("FaceType", DefineFaceType);
                        intent.putExtra("content", content);
                        FaceLivenessSJBActivity_fk.this.startActivity(intent);
                    } else if (totalData.get("respCode").toString().equals("1003")) {
                        Utils.showToast(getActivity(), totalData.containsKey("respDesc") ? totalData.get("respDesc").toString() : "认证失败");
                        SetFinish();
                    } else {
                        Utils.showToast(getActivity(), totalData.containsKey("respDesc") ? totalData.get("respDesc").toString() : "认证失败");
                        SetFinish();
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
        httpRequest.postToken(url, totalJson, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
    /**
     * 设置活体检测参数
     */
    private void setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // 设置模糊度阈值
        config.setBlurnessValue(0.7f);
        // 设置光照阈值
        config.setBrightnessValue(82.0f);
        // 设置抬头角度（上下偏移，抬头-低头）
        config.setHeadPitchValue(8);
        // 设置左右角度
        config.setHeadRollValue(8);
        // 设置偏头角度（左右偏移，左偏头-右偏头）
        config.setHeadYawValue(8);
        // 设置动作是否随机
        config.setLivenessRandom(ExampleApplication.isLivenessRandom);
        // 设置可检测到人脸的大小
        config.setMinFaceSize(200);
        // 设置非人脸判断阈值
        config.setNotFaceValue(0.6f);
        // 设置遮挡判断阈值
        config.setOcclusionValue(0.5f);

        // 设置活体动作，通过设置list集合，活体检测时则会进行list中动作的检测
        config.setLivenessTypeList(ExampleApplication.livenessList);
        // 设置提示音开关（开关关闭，将不会有活体检测声音提示）
        config.setSound(true);
        // Mutations to the config take effect in the SDK only once it is passed back through
        // setFaceConfig.
        FaceSDKManager.getInstance().setFaceConfig(config);
    }
}
