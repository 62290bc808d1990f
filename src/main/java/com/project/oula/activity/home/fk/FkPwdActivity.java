/*
 * Collects verification for a pending payment, choosing the method on each resume from stored
 * preferences: a six-digit trade password typed on an on-screen keypad, a face-liveness screen, or
 * a dialog that lets the user pick between them. The payment data arrives as a JSON string in the
 * "content" intent extra, and valideData and txnAmt are read from it with fallbacks. A completed
 * password is MD5-hashed and posted for checking, and a "000" reply triggers a second request
 * carrying valideData, after which the screen finishes whatever the reply says. The face path
 * starts a liveness activity for a result and sets a flag so the following onResume skips the
 * whole flow. The title back button, the hardware back key and the chooser's back key all lead to
 * a confirm-exit dialog that can restart the chosen verification.
 */
package com.project.oula.activity.home.fk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.activity.selfcenter.smrz.exp.FaceDetectExpActivity;
import com.project.oula.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_fk;
import com.project.oula.activity.selfcenter.smrz.exp.FaceLivenessSJBActivity_fk;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for progressDialog, showToast and TAG, which are used here but not
 * declared in this class.
 */
public class FkPwdActivity extends BaseActivity{

    /**
     * Back button in the activity's own title bar, as opposed to the keypad dialog's back button
     * below.
     */
    private ImageButton leftButton;
    /**
     * Back button inside the keypad dialog, rebound each time operateDialog builds a new dialog.
     */
    private ImageButton leftButton2;
    /**
     * Keypad cells for digits 0-9 and delete, looked up again from each freshly inflated keypad
     * view.
     */
    private LinearLayout line1, line2, line3, line4, line5, line6, line7, line8, linedel,line0,line9;
    /**
     * Holds only the most recent keypad dialog; every other dialog in this class is a local
     * variable, so onDestroy can dismiss just this one.
     */
    private Dialog dialog;
    /**
     * The six masked cells of the password entry, refreshed by setKey from the length of key.
     */
    private TextView t1, t2, t3, t4, t5, t6;
    /**
     * Verification type from the server, forwarded to the liveness activity and overwritten by its
     * result.
     */
    private String FaceType = "";
    /**
     * Parsed from content in onResume; falls back to "000" when the key is absent, and is later
     * sent by getSkAddnRecevie.
     */
    private String valideData = "";
    /**
     * Parsed from content in onResume with a "0.00" fallback; only shown in the keypad's amount
     * label.
     */
    private String txnAmt = "";
    /**
     * Read from preferences on each resume: "0" means password, "1" face, "2" let the user choose;
     * any other value opens nothing.
     */
    public String passType = "";
    /**
     * Digits typed so far, between zero and six characters; it is reset once six are submitted,
     * and also when the keypad back button is pressed.
     */
    private String key = "";

    /**
     * City name sent with the password check, taken from preferences or recomputed in onResume.
     */
    private String location = "";
    /**
     * The initial literal is replaced in onResume by the intent extra and again by
     * onActivityResult.
     */
    private String content =  "{\"valideData\":\"6200000000000000000000\",\"type\":\"222\",\"txnAmt\":\"400.00\"}" ;

    /**
     * Request code for the liveness activity; onActivityResult reacts only to results carrying
     * this code.
     */
    public static final int REQUEST_CODE_BACK = 105;
    /**
     * Set by onActivityResult so that the onResume which follows a liveness result returns early
     * instead of restarting verification.
     */
    private boolean returnedFromFace = false;
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_fk_pwd);
        LogUtil.i("FkPwdActivity");
        // Registers this screen with the application's FK activity group, the same group the
        // exitFK calls below act on.
        BaseApplication.getInstance().addFKActivity(this);
    }

    @Override
    protected Activity getActivity() {
        LogUtil.i("FkPwdActivity");
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so this flag is already set when
        // returning from liveness; clearing it here means only that one resume is skipped.
        if (returnedFromFace) {
            returnedFromFace = false;
            return;
        }

        location = PreferencesUtils.getString(getActivity(),PreferencesUtils.LOCATION);
        // A stored value shorter than two characters counts as missing and is recomputed.
        if (location.length() < 2) {
            location = Utils.getCSname(getApplicationContext());
            // Only a name containing "市" is cached, so any other result is recomputed on the next
            // resume.
            if (location.contains("市"))
                PreferencesUtils.putString(getActivity(),PreferencesUtils.LOCATION,location);
        }

        // Re-read from the launching intent on every full resume, replacing any value a previous
        // liveness result stored.
        content=getIntent().getStringExtra("content");
        LogUtil.i("content:"+content);
        passType = PreferencesUtils.getString(getActivity(),PreferencesUtils.PASSTYPE);
        Map<String,Object> json=HttpRequest.parseJsonMap(HttpRequest.setUtf(content));
        // Example: content {"txnAmt":"400.00"} with no valideData key gives valideData "000" and
        // txnAmt "400.00".
        valideData = json.containsKey("valideData")?json.get("valideData").toString():"000";
        txnAmt = json.containsKey("txnAmt")?json.get("txnAmt").toString():"0.00";
        LogUtil.i("valideData",valideData);
        LogUtil.i("txnAmt",txnAmt);
        String isSetTransPwd = PreferencesUtils.getString(getActivity(),PreferencesUtils.ISSETTRANSPWD);
        LogUtil.i("ISSETTRANSPWD",isSetTransPwd);
        // Only the exact value "0" counts as not set; any other value, including an empty one,
        // continues to the verification branch.
        if (isSetTransPwd.equals("0")){
            //未设置交易密码
            noAuthoperateDialog(getActivity());

        }else {
            //交易验证流程 使用什么方式验证
            String isPass = PreferencesUtils.getString(getActivity(),PreferencesUtils.LIVETEST);
            // LIVETEST "1" runs verification, "-1" or "0" prompts for real-name authentication,
            // "2" reports that it is still in progress, and any other value does nothing.
            LogUtil.i("liveTest", isPass);
            if (isPass.equals("1")) {
                //需要交易验证
                LogUtil.i("passType", passType);
                if(passType.equals("0")){
                    //密码认证
                    operateDialog();
                }else if(passType.equals("1")){
                    //默认 人脸识别
                    try {
                        getBaiduFaceVerifyType();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(passType.equals("2")){
                    //选择
                    showExpDialog(getActivity(), 0);
                }
            } else if (isPass.equals("-1")||isPass.equals("0")) {
                // 未认证  需要弹框提示用户 实名认证
                AuthUtils.showExpDialog(getActivity(), 1);
            } else if (isPass.equals("2")){
                //认证中
                showToast("生物识别信息认证中");
            }
        }

    }

    @Override
    public void initView() {
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving from the title bar always asks for confirmation first.
                BackDialog();
            }
        });

    }



    /**
     *  交易密码
     */
    private void operateDialog() {
        // A new dialog is built on every call and assigned to the field, so onDestroy sees only
        // the latest one.
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);

        View v = getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null);

        LinearLayout line_inputpaypwd = (LinearLayout) v.findViewById(R.id.line_inputpaypwd);
        leftButton2 = (ImageButton) v.findViewById(R.id.leftButton);
        line1 = (LinearLayout) v.findViewById(R.id.line1);
        line2 = (LinearLayout) v.findViewById(R.id.line2);
        line3 = (LinearLayout) v.findViewById(R.id.line3);
        line4 = (LinearLayout) v.findViewById(R.id.line4);
        line5 = (LinearLayout) v.findViewById(R.id.line5);
        line6 = (LinearLayout) v.findViewById(R.id.line6);
        line7 = (LinearLayout) v.findViewById(R.id.line7);
        line8 = (LinearLayout) v.findViewById(R.id.line8);
        line9 = (LinearLayout) v.findViewById(R.id.line9);
        line0 = (LinearLayout) v.findViewById(R.id.line0);
        linedel = (LinearLayout) v.findViewById(R.id.linedel);
        TextView tv_settingpaypwd = (TextView) v.findViewById(R.id.title_tips);

        TextView tv_tixianmoney = (TextView) v.findViewById(R.id.tv_tixianmoney);
        // Shows the amount parsed from content, for example "交易金额400.00元".
        tv_tixianmoney.setText("交易金额"+txnAmt+"元");
        tv_settingpaypwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                finish();
                // Going to change the password abandons the payment: this screen finishes and
                // exitFK is called.
                BaseApplication.getInstance().exitFK();
            }
        });

        leftButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any partly typed password is discarded, so reopening the keypad starts from an
                // empty entry.
                key = "";
                dialog.dismiss();
                // With password-only mode the user is asked whether to quit; otherwise the keypad
                // was reached from the chooser, so the chooser is shown again.
                if(passType.equals("0")){
                    //密码认证
                    BackDialog();
                }else{
                    //选择
                    showExpDialog(getActivity(),0);
                }
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line_inputpaypwd.getLayoutParams();

        // Stretches the keypad container to the full screen width; the cast requires its parent to
        // be a LinearLayout.
        params.width = Utils.getScreenWidth(getActivity());
        line_inputpaypwd.setLayoutParams(params);

        t1 = (TextView) v.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) v.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) v.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) v.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) v.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) v.findViewById(R.id.set_trade_passw_6);

        // Each digit cell appends its own digit through showText, which submits once six are
        // collected.
        line0.setOnClickListener(new OnClickListener(){
            @Override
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

        // The delete cell removes the last digit and refreshes the masks.
        linedel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                nuberDel();
            }
        });
        // 点击空白处和返回键Dialog都不消失。
        dialog.setCancelable(false);
        // The view is attached only after all listeners are bound, then shown at the bottom of the
        // screen.
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * 输入字符，满6位时校验密码
     */

    public void showText(String string){
        // Example: with key "12345", tapping "6" makes it "123456", setKey shows six stars, and
        // the password is submitted.
        key += string;
        setKey();
        if (key.length() == 6) {

            try {
                // The hash is taken from key inside getVerifyPassword before it returns, so
                // clearing key afterwards doesn't change the request; clearing also keeps key from
                // growing past six.
                getVerifyPassword();

                t1.setText("");
                t2.setText("");
                t3.setText("");
                t4.setText("");
                t5.setText("");
                t6.setText("");
                key = "";
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure resets the entry the same way, so the next tap starts a new
                // password.
                key = "";
                t1.setText("");
                t2.setText("");
                t3.setText("");
                t4.setText("");
                t5.setText("");
                t6.setText("");
            }

        }

    }

    private void nuberDel() {
        LogUtil.i("nuberDel");
        // An empty key is skipped, since substring with length minus one would throw on it.
        if(!key.equals("")){
            key = key.substring(0, key.length() - 1);
            setKey();

        }

    }



    /**
     *
     * 设置key值
     */
     void setKey() {

        // Every cell is cleared first, then one star is shown for each typed digit, so deleting a
        // digit also removes its star.
        char[] key1 = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < key1.length; i++) {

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

    /**
     * Posts merId with the stored token; only a "000" reply opens a liveness screen, any other
     * reply just hides the progress dialog without a message.
     */
    public void getBaiduFaceVerifyType() throws JSONException {
        progressDialog.show();

        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject json = new JSONObject();
        json.put("merId", PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(BaseActivity.TAG, "onResponse: " + response);
                Map<String, Object> resultMap = parseJsonMap(response);
                if (resultMap.get("respCode") != null && resultMap.get("respCode").toString().equals("000")) {
                    FaceType=resultMap.get("FaceType").toString();

                    Intent intent;
                    // FACESTATUS defaults to "0"; only "1" picks the SJB liveness screen, any
                    // other value picks the Exp one.
                    String faceStatus=PreferencesUtils.getString(getActivity(),PreferencesUtils.FACESTATUS,"0");
                    if (faceStatus.equals("1")){
                        intent=new Intent(getActivity(), FaceLivenessSJBActivity_fk.class);
                    }else{
                        intent=new Intent(getActivity(), FaceLivenessExpActivity_fk.class);
                    }
                    intent.putExtra("FaceType",FaceType);
                    intent.putExtra("content",content);
                    // FaceType and content go to the liveness screen and come back in
                    // onActivityResult under REQUEST_CODE_BACK.
                    startActivityForResult(intent,REQUEST_CODE_BACK);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

        /**
         * 校验交易密码
         *
         * @throws JSONException
         */
    public void getVerifyPassword() throws JSONException {
            // Sends merId, location and the MD5 of the typed digits, never the plain digits.
            String url = UrlConstants.getVerifyPassword();

            progressDialog.show();

            JSONObject json = new JSONObject();
            json.put("merId", PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
            json.put("location",location);
            json.put("transPwd", MD5Util.md5(key));

            new HttpRequest(getApplicationContext()){
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();

                    Map<String,Object> resultMap = parseJsonMap(response);
                    // Only "000" moves on to submitting the transaction; any other code hides the
                    // progress dialog and leaves the keypad open for another try.
                    if (resultMap.get("respCode") != null && resultMap.get("respCode").toString().equals("000")) {
                        try {
                            getSkAddnRecevie();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse() {
                    progressDialog.dismiss();
                    // A network failure closes this screen without calling exitFK, unlike the
                    // failure paths of getSkAddnRecevie.
                    finish();
                    showToast(getActivity(), getResources().getString(R.string.error_prompt));
                }

            }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
        }

    /**
     * Submits merId and valideData after the password has been accepted; every reply ends the
     * flow.
     */
    public void getSkAddnRecevie() throws JSONException {
        String url = UrlConstants.getSkAddnRecevie();
        LogUtil.i(TAG,"getSkAddnRecevie: ");

        progressDialog.show();
        JSONObject json = new JSONObject();
        json.put("merId", PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
        json.put("valideData",valideData);
        new HttpRequest(getApplicationContext()){
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                Map<String,Object> resultMap = parseJsonMap(response);
                if (resultMap.get("respCode") == null) {
                    // With any reply, success or not, the toast shows respDesc when present or
                    // "请求失败" otherwise, then the screen finishes and exitFK is called.
                    showToast(getActivity(), resultMap.containsKey("respDesc")?resultMap.get("respDesc").toString():"请求失败");
                    finish();
                    BaseApplication.getInstance().exitFK();
                } else if (resultMap.get("respCode").toString().equals("000")) {
                    showToast(getActivity(), resultMap.containsKey("respDesc")?resultMap.get("respDesc").toString():"请求失败");
                    finish();
                    BaseApplication.getInstance().exitFK();

                } else {
                    showToast(getActivity(), resultMap.containsKey("respDesc")?resultMap.get("respDesc").toString():"请求失败");
                    finish();
                    BaseApplication.getInstance().exitFK();

                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // A network failure also finishes the screen and calls exitFK before showing the
                // generic error text.
                finish();
                BaseApplication.getInstance().exitFK();

                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }

        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    /**
     *
     * 认证提示
     */
    public void showExpDialog(final Activity context,final int type) {
        // Type 0 is the method chooser, password versus face; any other type is a prompt offering
        // to quit the transaction or to verify now.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        LogUtil.i("showExpDialog 2222222");

        View v=getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView bt_bind = (TextView) v.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) v.findViewById(R.id.bt_nobind);
        TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
        TextView txt_content = (TextView) v.findViewById(R.id.txt_content);
        if (type == 0){
            txt_title.setText("交易验证方式选择");
            bt_bind.setText("交易密码");
            bt_nobind.setText("人脸验证");
        }else {
            txt_title.setText("请申请人进行人脸识别验证，认证通过即可使用。");
            bt_bind.setText("退出交易");
            bt_nobind.setText("现在验证");

        }
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Type 0 opens the password keypad; any other type calls exitYlPay.
                if (type == 0){
                    operateDialog();
                }else {
                    BaseApplication.getInstance().exitYlPay();
                }
                dialog.dismiss();
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Type 0 starts the face path through getBaiduFaceVerifyType.
                if (type == 0){
                    try {
                        getBaiduFaceVerifyType();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Intent intent = new Intent(context, FaceDetectExpActivity.class);
                    intent.putExtra("location",location);

                }
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key in this dialog leads to the confirm-exit dialog instead of leaving
                // the screen with no verification shown; other keys are not handled here.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    BackDialog();
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Shown when no trade password has been set. "现在设置" opens AddPayPwdActivity, and the onResume
     * after returning from it reads ISSETTRANSPWD again and reruns the flow.
     */
    private void noAuthoperateDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View v=activity.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);

        TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
        TextView bt_bind = (TextView) v.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) v.findViewById(R.id.bt_nobind);

        txt_title.setText("您未设置支付密码");
        bt_bind.setText("现在设置");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(getActivity(), AddPayPwdActivity.class);
                startActivity(intent);
            }
        });
        bt_nobind.setText("暂不设置");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Declining only closes the prompt, so this screen stays open with no verification
                // shown.
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, or with another request code, leaves the flag unset, so the next
        // onResume rereads the intent and starts verification again.
        if (requestCode == REQUEST_CODE_BACK && data != null) {
            LogUtil.i(TAG, "onActivityResult: 得到返回的数据");
            returnedFromFace = true;
            FaceType=data.getStringExtra("FaceType");
            // This content is replaced by the intent extra on any later full resume, but the flag
            // set above makes the immediate resume keep it.
            content=data.getStringExtra("content");
            LogUtil.i(TAG, "onActivityResult:content " + content);
            LogUtil.i(TAG, "onActivityResult:FaceType " + FaceType);
        }
    }

    //在你销毁activity的时候，需要手动消毁它

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the keypad dialog before the window goes away; Android reports a leaked window
        // for a dialog still showing when its activity is destroyed.
        if (dialog != null){
            dialog.dismiss();
        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key never closes the screen directly; it always asks for confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirm-exit dialog: "再想想" reruns the same passType choice as onResume, and "确认退出" finishes
     * this screen and calls exitFK.
     */
    private void BackDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View v=getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);

        TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
        Button bt_bind = (Button) v.findViewById(R.id.bt_bind);
        Button bt_nobind = (Button) v.findViewById(R.id.bt_nobind);

        txt_title.setText("确认退出支付？");
        bt_bind.setText("再想想");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LogUtil.i("passType",passType);
                // Uses the passType read on the last full resume, so the user goes back to the
                // same verification method.
                if(passType.equals("0")){
                    //密码认证
                    operateDialog();
                }else if(passType.equals("1")){
                    //默认 人脸识别
                    try {
                        getBaiduFaceVerifyType();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(passType.equals("2")){
                    //选择
                    showExpDialog(getActivity(),0);
                }
            }
        });



        bt_nobind.setText("确认退出");

        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                // Quitting also calls exitFK on the FK activity group, as the completion paths do.
                BaseApplication.getInstance().exitFK();
            }
        });

        dialog.setContentView(v);
        dialog.show();
    }
}
