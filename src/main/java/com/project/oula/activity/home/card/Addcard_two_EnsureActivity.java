/*
 * Adds a bank card after confirming the details entered on earlier screens, with an optional SMS
 * code step. initLayout reads the card details from the intent extras, initView wires the views
 * and the resend countdown, and onResume shows the code area only when isCode is "1".
 * sendSmsUrlBank stores theCode and msgCode from its response and starts the countdown. The
 * confirm button checks the code, then sendaddBankCard posts the card with those two values. The
 * countdown ticks on a background HandlerThread and passes its button text to the main-thread
 * handler, which writes it into bt_sendyzm.
 */
package com.project.oula.activity.home.card;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public class Addcard_two_EnsureActivity extends BaseActivity {

    private TextView tv_title;
    private Button tv_ylpay_ensure;
    private ImageButton leftButton;
    private CleanableEditText et_yzm;
    private TextView tv_bankname,tv_rerverphone;
    private Button bt_sendyzm;
    private RelativeLayout lineyxqz,line_aqm;

    /**
     * All start as empty strings and are overwritten from the extras or preferences; isCode and
     * cardType must come back non-null, because equals is later called on them.
     */
    private String merid="",bankCode="",cardno="",phone="",bankid="",bankName="",cardType="",isCode="";//isCode==1:代表显示验证码区域
    /**
     * Gates the send-code button: false while a countdown is running, true again when it ends.
     */
    private Boolean canGetCode=true;
    private RelativeLayout mLin_yzm;
    private View v_yzm,v_aqm,view;
    private ImageView tvtwh,tvtwh2;
    /**
     * Filled only by a successful sendSmsUrlBank response; until then they stay empty and are sent
     * that way with the add request.
     */
    private String theCode="",msgCode="";

    // 验证码
    private static final int HANDLER_ENABLE_CODE_OK = 5;
    private static final int HANDLER_ENABLE_CODE_TIME = 6;

    private static final int HANDLER_SHOW_MESSAGE = 0;
    private SmsCountDownHandler smsHandler;
    private HandlerThread thread;

    @Override
    public void initLayout() {
        // Registers with the application instance; the success branch of sendaddBankCard calls
        // exitYlPay on that same instance.
        BaseApplication.getInstance().addYlActivity(this);
        setContentView(R.layout.yladdcard_ensure);
        // getExtras() must not be null here, or every read below throws.
        bankCode = getIntent().getExtras().getString("bankCode");//银行卡号
        phone=getIntent().getExtras().getString("phone");//预留手机号
        cardType =getIntent().getExtras().getString("cardType");//是信用卡还是储蓄卡
        bankName=getIntent().getExtras().getString("bankName");
        cardno=getIntent().getExtras().getString("cardno");
        isCode=getIntent().getExtras().getString("isCode");//短信验证码开关，1开
        bankid=getIntent().getExtras().getString("bankid");
        LogUtil.d(TAG, "initLayout: bankName "+bankName+"  cardType "+cardType
                +"  isCode "+isCode+"   bankid "+bankid);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_bankname= (TextView) findViewById(R.id.tv_bankname);
        tvtwh= (ImageView) findViewById(R.id.tvtwh);
        v_aqm= (View) findViewById(R.id.v_aqm);
        view= (View) findViewById(R.id.view);
        tvtwh2= (ImageView) findViewById(R.id.tvtwh2);
        tv_rerverphone= (TextView) findViewById(R.id.tv_rerverphone);
        tv_rerverphone.setText(phone);
        lineyxqz= (RelativeLayout) findViewById(R.id.lineyxqz);
        line_aqm= (RelativeLayout) findViewById(R.id.line_aqm);
        tvtwh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog(getActivity(),1);
            }
        });
        tvtwh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog(getActivity(),2);
            }
        });

        // Only an exact "X" is labelled as a credit card; any other value gets the debit label.
        // Both branches hide the validity and security-code rows; only the divider view differs.
        if(cardType.equals("X")){
            lineyxqz.setVisibility(View.GONE);
            line_aqm.setVisibility(View.GONE);
            v_aqm.setVisibility(View.GONE);
            tv_bankname.setText(getIntent().getExtras().getString("bankName")+" | 信用卡");
            view.setVisibility(View.VISIBLE);
        }else {
            lineyxqz.setVisibility(View.GONE);
            line_aqm.setVisibility(View.GONE);
            v_aqm.setVisibility(View.GONE);
            tv_bankname.setText(getIntent().getExtras().getString("bankName")+" | 储蓄卡");
            view.setVisibility(View.GONE);
        }
        tv_ylpay_ensure = (Button) findViewById(R.id.tv_ylpay_ensure);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        // The merchant id comes from preferences, not the intent, and leads the chkValue digest in
        // sendaddBankCard.
        merid=PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText("详细信息");
        // 获取验证码按钮的倒计时（sendSmsUrlBank 成功后启动）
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
                canGetCode = false;
                Message message = Message.obtain();
                // For example, time 42 produces the text 倒计时：42秒 on the button.
                message.obj = "倒计时：" + time + "秒";
                message.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(message);
            }
        });

        et_yzm = (CleanableEditText) findViewById(R.id.et_yzm);//验证码
        v_yzm= (View) findViewById(R.id.v_yzm);
        bt_sendyzm = (Button) findViewById(R.id.bt_sendyzm);//获取验证码
        mLin_yzm= (RelativeLayout) findViewById(R.id.mLin_yzm);
        findViewById(R.id.mImag_yzm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phons="绑卡验证码将发送至预留手机号"+phone+"中，请注意查收，如果一直收不到请联系客服！";
                AuthUtils.showWenhaoDialog(getActivity(),"验证码说明",phons);
            }
        });
        bt_sendyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a countdown are ignored; a JSONException can only come from building
                // the request body.
                if(canGetCode){
                    try {
                        sendSmsUrlBank();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        tv_ylpay_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code checks run only when the code area is enabled; otherwise the card is
                // submitted straight away.
                if(isCode.equals("1")){
                    if(et_yzm.getText().toString().trim().equals("")){
                        showToast(getActivity(),"请输入预留手机验证码");
                        return;
                    }
                    if(!et_yzm.getText().toString().trim().equals(theCode)){
                        showToast(getActivity(),"验证码错误");
                        return;
                    }
                }

                try {
                    sendaddBankCard(UrlConstants.addBankCard());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, the
     * main thread, and handlerCon can update views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            handlerCon(msg);
        }
    };

    public void sendaddBankCard(String url) throws JSONException {
        // The progress dialog is dismissed in both onResponse and onErrorResponse, so every
        // request outcome closes it.
        progressDialog.show();
        JSONObject json = new JSONObject();
        json.put("merId", merid);
        json.put("openBranchName", bankName);
        json.put("cardNo", bankCode);//银行卡号
        json.put("openBankId", bankid);
        json.put("openProvId", "9999");//开户省ID
        json.put("openAreaId", "700");//开户市ID
        json.put("openBranchId", "1000");//开户支行ID
        json.put("reservedPhone", phone);//预留手机号
        json.put("cardType", cardType);//银行卡种类：X 信用卡
        // The digest covers merid, bankCode, bankid, phone and cardType in this exact order plus a
        // constant suffix; changing any field or the order changes chkValue.
        json.put("chkValue",MD5Util.md5(merid+bankCode+bankid+phone+cardType+"YOUR_ADD_CARD_SALT"));
        json.put("theCode",theCode);//验证码
        json.put("msgCode",msgCode);//请求验证码的返回值
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i(BaseActivity.TAG, "onResponse: "+map.toString());
                // A missing respCode and a code other than "000" both show the same failure
                // dialog, using respDesc when the response has one.
                if (map.get("respCode") != null) {
                    if(map.get("respCode").toString().equals("000")){
                        showToast(getActivity(), "添加完成");
                        // Only the "000" response reaches exitYlPay; failures keep this screen
                        // open so the user can retry.
                        BaseApplication.getInstance().exitYlPay();
                    }else{
                        AuthUtils.showDialogNotice_new(getActivity(),"添加失败",
                                map.containsKey("respDesc") ? map.get("respDesc").toString() :
                                        "添加银行卡失败，失败原因未知，如确认信息无误请重试或咨询客服");
                    }
                } else {
                    AuthUtils.showDialogNotice_new(getActivity(),"添加失败",
                            map.containsKey("respDesc") ? map.get("respDesc").toString() :
                                    "添加银行卡失败，失败原因未知，如确认信息无误请重试或咨询客服");
                }
            }
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, json, PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
    }
    /**
     * qhi 1 shows the security-code sample image; any other value shows the validity-date image.
     */
    private void operateDialog(Activity activity,int qhi) {//卡片示意图dialog
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View v = activity.getLayoutInflater().inflate(R.layout.photonoti_dialog, null);
        final ImageView iv_idcard = (ImageView) v.findViewById(R.id.iv_idcard);
        if(qhi==1){
            iv_idcard.setImageResource(R.drawable.aqm_icon);
        }else{
            iv_idcard.setImageResource(R.drawable.youxiaoqi);
        }
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) iv_idcard.getLayoutParams();
        // The image takes three quarters of the screen width with a 645:531 aspect ratio; on a
        // 1080-pixel screen the width is 810 and the height is 810*531/645 = 667 after integer
        // division.
        params1.width = Utils.getScreenWidth(getActivity()) * 3 / 4;
        params1.height = params1.width * 531 / 645;
        iv_idcard.setLayoutParams(params1);

        dialog.setContentView(v);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume: "+isCode);
        // This runs after initView, so mLin_yzm and v_yzm are already bound; it is re-evaluated on
        // every resume.
        if(isCode.equals("1")){
            mLin_yzm.setVisibility(View.VISIBLE);
            v_yzm.setVisibility(View.VISIBLE);
        }else{
            mLin_yzm.setVisibility(View.GONE);
            v_yzm.setVisibility(View.GONE);
        }
    }

    private void handlerCon(Message msg) {
        switch (msg.what) {
            // Nothing in the class sends this message; it falls through to a no-op.
            case HANDLER_SHOW_MESSAGE:
                break;

            case HANDLER_ENABLE_CODE_OK:
                // The null check only guards against a message arriving before initView has bound
                // the button.
                if (null != bt_sendyzm)
                    bt_sendyzm.setText("获取验证码");
                break;

            case HANDLER_ENABLE_CODE_TIME:
                if (null != bt_sendyzm)
                    bt_sendyzm.setText((String)msg.obj);
                break;
            default:
                break;
        }
    }
    /**
     * Requests the SMS code. smsType "80" appears both in the body and inside the chkValue input,
     * so the two must change together.
     */
    public void sendSmsUrlBank() throws JSONException {
        progressDialog.show();
        String loginUrl = UrlConstants.getSmsUrlBank();
        JSONObject json = new JSONObject();
        json.put("agentId",PreferencesUtils.getString(getActivity(),PreferencesUtils.AGENTID));
        json.put("phone",phone);
        json.put("smsType","80");
        json.put("chkValue", MD5Util.md5(
               PreferencesUtils.getString(getActivity(),PreferencesUtils.AGENTID)+phone+"80"+"YOUR_SMS_SALT"));
        json.put("appType","android");
        new HttpRequest(getApplicationContext()){
            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();
                Map map = parseJsonMap(result);
                // A response without respCode or with a non-"000" code only closes the progress
                // dialog; the countdown does not start, so canGetCode stays true and the user can
                // tap again.
                if (map.get("respCode") != null ) {
                    if(map.get("respCode").toString().equals("000")){
                        smsHandler.start();
                        // toString() assumes the success response carries both smsCode and
                        // msgCode; if either is missing, this throws.
                        theCode=map.get("smsCode").toString();
                        msgCode=map.get("msgCode").toString();
                    }
                }
            }
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));

            }
        }.postToken(loginUrl,json,PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops queued countdown texts so none are applied to the button after the activity is
        // gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (smsHandler != null) {
            // The countdown is stopped before its looper thread quits; thread is only quit when
            // smsHandler was set, which initView always does.
            smsHandler.stop();
            thread.quit();
            smsHandler = null;
        }
        thread = null;
    }
}
