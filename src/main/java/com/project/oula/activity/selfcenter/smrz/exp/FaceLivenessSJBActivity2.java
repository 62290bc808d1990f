/*
 * Uploads the liveness photo whose file path arrives as the "picmaibo" extra to a face-verify
 * endpoint as soon as the layout is set, then branches on the server's respCode. On "000" it
 * builds a URL-encoded parameter string and opens YlPayResultActivity_new. On "1005" or "1004" it
 * shows a retry dialog, and for "1005" that dialog also offers a six-digit pay-password pad whose
 * digits collect in key and are MD5-hashed and posted for verification. On "1001" it fetches a new
 * action type and reopens FaceLivenessSJBActivity. Transaction values come from the FaceBean map,
 * and SetFinish hands them back through setResult when the flow ends without paying.
 */
package com.project.oula.activity.selfcenter.smrz.exp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.activity.sk.yl.YlPayResultActivity_new;
import com.project.oula.http.HttpRequest;
import com.project.oula.http.MultipartRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.FaceBean;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;
import com.project.oula.util.widget.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传活体检测照片，并根据认证结果继续交易
 */
public class FaceLivenessSJBActivity2 extends BaseActivity {
    private ImageButton leftButton;
    /**
     * Read from the intent in initLayout, then replaced from the shared map in onResume; the value
     * "100" decides which BaseApplication list this screen joins.
     */
    private String CodeType = "";
    private String transAmt = "";
    private String content = "";
    private String cardId = "";


    private Dialog progressDialog;
    private Dialog dialog;

    /**
     * Local path of the captured photo; both upload listeners pass it to Config.DeleteImage, so
     * the file is handed off for deletion whether the request succeeds or fails.
     */
    private String picmaibo="";
    /**
     * Static, so each initLayout call replaces the queue for every instance; doUploadTest adds to
     * whichever queue was created last.
     */
    private static RequestQueue mSingleQueue;
    /**
     * The six masked cells of the password pad, created in operateDialog and redrawn by setKey.
     */
    private TextView t1, t2, t3, t4, t5, t6;
    /**
     * Digit and delete keys of the password pad; each is bound in operateDialog to showText or
     * nuberDel.
     */
    private LinearLayout line0, line1, line2, line3, line4, line5, line6, line7, line8, line9, linedel;

    private String TAG = "活体检测 ";

    private String isTran = "";//商户是否可以T+1提现

    private String MinTran = "";//最低T+1提现金额

    private String isShowTranType = "";//商户是否允许交易备注


    /**
     * Order matters here: the loading dialog must exist and the map must be loaded before
     * doUploadTest runs, because the upload shows the dialog and its callbacks read cardId and the
     * other map values.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_face_liveness_sjb);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());

        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this);
        }

        // The transaction values below are read from this map, which HuifuFunctionValidation
        // clears once payment starts.
        map = FaceBean.getMap();

        CodeType = getIntent().getStringExtra("CodeType");
        transAmt = map.get("transAmt");
        content = map.get("content");
        cardId = map.get("cardId");

        isTran = map.get("isTran");
        MinTran = map.get("MinTran");
        isShowTranType = map.get("isShowTranType");

        picmaibo = getIntent().getStringExtra("picmaibo");

        LogUtil.i(TAG, "onCreate: CodeType=" + CodeType +
                " transAmt=" + transAmt +
                " content=" + content +
                " cardId=" + cardId +
                " content=" + content +
                " isTran=" + isTran +
                " isShowTranType=" + isShowTranType +
                " picmaibo=" + picmaibo +
                " MinTran=" + MinTran);

        // CodeType must be non-null here because equals is called on it; code "100" registers
        // through addYlActivity, every other code through addActivity.
        if (CodeType.equals("100")) {
            BaseApplication.getInstance().addYlActivity(this);
        } else {
            BaseApplication.getInstance().addActivity(this);
        }

        // The upload starts as soon as the layout is set, with no user action; picmaibo must name
        // an existing file.
        doUploadTest(picmaibo);

    }

    /**
     * Holds the single photo sent as the multipart file list; it is cleared before each upload and
     * again in SetFinish.
     */
    private List<File> files = new ArrayList<>();
    @Override
    public void initView() {

    }

    /**
     * Reloads CodeType, transAmt, content and cardId from the shared map, so CodeType now comes
     * from the map rather than the intent; isTran, MinTran and isShowTranType keep the values read
     * in initLayout.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: ");

        LogUtil.i(TAG, "onResume:CodeType " + map.get("CodeType"));
        LogUtil.i(TAG, "onResume:cardId " + map.get("cardId"));
        LogUtil.i(TAG, "onResume:transAmt " + map.get("transAmt"));
        LogUtil.i(TAG, "onResume:content " + map.get("content"));

        CodeType = map.get("CodeType");
        transAmt = map.get("transAmt");
        content = map.get("content");
        cardId = map.get("cardId");
        picmaibo = getIntent().getStringExtra("picmaibo");

        LogUtil.i(TAG, "onResume: CodeType=" + CodeType +
                " transAmt=" + transAmt +
                " content=" + content +
                " cardId=" + cardId +
                " picmaibo=" + picmaibo);

    }

    /**
     * Digits typed so far on the password pad, from 0 to 6 characters; showText resets it after
     * the sixth digit.
     */
    private String key = "";
    private Map<String, String> map;

    /**
     * Sends merId and appType as text parts and the photo under the part name "jarFileList", with
     * the stored token, and routes the parsed respCode to the next step of the flow.
     */
    private void doUploadTest(final String uris) {

        final String url = UrlConstants.getBaiduFaceVerifyTwo();

        Map<String, String> partList = new HashMap<>();
        partList.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        partList.put("appType", "android");

        files.clear();
        files.add(new File(uris));

        // Shown before the request is queued; both listeners dismiss it first so it never outlives
        // the request.
        progressDialog.show();

        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);

        MultipartRequest request = new MultipartRequest(getActivity(), token, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Config.DeleteImage(getActivity(),uris);
                LogUtil.i(TAG, "onResponse: 返回成功" + response);
                // A backslash is treated as a JSON object returned as an escaped string: every
                // backslash is removed, then the outer quotes are dropped. For example,
                // "{\"respCode\":\"000\"}" becomes {"respCode":"000"}.
                if (response.contains("\\")) {
                    String s = response.replace("\\", "");
                    LogUtil.i(TAG, "onResponse: s=" + s);

                    response = s.substring(1, s.length() - 1);
                    LogUtil.i(TAG, "onResponse: response=" + response);
                }

                // If respCode is missing from the parsed map, the else branch shows "请求失败!" and
                // leaves through SetFinish.
                Map resultMap = Utils.parseJsonMap(response);
                if (resultMap.get("respCode") != null) {
                    // Success goes straight to payment through HuifuFunctionValidation, which
                    // starts the result page and closes this screen.
                    if (resultMap.get("respCode").toString().equals("000")) {
                        LogUtil.d("YanZi", "上传成功，开始处理是否是交易时发来的请求--------");
                        showToast(getActivity(), "认证成功");
                        try {
                            HuifuFunctionValidation(cardId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (resultMap.get("respCode").toString().equals("1005")) {
                        showToast(getActivity(), resultMap.containsKey("respDesc") ? resultMap.get("respDesc").toString() : "验证失败");
                        showExpDialog(cardId, 0);
                    } else if (resultMap.get("respCode").toString().equals("1004")) {
                        showToast(getActivity(), resultMap.containsKey("respDesc") ? resultMap.get("respDesc").toString() : "验证失败");
                        showExpDialog(cardId, 1);
                    } else if (resultMap.get("respCode").toString().equals("1003")) {
                        //提示信息并返回
                        showToast(getActivity(), resultMap.containsKey("respDesc") ? resultMap.get("respDesc").toString() : "认证失败，重试中");
                        // For 1003 the screen ends through SetFinish, which returns the
                        // transaction values to the caller.
                        SetFinish();
                    } else if (resultMap.get("respCode").toString().equals("1001")) {
                        //提示接口失败，重新获取动作
                        showToast(getActivity(), "认证失败，请重试！");
                        // For 1001 a new liveness action is requested; getBaiduFaceVerifyType
                        // reopens FaceLivenessSJBActivity when it succeeds.
                        try {
                            getBaiduFaceVerifyType();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other code shows respDesc if present, otherwise a generic failure
                        // message, and ends the screen.
                        showToast(getActivity(), resultMap.containsKey("respDesc") ? resultMap.get("respDesc").toString() : "认证失败");
                        SetFinish();
                    }
                } else {
                    showToast(getActivity(), "请求失败!");
                    SetFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server error dismisses the loader, hands the photo off for deletion
                // and ends through SetFinish, just as a failed respCode does.
                progressDialog.dismiss();
                showToast(getActivity(), "认证失败");
                Config.DeleteImage(getActivity(),uris);
                LogUtil.i("YanZi", "error,response = " + volleyError.getMessage());
                SetFinish();

            }
        }, "jarFileList", files, partList);


        //设置超时时间和重试次数
        mSingleQueue.add(request);
        // DefaultRetryPolicy(60000, 1, 1.0f) allows one retry; the timeout grows by itself times
        // the multiplier, so the first attempt waits up to 60,000 ms and the retry up to 120,000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }


    /**
     * The title view acts as the retry button, determine leaves the flow, and mima opens the
     * password pad. This dialog is a local variable, separate from the dialog field, so each
     * button dismisses it itself.
     */
    public void showExpDialog(final String cardId, int type) {

        final Dialog dialog = new android.app.Dialog(getActivity(), R.style.flashbuyDialog);
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.custom_dailog_06, null);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView determine = (TextView) view.findViewById(R.id.determine);
        final TextView mima = (TextView) view.findViewById(R.id.mima);
        final View mimaview = view.findViewById(R.id.mimaview);
        // type 1 hides both the password link and its divider view; any other value shows them.
        if (type == 1) {
            mima.setVisibility(View.GONE);
            mimaview.setVisibility(View.GONE);
        } else {
            mima.setVisibility(View.VISIBLE);
            mimaview.setVisibility(View.VISIBLE);
        }

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogUtil.i(TAG, "onClick: 点击了重试");

                // Retry asks the server for a new action type before closing the dialog; a
                // JSONException is only printed, and the dialog still closes.
                try {
                    getBaiduFaceVerifyType();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetFinish();
                dialog.dismiss();
            }
        });


        // Switches from face verification to pay-password verification for the same card.
        mima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operateDialog(cardId);
                dialog.dismiss();
            }
        });


        dialog.setContentView(view);
        dialog.show();
    }

    //返回
    private void SetFinish() {
        // Result code 0 with CodeType, transAmt, content and cardId lets the caller restore the
        // transaction; isTran, MinTran and isShowTranType are not returned.
        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("CodeType", CodeType);
        bundle.putString("transAmt", transAmt);
        bundle.putString("content", content);
        bundle.putString("cardId", cardId);

        intent.putExtras(bundle);

        setResult(0, intent);


        // Only the password-pad dialog held in the field is dismissed here; dialogs from
        // showExpDialog dismiss themselves.
        if (dialog != null) {
            dialog.dismiss();
        }

        files.clear();
        finish();
    }

    /**
     * Back calls SetFinish so the result is set before the default back handling in super runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转到汇付天下结算页面的方法
     */
    public void HuifuFunctionValidation(String cardId) throws JSONException {

        // A cached location shorter than two characters is replaced by the name from
        // Utils.getCSname, and that name is cached only when it contains "市", so a name without it
        // is looked up again next time.
        String s = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        if(s.length() <2){
            s= Utils.getCSname(getApplicationContext());
            if(s.contains("市")){
                PreferencesUtils.putString(getActivity(),PreferencesUtils.LOCATION,s);
            }
        }

        //城市名称
        String loc = s;

        // Builds raw key=value pairs joined by "&" without encoding each value; the whole string
        // is encoded once by Utils.getUrlEncode and passed to the result page as the "content"
        // extra.
        final String str = "cardIdPay=" + cardId + "&" +
                "agentIdPay=" + HttpRequest.agentId + "&" +
                "merIdPay=" + HttpRequest.merId + "&" +
                "appipPay=" + HttpRequest.appip + "&" +
                "versionIdPay=" + HttpRequest.versionName + "&" +
                "commodityInfoPay=" + "商品" + "&" +
                "locationPay=" + loc + "&" +
                "appTypePay=" + "android" + "&" +
                "content=" + content + "&" +
                "isTran=" + isTran + "&" +
                "MinTran=" + MinTran + "&" +
                "lat=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.LATITUDE, "") + "&" +
                "lng=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.LONGITUDE, "") + "&" +
                "appmessPay=" + HttpRequest.appmess;

        String encode = Utils.getUrlEncode(str);


        // The result page is started before this screen finishes, so the pay flow continues there.
        Intent intent = new Intent(getActivity(), YlPayResultActivity_new.class);
        intent.putExtra("content", encode);
        startActivity(intent);
        finish();

        // Cleared only after the string is built, since the string already carries content, isTran
        // and MinTran; any later read of the map gets no transaction values.
        FaceBean.cleaMap();

        if (map != null) {
            map.clear();
        }

    }


    /**
     * Builds a bottom-anchored, screen-wide, non-cancelable pad and stores it in the dialog field
     * so showText, SetFinish and onDestroy can dismiss it.
     */
    private void operateDialog(final String cardId) {

        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);

        LayoutInflater factory = getActivity().getLayoutInflater();

        View view = factory.inflate(R.layout.input_paypwd3, null);

        LinearLayout line_inputpaypwd = (LinearLayout) view.findViewById(R.id.line_inputpaypwd);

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

        TextView title_tips = (TextView) view.findViewById(R.id.title_tips);//忘记密码
        TextView tv_tixianmoney = (TextView) view.findViewById(R.id.tv_tixianmoney);
        // Shows transAmt as held in the field; onResume refreshes that field from the map.
        tv_tixianmoney.setText("交易金额" + transAmt + "元");

        // Forgot password opens ModifyPayPwdStep1Activity, finishes this screen and calls
        // exitYlPay on the application.
        title_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line_inputpaypwd.getLayoutParams();
        lp.width = Utils.getScreenWidth(getActivity());
        line_inputpaypwd.setLayoutParams(lp);

        t1 = (TextView) view.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) view.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) view.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) view.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) view.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) view.findViewById(R.id.set_trade_passw_6);


        // Returns the same result bundle as SetFinish but closes the pad and finishes directly,
        // without clearing the file list.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("CodeType", CodeType);
                bundle.putString("transAmt", transAmt);
                bundle.putString("content", content);
                bundle.putString("cardId", cardId);

                intent.putExtras(bundle);

                setResult(0, intent);

                dialog.dismiss();
                finish();
            }
        });

        // Each digit key appends its digit through showText, which also handles the sixth digit.
        line0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("0");
            }
        });

        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("1");
            }
        });

        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("2");
            }
        });

        line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("3");
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("4");
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("5");
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("6");
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("7");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("8");
            }
        });
        // setOnClickListener keeps only the last listener, so this one is what line8 uses; it
        // appends "8" exactly like the earlier one.
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("8");
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("9");
            }
        });

        // Delete removes the last digit through nuberDel and does nothing when no digit has been
        // typed.
        linedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nuberDel();

            }
        });

        // Non-cancelable, so back and outside taps cannot close the pad; only leftButton, forgot
        // password or the sixth digit closes it.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Appends the digit, redraws the mask and, at six digits, submits. For example, pressing 1
     * through 6 gives key "123456", which getVerifyPassword hashes while building its request;
     * only after that call returns is key reset to "".
     */
    public void showText(String s) {
        key = key + s;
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
     * Drops the last character and redraws, for example "123" becomes "12"; when key is empty it
     * returns without redrawing.
     */
    private void nuberDel() {
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            setKey();
        }

    }

    //密码
    void setKey() {
        // Clears all six cells, then stars the first key.length() of them; with key "123", t1 to
        // t3 show "*" and t4 to t6 stay empty.
        char[] ches = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < ches.length; i++) {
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

    /*
    * dialog界面销毁 避免程序闪退 windowleaked报错
    * */
    @Override
    public void onDestroy() {
        // Dismisses the password pad held in the field when the activity is destroyed, so its
        // window is not leaked.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //提交交易密码
    public void getVerifyPassword(final String cardId) throws JSONException {
        // Posts merId and the MD5 of key with the stored token. "000" continues to payment; any
        // other code, a missing respCode or an error finishes the screen without calling
        // setResult, and an error also shows error_prompt.
        String url = UrlConstants.getVerifyPassword();

        progressDialog.show();

        JSONObject object = new JSONObject();
        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        // key must still hold all six digits here; showText clears it only after this method
        // returns.
        object.put("transPwd", MD5Util.md5(key));

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map map = parseJsonMap(response);
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        //跳转到汇付天下支付结果页面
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
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //获取动作
    public void getBaiduFaceVerifyType() throws JSONException {
        // Posts merId to get a new liveness action. "000" reopens FaceLivenessSJBActivity with the
        // returned FaceType and finishes this screen, and any other code ends through SetFinish.
        // If respCode is missing, only the loader is dismissed and the screen stays open.
        progressDialog.show();

        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject object = new JSONObject();
        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));


        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: " + response);
                Map map = parseJsonMap(response);
                if (map.get("respCode") != null) {

                    if (map.get("respCode").toString().equals("000")) {
                        // The "000" response must contain FaceType, because toString is called on
                        // it without a check.
                        String FaceType = map.get("FaceType").toString();
                        LogUtil.i(TAG, "onClick: 点击了重试之后再次获取动作");
                        Intent intent = new Intent(getActivity(), FaceLivenessSJBActivity.class);
                        intent.putExtra("FaceType", FaceType);
                        startActivity(intent);
                        finish();

                    } else if (map.get("respCode").toString().equals("1003")) {
                        //提示信息并返回
                        showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "认证失败");
                        SetFinish();
                    } else {
                        showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : "认证失败");
                        SetFinish();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), "获取信息失败");
                SetFinish();
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }


}
