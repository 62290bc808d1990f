/*
 * Confirms and submits a bank-card binding built from the values passed in the launching Intent.
 * initLayout copies those extras into fields, initView fills the confirmation screen and wires its
 * buttons, and onResume shows the SMS-code row only when isCode is "1" and starts a countdown
 * helper on its own HandlerThread. The send button calls sendSmsUrlBank, which stores the returned
 * theCode and msgCode and starts the countdown. The confirm button checks the typed code against
 * theCode and then calls sendaddBankCard, whose request body carries both codes. Countdown ticks
 * reach the UI thread through handler, and onDestroy stops the helper and its thread.
 */
package com.project.oula.activity.sk.yl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddcardEnsureActivity extends BaseActivity {
    private EditText et_year;
    private EditText et_aqmcode;
    private TextView tv_title;
    private TextView tv_bankname;
    private ImageView tvtwh;
    private ImageView tvtwh2;
    private RelativeLayout line_aqm;
    private ImageButton leftButton;
    private Button tv_ylpay_ensure;
    private TextView tv_rerverphone;
    private RelativeLayout lineyxqz;
    private View view;
    /**
     * Filled from preferences in initView; it is the first field of the add-card body and of its
     * chkValue hash.
     */
    private String merid = "";
    private String cardType = "";//借贷类型
    private String name = "";//持卡人姓名
    private String phone = "";//银行预留手机号
    private String Ztc = "";//product 0主通道，支持绑卡签约和快捷支付
    // ,1备用通道，支持快捷功能
    private String type = "";//银行卡类型,
    private String acctype = "";//代表卡类
    private String bankCode = "";//银行卡号
    private String openBankId = "";//开户行支行联行号
    private String PayType = "";//功能类型,0绑卡
    // 1添加并签约
    private String money = "";//交易金额
    private String add = "";
    private String bankName = "";//开户行
    private String cardno = "";//信用卡的信用卡号
    private String bankid = "";//银行编号
    private String agentType = "";//预留，值为 0
    private String channelCode = "";//通道代码 FLYP-飞扬支付        HFPAY-汇付通道
    private String cardPhone = "";//手机号
    private CleanableEditText et_yzm;
    private View v_yzm;
    private View v_aqm;
    private RelativeLayout mLin_yzm;
    private Button bt_sendyzm;//获取验证码按钮
    /**
     * Only the value "1" shows the SMS-code row in onResume and turns on the code checks in the
     * confirm handler; any other value skips both.
     */
    private String isCode = "";
    /**
     * The what codes for handler: 5 restores the send button label, 6 shows the remaining seconds,
     * and 0 is accepted but does nothing.
     */
    private final static int HANDLER_SHOW_MESSAGE = 0;// 更新提示信息
    private final static int HANDLER_ENABLE_CODE_OK = 5;
    private final static int HANDLER_ENABLE_CODE_TIME = 6;
    /**
     * Set by the countdown callbacks on the countdown thread and read on the UI thread in the send
     * button's click handler; while a countdown runs it is false, so taps do nothing.
     */
    private Boolean canGetCode = true;
    private SmsCountDownHandler smsHandler;
    private HandlerThread thread;
    /**
     * Stays empty until an SMS request returns "000"; it is then both the value the typed code
     * must match and a field of the add-card body, together with msgCode.
     */
    private String theCode = "";
    private String msgCode = "";

    @Override
    public void initLayout() {
        // Paired with the exitYlPay call that follows a successful bind.
        BaseApplication.getInstance().addYlActivity(this);
        setContentView(R.layout.yladdcard_ensure);
        // getExtras() must return a bundle here or this line throws; a missing key gives null
        // rather than the "" defaults above, and the "bankid" extra is read into both openBankId
        // and bankid.
        type = getIntent().getExtras().getString("type");//银行卡类型,
        acctype = getIntent().getExtras().getString("acctype");//代表卡类
        bankCode = getIntent().getExtras().getString("bankCode");//银行卡号
        money = getIntent().getExtras().getString("money");//交易金额
        cardType = getIntent().getExtras().getString("cardType");//借贷类型
        Ztc = getIntent().getExtras().getString("Ztc");//主通道
        name = getIntent().getExtras().getString("name");//持卡人姓名
        phone = getIntent().getExtras().getString("phone");//银行预留手机号
        openBankId = getIntent().getExtras().getString("bankid");//开户行支行联行号
        PayType = getIntent().getExtras().getString("PayType");//功能类型,0绑卡
        add = getIntent().getExtras().getString("add");
        bankName = getIntent().getExtras().getString("bankName");//开户行支行名称
        cardPhone = getIntent().getExtras().getString("cardPhone");//手机号
        cardno = getIntent().getExtras().getString("cardno");//信用卡的信用卡号
        bankid = getIntent().getExtras().getString("bankid");//银行编号
        agentType = getIntent().getExtras().getString("agentType");//预留，值为 0
        channelCode = getIntent().getExtras().getString("channelCode");//通道代码 FLYP-飞扬支付        HFPAY-汇付通道
        isCode = getIntent().getExtras().getString("isCode");//是否需要验证码

        LogUtil.d(TAG, "initLayout: bankName "+bankName+"type "+type+"  acctype "+acctype+"  cardType "+cardType+"openBankId "+openBankId+"  " +
                "    Ztc "+Ztc+"    isCode "+isCode+"   bankid "+bankid+"    agentType "+agentType+"   channelCode "+channelCode+"  " +
                " PayType "+PayType+"   money "+money+"   add "+add);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_bankname = (TextView) findViewById(R.id.tv_bankname);
        tvtwh = (ImageView) findViewById(R.id.tvtwh);
        v_aqm = (View) findViewById(R.id.v_aqm);
        view = (View) findViewById(R.id.view);
        tvtwh2 = (ImageView) findViewById(R.id.tvtwh2);
        tv_rerverphone = (TextView) findViewById(R.id.tv_rerverphone);
        // Needs initLayout to have run first, since phone and cardType come from the Intent there.
        tv_rerverphone.setText(phone);
        lineyxqz = (RelativeLayout) findViewById(R.id.lineyxqz);
        line_aqm = (RelativeLayout) findViewById(R.id.line_aqm);
        et_aqmcode = (EditText) findViewById(R.id.et_aqmcode);
        et_year = (EditText) findViewById(R.id.et_year);
        tvtwh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //信用卡安全码
                operateDialog(getActivity(),1);

            }
        });
        tvtwh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //信用卡有效期
                operateDialog(getActivity(),2);

            }
        });
        // Both branches hide the expiry and security-code rows; they differ only in the label
        // suffix and in whether the divider view is shown, with "X" taken as a credit card.
        if (cardType.equals("X")) {
            lineyxqz.setVisibility(View.GONE);
            line_aqm.setVisibility(View.GONE);
            v_aqm.setVisibility(View.GONE);
            tv_bankname.setText(getIntent().getExtras().getString("bankName") + " | 信用卡");
            view.setVisibility(View.GONE);
        } else {
            lineyxqz.setVisibility(View.GONE);
            line_aqm.setVisibility(View.GONE);
            v_aqm.setVisibility(View.GONE);
            tv_bankname.setText(getIntent().getExtras().getString("bankName") + " | 储蓄卡");
            view.setVisibility(View.VISIBLE);
        }
        tv_ylpay_ensure = (Button) findViewById(R.id.tv_ylpay_ensure);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        merid = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // et_yzm is assigned further down in this method, but the listener reads it only when
        // tapped, so it is in place by then.
        tv_ylpay_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//确认

                if (isCode.equals("1")) {
                    if (et_yzm.getText().toString().trim().equals("")) {
                        showToast(getActivity(), "请输入预留手机验证码");
                        return;
                    }

                    // Trimmed input must equal the stored code exactly; if no SMS request has
                    // succeeded, theCode is "", and the empty-input check above has already
                    // blocked that case.
                    if (!et_yzm.getText().toString().trim().equals(theCode)) {
                        showToast(getActivity(), "验证码错误");
                        return;
                    }
                }
                try {
                    // Only JSONObject.put can raise JSONException, so a failure here is logged and
                    // no request is sent.
                    sendaddBankCard(UrlConstants.addBankCard());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        tv_title.setText("详细信息");

        et_yzm = (CleanableEditText) findViewById(R.id.et_yzm);
        v_yzm = (View) findViewById(R.id.v_yzm);
        bt_sendyzm = (Button) findViewById(R.id.bt_sendyzm);
        mLin_yzm = (RelativeLayout) findViewById(R.id.mLin_yzm);

        findViewById(R.id.mImag_yzm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthUtils.showWenhaoDialog(getActivity(), "验证码说明", "绑卡验证码将发送至预留手机号中，收不到请联系客服！");
            }
        });

        // Ignored while canGetCode is false, which blocks repeated SMS requests during a
        // countdown.
        bt_sendyzm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canGetCode) {
                    try {
                        /**获取短信**/
                        sendSmsUrlBank();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The parameter add hides the field of the same name, so the URL comes from the caller and not
     * from the Intent extra.
     */
    public void sendaddBankCard(String add) throws JSONException {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", merid);
        jsonObject.put("openBranchName", bankName);//开户行支行名称
        jsonObject.put("cardNo", bankCode);//银行卡号
        jsonObject.put("openBankId", openBankId);//开户行支行联行号
        jsonObject.put("openProvId", "9999");//开户省
        jsonObject.put("openAreaId", "700");//开户市
        jsonObject.put("openBranchId", "1000");//开户行支行号
        jsonObject.put("reservedPhone", phone);//银行预留手机号
        jsonObject.put("theCode", theCode);
        jsonObject.put("msgCode", msgCode);
        jsonObject.put("cardType", cardType);
        // The hash input is merid, card number, openBankId, phone and cardType joined with no
        // separators, in this order, plus a fixed suffix; changing a field or its order changes
        // the hash.
        jsonObject.put("chkValue", MD5Util.md5(merid + bankCode + openBankId + phone + cardType + "flypaytjyhk"));
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                // The progress dialog shown at the start is closed first on every response path.
                progressDialog.dismiss();
                Map map = parseJsonMap(response);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + map.toString());
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        // 绑卡成功
                        try {
                            // Only the "FKcode" flow returns by finishing; any other CodeType
                            // opens the online-code screen and passes on CodeType, transAmt and
                            // content.
                            if (getIntent().getExtras().getString("CodeType").equals("FKcode")) {
                                finish();
                            } else {

                                Intent intent = new Intent(getActivity(), YlOnlineCodeActivityBank.class);
                                intent.putExtra("CodeType", getIntent().getExtras().getString("CodeType"));
                                intent.putExtra("transAmt", getIntent().getExtras().getString("transAmt"));
                                intent.putExtra("content", getIntent().getExtras().getString("content"));
                                startActivity(intent);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            finish();
                        }
                        // Runs after either branch, including the null case, so every success
                        // shows this toast and calls exitYlPay.
                        showToast(getActivity(), "添加完成，请选卡！");
                        BaseApplication.getInstance().exitYlPay();


                    } else {
                        // A non-"000" code shows the server's respDesc when present, otherwise the
                        // generic failure text.
                        AuthUtils.showDialogNotice_new(getActivity(), "添加失败", map.containsKey("respDesc") ? map.get("respDesc").toString() : "添加银行卡失败，失败原因未知，如确认信息无误请重试或咨询客服");
                    }
                } else {
                    // A response without respCode is reported the same way as a failed one.
                    AuthUtils.showDialogNotice_new(getActivity(), "添加失败", map.containsKey("respDesc") ? map.get("respDesc").toString() : "添加银行卡失败，失败原因未知，如确认信息无误请重试或咨询客服");
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };

        // Posts with the token saved in preferences; network failure reaches onErrorResponse,
        // which only closes the dialog and shows a toast.
        httpRequest.postToken(add, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * type 1 shows the security-code picture, and any other value shows the expiry-date picture.
     */
    private void operateDialog(final Activity context, int type) {
        Dialog iosDialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.photonoti_dialog, null);
        ImageView mImg_photo = (ImageView) view.findViewById(R.id.iv_idcard);
        if (type==1){
            mImg_photo.setImageResource(R.drawable.aqm_icon);
        }else {
            mImg_photo.setImageResource(R.drawable.youxiaoqi);
        }
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mImg_photo.getLayoutParams(); //取控件mImg_photo当前的布局参数
        // On a 1080-pixel-wide screen the width is 1080*3/4 = 810, and the next line gives height
        // 810*531/645 = 666 after integer division, which keeps the picture's 645:531 ratio.
        linearParams.width = Utils.getScreenWidth(getActivity()) * 3 / 4;// 宽设为屏幕宽度的3/4
        linearParams.height = linearParams.width * 531 / 645;// 高按图片比例计算
        mImg_photo.setLayoutParams(linearParams); //使设置好的布局参数应用到控件mImg_photo
        iosDialog.setContentView(view);
        iosDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume: "+isCode);
        // Runs on every resume, so the row's visibility always follows isCode, which is fixed in
        // initLayout.
        if (isCode.equals("1")) {
            mLin_yzm.setVisibility(View.VISIBLE);
            v_yzm.setVisibility(View.VISIBLE);
        } else {
            mLin_yzm.setVisibility(View.GONE);
            v_yzm.setVisibility(View.GONE);
        }
        // A new HandlerThread and countdown handler are made on each resume; sendSmsUrlBank relies
        // on smsHandler having been created here.
        thread = new HandlerThread("SmsCounterDown");
        thread.start();
        smsHandler = new SmsCountDownHandler(thread.getLooper());
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onTimeUp() {
                // Callbacks run on the countdown thread, so they only set the flag and hand
                // display work to handler instead of touching views.
                canGetCode = true;
                handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
            }

            @Override
            public void onCountDown(int remainSecond) {
                canGetCode = false;
                Message msg = Message.obtain();
                // For 42 seconds left this builds "倒计时：42秒" as the button text.
                msg.obj = "倒计时：" + remainSecond + "秒";
                msg.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Made while the activity is being constructed, so it uses that thread's Looper, and
     * handleMessage runs where bt_sendyzm can be changed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            handlerCon(msg);
        }

    };

    private void handlerCon(Message msg) {
        switch (msg.what) {
            case HANDLER_ENABLE_CODE_OK:// 验证码按钮可点击
                // Guards against a message that arrives before initView has found the button.
                if (bt_sendyzm != null) {
                    bt_sendyzm.setText("获取验证码");
                }
                break;
            case HANDLER_ENABLE_CODE_TIME:// 验证码按钮显示时间
                if (bt_sendyzm != null) {
                    bt_sendyzm.setText((String) msg.obj);
                }
                break;
            // Nothing sends this code in the shown code; it is kept only as a no-op case.
            case HANDLER_SHOW_MESSAGE:// 更新提示信息

                break;
            default:
                break;
        }
    }

    /**
     * Sends smsType "80" for the reserved phone; on success the countdown starts and the codes
     * needed by the add-card request are stored.
     */
    public void sendSmsUrlBank() throws JSONException {
        progressDialog.show();
        String add = UrlConstants.getSmsUrlBank();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
        jsonObject.put("phone", phone);
        jsonObject.put("smsType", "80");
        // The hash covers the agent id, phone and the "80" type in that order, followed by a fixed
        // suffix, so it must change if any of them change.
        jsonObject.put("chkValue", MD5Util.md5(PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID) + phone +
                "80flypaybank"));

        jsonObject.put("appType", "android");
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                Map map = parseJsonMap(response);
                // 响应中含短信验证码，只记录响应码
                LogUtil.e("result***", String.valueOf(map.get("respCode")));
                if (map.get("respCode") != null) {
                    // Only a "000" reply starts the countdown and replaces theCode and msgCode;
                    // any other reply leaves earlier codes as they were and shows nothing.
                    if (map.get("respCode").toString().equals("000")) {
                        smsHandler.start();
                        theCode = map.get("smsCode").toString();
                        msgCode = map.get("msgCode").toString();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };

        httpRequest.postToken(add, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * The countdown is stopped before its Looper thread quits, and pending messages are removed so
     * no countdown text reaches the views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        smsHandler.stop();
        thread.quit();
        smsHandler = null;
        thread = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
