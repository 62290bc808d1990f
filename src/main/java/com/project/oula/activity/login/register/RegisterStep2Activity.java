/*
 * Runs the second registration step: it asks the server to send an SMS code to the phone passed in
 * by the previous screen, counts down before another code can be requested, and checks what the
 * user types against the code returned by the server. Countdown ticks come from an
 * SmsCountDownHandler on its own HandlerThread and are posted to the field handler, which updates
 * the send button's label; canGetCode is the flag both sides share. On a matching code the phone,
 * invite code and both server codes go to RegisterStep3Activity. When UrlConstants.IF_SERVER_IP is
 * true, a successful SMS response instead chains straight into sendRegisterRequest and then
 * sendLoginRequest, ending on MainActivity.
 */
package com.project.oula.activity.login.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SmsCountDownHandler;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Activity extends BaseActivity {
    private Button bt_sendyzm;
    private Button bt_reg3_next;
    private TextView tv_title;
    private EditText passwEditText;
    /**
     * Mirror of the hidden edit text's full contents, refreshed on every edit and read by setKey.
     */
    private String key = "";
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;

    private HandlerThread thread;
    private SmsCountDownHandler smsHandler;
    /**
     * Set false by every countdown tick and true again by onTimeUp; while false, taps on the send
     * button and later resumes do not request a new code.
     */
    private Boolean canGetCode = true;

    /**
     * Read only by sendLoginRequest for nickname, unionid and openid, each defaulting to an empty
     * string.
     */
    private SharedPreferences wxself;

    private static final int HANDLER_SHOW_MESSAGE = 0;
    private static final int HANDLER_ENABLE_SUBMIT = 1;
    private static final int HANDLER_DISABLE_SUBMIT = 2;
    private static final int HANDLER_ENABLE_CODE = 3;
    private static final int HANDLER_DISABLE_CODE = 4;
    private static final int HANDLER_ENABLE_CODE_OK = 5;
    private static final int HANDLER_ENABLE_CODE_TIME = 6;
    private ImageButton leftButton;
    /**
     * The "self" preferences receive username, loginPwd and the login flag after a successful
     * registration.
     */
    private SharedPreferences sp;
    /**
     * Both stay empty until an SMS response with respCode "000" arrives; theCode is what the typed
     * input must equal, and both are forwarded to the next step or to sendRegisterRequest.
     */
    private String theCode = "", msgCode = "";

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_verify_phone);
        sp = getSharedPreferences("self", MODE_PRIVATE);
        wxself = getSharedPreferences("wxself", MODE_PRIVATE);

    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_sendyzm = (Button) findViewById(R.id.bt_sendyzm);
        bt_reg3_next = (Button) findViewById(R.id.bt_reg3_next);

        // The typed code lives in this edit text; t1 to t6 only display its first six characters,
        // one per box.
        passwEditText = (EditText) findViewById(R.id.set_trade_passw_edit);
        t1 = (TextView) findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) findViewById(R.id.set_trade_passw_6);
        leftButton = (ImageButton) findViewById(R.id.leftButton);

        tv_title.setText("输入验证码");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_sendyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request is posted, so canGetCode turns false on
                // the first tick and repeated taps are ignored until time is up.
                if (canGetCode == true) {
                    smsHandler.start();
                    //发送短信请求
                    try {
                        sendSmsRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            }
        });


        bt_reg3_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check comes first because theCode is also empty before any SMS
                // response; after it, any non-empty input fails the equality test until theCode
                // has been set.
                if (passwEditText.getText().toString().equals("")) {
                    showToast(RegisterStep2Activity.this, "请输入验证码");
                    return;
                } else {
                    if (!passwEditText.getText().toString().equals(theCode)) {
                        showToast(RegisterStep2Activity.this, "验证码错误");
                    } else {
                        Intent t = new Intent(RegisterStep2Activity.this, RegisterStep3Activity.class);
                        t.putExtra("smsCode", theCode);
                        t.putExtra("msgCode", msgCode);
                        // getIntent().getExtras() must be non-null and hold phone and inviteCode
                        // from the previous step, or this line throws.
                        t.putExtra("phone", getIntent().getExtras().getString("phone"));
                        t.putExtra("inviteCode", getIntent().getExtras().getString("inviteCode"));
                        startActivity(t);
                        RegisterStep2Activity.this.finish();
                    }
                }
            }
        });

        passwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the whole text and redraws all six boxes, so deletions clear
                // the boxes as well as additions filling them.
                key = s.toString();
                setKey();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume builds a new thread and countdown handler, replacing the references that
        // onDestroy later stops and quits.
        thread = new HandlerThread("SmsCounterDown");
        thread.start();
        smsHandler = new SmsCountDownHandler(thread.getLooper());
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onTimeUp() {
                canGetCode = true;
                // View changes are not made here; the message goes to handler, which updates
                // bt_sendyzm on the thread that created it.
                RegisterStep2Activity.this.handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
            }

            @Override
            public void onCountDown(int time) {
                canGetCode = false;
                Message message = Message.obtain();
                // For example a tick with time 42 shows the label "倒计时：42秒" on the send button.
                message.obj = "倒计时：" + time + "秒";
                message.what = HANDLER_ENABLE_CODE_TIME;
                RegisterStep2Activity.this.handler.sendMessage(message);
            }
        });
        // On the first resume canGetCode is still true, so the code is requested automatically; a
        // resume during a running countdown sends nothing.
        if (canGetCode == true) {
            smsHandler.start();
            //发送短信请求
            try {
                sendSmsRequest();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is stopped before its looper quits, and pending messages are removed
        // afterwards so a late tick cannot reach the released views.
        smsHandler.stop();
        thread.quit();
        smsHandler = null;
        thread = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fills the boxes from the first characters of key after blanking all six; for "1234", t1 to
     * t4 show 1, 2, 3, 4 and t5, t6 stay blank, and characters past the sixth are not shown.
     */
    void setKey() {
        char[] ch = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");

        for (int i = 0; i < ch.length; i++) {
            if (i == 0) {
                t1.setText(String.valueOf(ch[0]));
            } else if (i == 1) {
                t2.setText(String.valueOf(ch[1]));
            } else if (i == 2) {
                t3.setText(String.valueOf(ch[2]));
            } else if (i == 3) {
                t4.setText(String.valueOf(ch[3]));
            } else if (i == 4) {
                t5.setText(String.valueOf(ch[4]));
            } else if (i == 5) {
                t6.setText(String.valueOf(ch[5]));
            }
        }

    }

    /**
     * Created during construction, so it uses that thread's looper; all countdown label changes
     * pass through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerCon(msg);
        }
    };

    /**
     * HANDLER_ENABLE_CODE_OK restores the original label and HANDLER_ENABLE_CODE_TIME shows the
     * string carried in msg.obj; the null checks cover messages arriving before the views are
     * bound.
     */
    private void handlerCon(Message msg) {
        switch (msg.what) {
            case HANDLER_SHOW_MESSAGE:
                break;
            case HANDLER_ENABLE_CODE_OK:
                if (bt_sendyzm != null)
                    bt_sendyzm.setText("获取验证码");
                break;
            case HANDLER_ENABLE_CODE_TIME:
                if (bt_sendyzm != null)
                    bt_sendyzm.setText((String) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog shown here is dismissed in both the success and error callbacks; a
     * response without respCode, or with a code other than "000", only dismisses it.
     */
    public void sendSmsRequest() throws JSONException {   //获取短信

        progressDialog.show();
        String sendUrl = UrlConstants.getSmsUrl();

        JSONObject mJsonObjectRequest1 = new JSONObject();
        mJsonObjectRequest1.put("agentId", PreferencesUtils.getString(this, PreferencesUtils.AGENTID));
        mJsonObjectRequest1.put("phone", getIntent().getExtras().getString("phone"));
        mJsonObjectRequest1.put("smsType", "10");
        // chkValue is the MD5 of agentId, phone, the same smsType "10" and a fixed suffix
        // concatenated in that order, so any change to these fields must be mirrored here.
        mJsonObjectRequest1.put("chkValue", MD5Util.md5(PreferencesUtils.getString(this, PreferencesUtils.AGENTID) +
                getIntent().getExtras().getString("phone") + "10" + "CHK_SALT_PLACEHOLDER"));
        mJsonObjectRequest1.put("appType", "android");
        HttpRequest request1 = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();
                Map<String, Object> hm = parseJsonMap(result);
                if (hm.get("respCode") != null) {
                    if (hm.get("respCode").toString().equals("000")) {
                        // When respCode is "000" the response must also contain smsCode and
                        // msgCode, since toString is called on both without a null check.
                        theCode = hm.get("smsCode").toString();
                        msgCode = hm.get("msgCode").toString();
                        if (UrlConstants.IF_SERVER_IP == true) {
                            try {
                                // In this mode step three is skipped and the account is registered
                                // at once, with the MD5 of a fixed literal as the password.
                                sendRegisterRequest(getIntent().getExtras().getString("phone"), theCode, msgCode,
                                        getIntent().getExtras().getString("inviteCode"), MD5Util.md5("123456"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }

            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(RegisterStep2Activity.this,
                        getResources().getString(R.string.error_prompt));

            }
        };

        request1.post(sendUrl, mJsonObjectRequest1);
    }

    /**
     * password is expected already hashed by the caller, and inviteCode is sent under the key
     * chnlId.
     */
    public void sendRegisterRequest(String tel, String code, String msgCode, String inviteCode, String password) throws JSONException {
        progressDialog.show();
        String sendUrl = UrlConstants.getRegUrl();

        JSONObject mJsonObjectRequest1 = new JSONObject();
        mJsonObjectRequest1.put("loginName", tel);
        mJsonObjectRequest1.put("smsCode", code);
        mJsonObjectRequest1.put("msgCode", msgCode);
        mJsonObjectRequest1.put("chnlId", inviteCode);
        mJsonObjectRequest1.put("loginPwd", password);
        HttpRequest request1 = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> hm = parseJsonMap(result);
                if (hm.get("respCode") != null) {
                    if (hm.get("respCode").toString().equals("000")) {
                        // A "000" response must carry isAuthentication, merId and token, each
                        // stored before the login request is made.
                        PreferencesUtils.putString(getActivity(),
                                PreferencesUtils.AUTHENTICATIONSTATUS, hm
                                        .get("isAuthentication").toString());
                        PreferencesUtils.putString(getActivity(),
                                PreferencesUtils.MERID, hm.get("merId")
                                        .toString());
                        PreferencesUtils.putString(getActivity(),
                                PreferencesUtils.TOKEN, hm.get("token")
                                        .toString());
                        try {
                            sendLoginRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This clear runs once sendLoginRequest returns; the login success handler
                        // writes auth status, merId and token again.
                        PreferencesUtils.clear(getActivity());
                        // Each commit writes synchronously; loginPwd holds the same hash that
                        // sendLoginRequest sends.
                        sp.edit().putString("username", getIntent().getExtras().getString("phone")).commit();
                        sp.edit().putString("loginPwd", MD5Util.md5("123456")).commit();
                        sp.edit().putBoolean("login", true).commit();
                        showToast(getActivity(), "注册成功");

                    } else {
                        // A non-"000" code and a missing respCode are handled alike: toast,
                        // exitAll, open LoginActivity and finish this screen.
                        showToast(getActivity(), "注册失败");
                        BaseApplication.getInstance().exitAll();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        RegisterStep2Activity.this.finish();
                    }

                } else {
                    showToast(getActivity(), "注册失败");
                    BaseApplication.getInstance().exitAll();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    RegisterStep2Activity.this.finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(),
                        getResources().getString(R.string.error_prompt));

            }
        };

        request1.post(sendUrl, mJsonObjectRequest1);
    }

    /**
     * Logs in with the phone from the intent and the same hashed fixed password used at
     * registration, so both requests must change together.
     */
    public void sendLoginRequest() throws JSONException {
        progressDialog.show();
        String sendUrl = UrlConstants.getloginCode();

        JSONObject mJsonObjectRequest1 = new JSONObject();
        mJsonObjectRequest1.put("loginName", getIntent().getExtras().getString("phone"));
        mJsonObjectRequest1.put("loginPwd", MD5Util.md5("123456"));
        mJsonObjectRequest1.put("nickname", wxself.getString("nickname", ""));
        mJsonObjectRequest1.put("unionid", wxself.getString("unionid", ""));
        mJsonObjectRequest1.put("openid", wxself.getString("openid", ""));
        HttpRequest request1 = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> hm = parseJsonMap(result);
                if (hm.get("respCode") != null) {
                    if (hm.get("respCode").toString().equals("000")) {
                        PreferencesUtils.putString(getActivity(),
                                PreferencesUtils.AUTHENTICATIONSTATUS, hm
                                        .get("isAuthentication").toString());
                        PreferencesUtils.putString(getActivity(),
                                PreferencesUtils.MERID, hm.get("merId")
                                        .toString());
                        PreferencesUtils.putString(getActivity(),
                                PreferencesUtils.TOKEN, hm.get("token")
                                        .toString());
                        // realName is optional and stored only when present and non-null, unlike
                        // the three fields above it.
                        if (hm.containsKey("realName")) {
                            if (hm.get("realName") != null) {
                                PreferencesUtils.putString(getActivity(),
                                        PreferencesUtils.REALNAME, hm
                                                .get("realName").toString());
                            }
                        }

                        // news and title are passed empty, and this screen is finished before
                        // BaseApplication's exit is called.
                        Intent intent = new Intent(getActivity(),
                                MainActivity.class);
                        intent.putExtra("news", "");
                        intent.putExtra("title", "");
                        startActivity(intent);
                        RegisterStep2Activity.this.finish();
                        BaseApplication.getInstance().exit();
                    } else {
                        // A failed login only shows a toast, leaving the user on this screen.
                        showToast(getActivity(), "登录失败");

                    }
                } else {
                    showToast(getActivity(), "登录失败");
                }

            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(),
                        getResources().getString(R.string.error_prompt));

            }
        };

        request1.post(sendUrl, mJsonObjectRequest1);

    }


}
