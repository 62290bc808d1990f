/*
 * Final confirmation step for binding a settlement bank card. initLayout reads the card details
 * from the launching intent, and initView shows them with the stored real name and wires the
 * buttons. onResume shows or hides the SMS code row based on isCode and starts a countdown thread.
 * sendSmsUrlBank stores theCode and msgCode from a "000" response and starts the countdown. The
 * submit button compares the typed code with theCode when isCode is "1", then
 * testUpdateSettlementBankCards posts the card with an MD5 check value. Countdown callbacks never
 * touch views; they post messages to handler, which sets the send button's text.
 */
package com.project.oula.activity.home.card;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SmsCountDownHandler;
import com.evtevia.view.view.CleanableEditText;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.ImportUtil;
import com.project.oula.util.UrlConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddJskStep2Activity extends BaseActivity {

    private ImageButton leftButton;
    private TextView tv_title, tvjsk_name, tvjsk_bank, tvjsk_cardno, tvjsk_phoneno, tvjsk_opbank;
    private Button btaddcards;

    private String str_phone, str_cardno, str_bankid, str_bankname, str_cardType;

    private RelativeLayout mLin_yzm;
    private View v_yzm;
    private CleanableEditText et_yzm;
    private Button bt_sendyzm;
    private SmsCountDownHandler smsHandler;
    /**
     * The value "1" shows the SMS row and makes submit require a matching code; any other value
     * hides the row and skips the check.
     */
    private String isCode = "";
    private HandlerThread thread;
    /**
     * Set false on every countdown tick and true by onTimeUp. The send button ignores clicks while
     * it is false, and it starts true so the first click sends.
     */
    private Boolean canGetCode = true;
    private static final int HANDLER_ENABLE_CODE_OK = 5;
    private static final int HANDLER_ENABLE_CODE_TIME = 6;
    /**
     * Both are filled only by a "000" SMS response and are sent with the card update whether or
     * not a code was requested.
     */
    private String theCode = "";
    private String msgCode = "";
    private static final int HANDLER_SHOW_MESSAGE = 0;

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addUpdatePwdActivity(this);
        setContentView(R.layout.addjsk_step2);
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle holding these keys.
        str_phone = getIntent().getExtras().getString("phone");
        str_cardno = getIntent().getExtras().getString("cardno");
        str_bankid = getIntent().getExtras().getString("bankid");
        str_bankname = getIntent().getExtras().getString("bankName");
        str_cardType = getIntent().getExtras().getString("cardType");
        isCode = getIntent().getExtras().getString("isCode");
        LogUtil.d(TAG, "initLayout: " +
                "str_bankid " + str_bankid + "  str_bankname " + str_bankname + "  isCode " + isCode + "    str_cardType " + str_cardType);
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        tvjsk_name = findViewById(R.id.tvjsk_name);
        tvjsk_bank = findViewById(R.id.tvjsk_bank);
        tvjsk_cardno = findViewById(R.id.tvjsk_cardno);
        tvjsk_phoneno = findViewById(R.id.tvjsk_phoneno);
        tvjsk_opbank = findViewById(R.id.tvjsk_opbank);

        // The cardholder name comes from stored preferences rather than the intent, so it is never
        // edited on this screen.
        tvjsk_name.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.REALNAME));
        tvjsk_bank.setText(str_bankname);
        tvjsk_cardno.setText(str_cardno);
        tvjsk_phoneno.setText(str_phone);

        leftButton = findViewById(R.id.leftButton);
        btaddcards = findViewById(R.id.btaddcards);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText("信息确认");
        btaddcards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed code is trimmed before both checks: empty input gets its own prompt
                // first, then any mismatch with the stored theCode stops submission.
                if (isCode.equals("1")) {
                    if (et_yzm.getText().toString().trim().equals("")) {
                        showToast(getActivity(), "请输入预留手机验证码");
                        return;
                    }
                    if (!et_yzm.getText().toString().trim().equals(theCode)) {
                        showToast(getActivity(), "验证码错误");
                        return;
                    }
                }
                testUpdateSettlementBankCards();
            }
        });
        v_yzm = findViewById(R.id.v_yzm);
        // et_yzm is looked up after the submit listener is registered; this works because the
        // listener reads it only when clicked.
        et_yzm = findViewById(R.id.et_yzm);
        bt_sendyzm = findViewById(R.id.bt_sendyzm);
        mLin_yzm = findViewById(R.id.mLin_yzm);
        findViewById(R.id.mImag_yzm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mCont = "绑卡验证码将发送至预留手机号" + str_phone + "中，请注意查收，如果一直收不到请联系客服！";
                AuthUtils.showWenhaoDialog(getActivity(), "验证码说明", mCont);
            }
        });
        bt_sendyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a countdown is running, clicks do nothing, which stops a second code from
                // being requested early.
                if (canGetCode) {
                    try {
                        sendSmsUrlBank();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume: " + isCode);
        // This runs on every resume, so visibility always follows the isCode value read in
        // initLayout.
        if (isCode.equals("1")) {
            mLin_yzm.setVisibility(View.VISIBLE);
            v_yzm.setVisibility(View.VISIBLE);
        } else {
            mLin_yzm.setVisibility(View.GONE);
            v_yzm.setVisibility(View.GONE);
        }
        // A new countdown thread and handler are built here; onDestroy stops the handler and quits
        // the thread held in these fields.
        thread = new HandlerThread("SmsCounterDown");
        thread.start();
        smsHandler = new SmsCountDownHandler(thread.getLooper());
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onTimeUp() {
                canGetCode = true;
                handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
            }

            @Override
            public void onCountDown(int time) {
                // canGetCode is written here and read by the send button's click listener.
                canGetCode = false;
                Message message = Message.obtain();
                // For example, time 45 becomes the button text "倒计时：45秒".
                message.obj = "倒计时：" + String.valueOf(time) + "秒";
                message.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage can update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerCon(msg);
        }
    };

    // Updates the SMS button text from the countdown messages
    private void handlerCon(Message msg) {
        switch (msg.what) {
            case HANDLER_ENABLE_CODE_OK:
                // The null check keeps a message that arrives before the button is bound from
                // throwing.
                if (bt_sendyzm != null)
                    bt_sendyzm.setText("获取验证码");
                break;
            case HANDLER_ENABLE_CODE_TIME:
                if (bt_sendyzm != null)
                    bt_sendyzm.setText((String) msg.obj);
                break;
        }
    }

    public void sendSmsUrlBank() throws JSONException {
        // Both response callbacks dismiss this dialog.
        progressDialog.show();
        String mUrl = UrlConstants.getSmsUrlBank();
        JSONObject json = new JSONObject();
        json.put("agentId", PreferencesUtils.getString(getActivity(),
                PreferencesUtils.AGENTID));
        json.put("phone", str_phone);
        json.put("smsType", "80");
        // The digest covers agentId, then phone, then "80", then the constant suffix. Changing the
        // order or any part changes the chkValue.
        json.put("chkValue", MD5Util.md5(PreferencesUtils.getString(getActivity(),
                PreferencesUtils.AGENTID) + str_phone + "80SMS_SIGN_SALT_PLACEHOLDER"));
        json.put("appType", "android");
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> returnMap = parseJsonMap(result);
                // 000 交易成功
                if (returnMap.get("respCode") != null) {
                    // Only "000" starts the countdown and stores the codes; any other response
                    // just closes the dialog. The response must carry smsCode and msgCode, or
                    // toString() throws.
                    if (returnMap.get("respCode").toString().equals("000")) {
                        smsHandler.start();
                        theCode = returnMap.get("smsCode").toString();
                        msgCode = returnMap.get("msgCode").toString();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }

        }.postToken(mUrl, json, PreferencesUtils.getString(getActivity(),
                PreferencesUtils.TOKEN));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is stopped before its thread quits. Afterward,
        // removeCallbacksAndMessages(null) drops queued button updates so none run after destroy.
        smsHandler.stop();
        thread.quit();
        smsHandler = null;
        thread = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void testUpdateSettlementBankCards() {
        progressDialog.show();
        String mUrl = UrlConstants.getUpdateCard();
        try {
            String merId = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID);
            String cardNo = str_cardno;
            // The card number is passed through getEncCardNo only when it is non-empty, and that
            // result is used for both the digest and the cardNo field.
            if (!cardNo.equals("")) {
                cardNo = ImportUtil.getEncCardNo(cardNo);
            }
            // The digest strips spaces from phone, card and bank id and trims merId, but the JSON
            // fields keep the raw values. For example, a phone of "138 0013 8000" adds
            // "13800138000" to the digest but is sent with its spaces.
            String chkValue = MD5Util.md5(merId.trim() + str_phone.replaceAll(" ", "") + cardNo.replaceAll(" ", "") + str_bankid.replaceAll(" ", "") +
                    "JSK_SIGN_SALT_PLACEHOLDER");
            JSONObject json = new JSONObject();
            json.put("merId", merId);
            json.put("cardNo", cardNo);
            json.put("openBankId", str_bankid);
            // Province, area and branch ids are fixed literals here, and the branch name reuses
            // the bank name.
            json.put("openProvId", "9999");
            json.put("openAreaId", "700");
            json.put("openBranchId", "1000");
            json.put("openBranchName", str_bankname);
            json.put("reservedPhone", str_phone);
            json.put("cardType", str_cardType);
            json.put("theCode", theCode);
            json.put("msgCode", msgCode);
            json.put("chkValue", chkValue);
            json.put("appType", "android");

            new HttpRequest(getApplicationContext()) {
                @Override
                public void onResponse(String result) {
                    progressDialog.dismiss();
                    Map<String, Object> returnMap = parseJsonMap(result);
                    LogUtil.i(TAG, "onResponse: " + result);
                    // 000 交易成功
                    if (returnMap.get("respCode") != null) {
                        // Success only shows a toast; the activity stays open.
                        if (returnMap.get("respCode").toString().equals("000")) {
                            showToast(getActivity(), "添加银行卡成功");
                        } else {
                            // A failure shows respDesc when the response has it, otherwise this
                            // generic text. The branch for a missing respCode below builds the
                            // same message.
                            String mCont = "添加银行卡失败，失败原因未知，如确认信息无误请重试或咨询客服";
                            if (returnMap.containsKey("respDesc")) {
                                mCont = returnMap.get("respDesc").toString();
                            }
                            AuthUtils.showDialogNotice_new(getActivity(), "添加失败", mCont);
                        }
                    } else {
                        String mCont = "添加银行卡失败，失败原因未知，如确认信息无误请重试或咨询客服";
                        if (returnMap.containsKey("respDesc")) {
                            mCont = returnMap.get("respDesc").toString();
                        }
                        AuthUtils.showDialogNotice_new(getActivity(), "添加失败", mCont);
                    }
                }

                @Override
                public void onErrorResponse() {
                    progressDialog.dismiss();
                    showToast(getActivity(), getResources().getString(R.string.error_prompt));
                }
            }.postToken(mUrl, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
