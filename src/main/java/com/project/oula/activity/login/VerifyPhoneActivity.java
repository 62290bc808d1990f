/*
 * Runs the SMS check that sits between entering a phone number and password and the actual login.
 * On resume it starts a countdown on its own HandlerThread and requests a code, keeping the
 * server's smsCode and msgCode. Typed digits are mirrored into six text views, and on confirm the
 * input is compared with the stored code before getVerifyPhone posts the check. A "000" reply
 * there chains into sendLoginRequest, which saves the user's data, fetches user info and then
 * opens MainActivity through MainStart; any other login reply clears preferences and returns to
 * LoginActivity.
 */
package com.project.oula.activity.login;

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
import com.evtevia.view.util.SystemUtil;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;
import com.project.oula.util.url.getUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//登录短信验证
public class VerifyPhoneActivity extends BaseActivity {
    /**
     * Holds the typed code; its watcher copies each change into key and redraws the six digit
     * boxes.
     */
    private EditText passwEditText;
    private Button bt_reg3_next;
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;
    private ImageButton leftButton;
    private Button bt_sendyzm;
    /**
     * Latest text of passwEditText, read only by setKey.
     */
    private String key = "";

    //倒计时相关
    private static final int HANDLER_ENABLE_CODE_OK = 5;
    /**
     * HANDLER_ENABLE_CODE_TIME carries the countdown label in msg.obj, while
     * HANDLER_ENABLE_CODE_OK restores the default button text.
     */
    private static final int HANDLER_ENABLE_CODE_TIME = 6;
    /**
     * Gates both the send button and the automatic request in onResume; the countdown listener
     * sets it false on every tick and true when time is up.
     */
    private Boolean canGetCode = true;
    private TextView tv_title;
    /**
     * Code returned by the SMS request; the confirm button compares the input with it and
     * getVerifyPhone sends it as smsCode.
     */
    private String theCode = "";
    private SmsCountDownHandler smsHandler;
    private HandlerThread thread;
    private static final int HANDLER_SHOW_MESSAGE = 0;
    /**
     * Returned together with theCode and sent back unchanged in getVerifyPhone.
     */
    private String msgCode = "";

    //登录相关
    private String loginName = "";
    private String loginPwd = "";
    private String location = "";
    /**
     * Default only; initLayout overwrites it with SystemUtil.getIMEI before any request is built.
     */
    private String IMEI = "000000000000000";
    /**
     * The "self" preferences file, separate from the PreferencesUtils store; it holds username,
     * loginPwd, the login flag and loginTime.
     */
    private SharedPreferences sp;

    @Override
    public void initLayout() {
        // Registers the activity so BaseApplication.exitAll can close it on a failed login.
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_verify_phone);
        sp = getSharedPreferences("self", MODE_PRIVATE);
        // The phone number and password come from the launching intent; loginName serves as the
        // phone in every request.
        loginName = getIntent().getStringExtra("loginName");
        loginPwd = getIntent().getStringExtra("loginPwd");

        LogUtil.i(TAG, "initLayout: loginName = " + loginName);
        location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        // A stored location shorter than two characters is recomputed, and the new value is
        // persisted only when it contains "市", so other values are looked up again next time.
        if (location.length() < 2) {
            location = Utils.getCSname(getApplicationContext());
            if (location.contains("市")) {
                PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, location);
            }
        }
        IMEI = SystemUtil.getIMEI(getActivity());
        LogUtil.i(TAG, "onCreate:城市 " + location);
        LogUtil.i(TAG, "onCreate:EIMI " + IMEI);
    }


    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_sendyzm = (Button) findViewById(R.id.bt_sendyzm);
        bt_reg3_next = (Button) findViewById(R.id.bt_reg3_next);
        passwEditText = (EditText) findViewById(R.id.set_trade_passw_edit);
        t1 = (TextView) findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) findViewById(R.id.set_trade_passw_6);
        leftButton = (ImageButton) findViewById(R.id.leftButton);

        tv_title.setText("登录验证");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // While a countdown runs, canGetCode is false and taps do nothing; the countdown is
        // started before the request so a second tap cannot send twice.
        bt_sendyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canGetCode) {
                    smsHandler.start();
                    try {
                        sendSmsRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        bt_reg3_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input stops early; otherwise the input must equal theCode exactly, so
                // if no SMS reply has set theCode yet, any non-empty entry shows "验证码错误".
                if (passwEditText.getText().toString().equals("")) {
                    showToast(getActivity(), "请输入验证码");
                    return;
                }
                if (passwEditText.getText().toString().equals(theCode)) {
                    try {
                        getVerifyPhone();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    showToast(getActivity(), "验证码错误");
                }
            }
        });

        // Only afterTextChanged is used, so the boxes are redrawn once per edit with the final
        // text.
        passwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                key = s.toString();
                setKey();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new HandlerThread and SmsCountDownHandler on that thread's looper;
        // onDestroy stops and quits them.
        thread = new HandlerThread("SmsCounterDown");
        thread.start();
        smsHandler = new SmsCountDownHandler(thread.getLooper());
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onTimeUp() {
                // The label change is posted through handler instead of touching the button here,
                // so handleMessage does the view update.
                canGetCode = true;
                handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
            }

            @Override
            public void onCountDown(int second) {
                canGetCode = false;
                // For second = 30 the message carries "倒计时：30秒" with what =
                // HANDLER_ENABLE_CODE_TIME.
                Message msg = Message.obtain();
                msg.obj = "倒计时：" + second + "秒";
                msg.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(msg);
            }
        });
        // 界面启动，开始获取验证码
        if (canGetCode) {
            smsHandler.start();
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
        // The countdown is stopped and its thread quit before pending messages are dropped, so no
        // label update reaches the views after destroy.
        smsHandler.stop();
        thread.quit();
        smsHandler = null;
        thread = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears all six boxes and then fills one per character; for key "123", t1 to t3 show 1, 2, 3
     * and t4 to t6 stay empty, and characters past the sixth are ignored.
     */
    void setKey() {
        char[] cs = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < cs.length; i++) {
            if (i == 0) {
                t1.setText(String.valueOf(cs[0]));
            } else if (i == 1) {
                t2.setText(String.valueOf(cs[1]));
            } else if (i == 2) {
                t3.setText(String.valueOf(cs[2]));
            } else if (i == 3) {
                t4.setText(String.valueOf(cs[3]));
            } else if (i == 4) {
                t5.setText(String.valueOf(cs[4]));
            } else if (i == 5) {
                t6.setText(String.valueOf(cs[5]));
            }
        }
    }

    /**
     * 处理倒计时消息，更新获取验证码按钮文字
     */
    private void handlerCon(Message msg) {
        // HANDLER_SHOW_MESSAGE and unknown codes are ignored; both handled cases skip the update
        // if the button was never bound.
        switch (msg.what) {
            case HANDLER_ENABLE_CODE_OK:
                if (bt_sendyzm != null) {
                    bt_sendyzm.setText("获取验证码");
                }
                break;
            case HANDLER_ENABLE_CODE_TIME:
                if (bt_sendyzm != null) {
                    bt_sendyzm.setText((String) msg.obj);
                }
                break;
            case HANDLER_SHOW_MESSAGE:
                break;
            default:
                break;
        }
    }

    /**
     * Created with no Looper argument, it binds to the thread that builds the activity, so
     * countdown messages from the other thread are handled where the views live.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerCon(msg);
        }

    };

    /**
     * 验证码获取参数
     */
    public void sendSmsRequest() throws JSONException {
        // The dialog shown here is dismissed in both callbacks.
        progressDialog.show();
        String url = UrlConstants.getLoginVerifySms();
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
        jsonParam.put("phone", loginName);
        jsonParam.put("smsType", "90");
        // Check value is the MD5 of agentId, phone and "90loginverify"; for agentId "A1" and phone
        // "123" the hashed text is "A112390loginverify", and the "90" matches smsType.
        String chkValue = PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID) + loginName+ "90loginverify";
        chkValue = MD5Util.md5(chkValue);
        jsonParam.put("chkValue", chkValue);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {

                LogUtil.e("result***", response);
                progressDialog.dismiss();
                Map<String, Object> loginMap = parseJsonMap(response);
                // Only respCode "000" stores the codes; any other reply dismisses the dialog
                // silently and leaves the earlier theCode in place.
                if (loginMap.get("respCode") != null) {
                    if (loginMap.get("respCode").toString().equals("000")) {
                        theCode = loginMap.get("smsCode").toString();
                        msgCode = loginMap.get("msgCode").toString();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(url, jsonParam);
    }

    /**
     * 校验手机验证码
     * */
    public void getVerifyPhone() throws JSONException {
        // Sends theCode, which equals the typed input by this point, and reads the IMEI again
        // instead of using the field.
        progressDialog.show();
        String url = UrlConstants.getVerifyPhone();
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("phone", loginName);
        jsonParam.put("IMEI", SystemUtil.getIMEI(getActivity()));
        jsonParam.put("smsCode", theCode);
        jsonParam.put("msgCode", msgCode);
        jsonParam.put("location", location);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> loginMap = parseJsonMap(response);
                // Only "000" continues to the login request; other replies just close the dialog
                // with no message.
                if (loginMap.get("respCode") != null) {
                    if (loginMap.get("respCode").toString().equals("000")) {
                        try {
                            sendLoginRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(url, jsonParam);
    }

    /**
     * 登录
     */
    public void sendLoginRequest() throws JSONException {
        // The WeChat-style fields are sent empty, so this is the name-and-password login path.
        progressDialog.show();
        String url = UrlConstants.getloginCode();
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("nickname", "");
        jsonParam.put("unionid", "");
        jsonParam.put("openid", "");
        jsonParam.put("IMEI", IMEI);
        jsonParam.put("location", location);
        LogUtil.i(TAG, "sendLoginRequest: name t ");
        jsonParam.put("loginName", loginName);
        jsonParam.put("loginPwd", loginPwd);

        // With an empty password no request is sent; the dialog is closed and the flow ends
        // without any message.
        if (jsonParam.getString("loginPwd").equals("")) {
            progressDialog.dismiss();
            return;
        }
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                // isAuthentication, merId and token are read without null checks, so a "000" reply
                // must contain all three.
                Map<String, Object> loginMap = parseJsonMap(response);
                if (loginMap.get("respCode") != null) {
                    if (loginMap.get("respCode").toString().equals("000")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.USERNAME, loginName);
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, loginMap.get("isAuthentication").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERID, loginMap.get("merId").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN, loginMap.get("token").toString());
                        if (loginMap.containsKey("realName")) {
                            if (loginMap.get("realName") != null) {
                                PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME, loginMap.get("realName").toString());
                            }
                        }

                        // A missing or null roleType is stored and kept as "0".
                        if (loginMap.containsKey("roleType") && loginMap.get("roleType") != null) {
                            roleType = loginMap.get("roleType").toString();
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, loginMap.get("roleType").toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, "0");
                            roleType = "0";
                        }
                        List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
                        // Each entry adds its news and title followed by "@", so entries "a" and
                        // "b" give "a@b@"; an entry lacking a key adds nothing to that string.
                        if (loginMap.containsKey("newsInfo")) {
                            newsList = (List<Map<String, Object>>) loginMap.get("newsInfo");

                            for (int i = 0; i < newsList.size(); i++) {
                                str_news += ((newsList.get(i).containsKey("news")) ? (newsList.get(i).get("news").toString() + "@") : "");
                                str_title += ((newsList.get(i).containsKey("title")) ? (newsList.get(i).get("title").toString() + "@") : "");

                            }
                        }

                        //获取用户信息
                        getUserInfo instance = getUserInfo.getInstance(getActivity(), progressDialog);
                        instance.geturlinfo();
                        instance.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
                            @Override
                            public void getDataSuccess() {
                                LogUtil.i("getUserInfo 回调");
                                MainStart();
                            }
                        });
                    } else {
                        // A non-"000" reply closes every registered activity, clears both
                        // preference stores' login data and starts LoginActivity in a new task.
                        BaseApplication.getInstance().exitAll();
                        PreferencesUtils.clear(getActivity());
                        sp.edit().putString("loginPwd", "").commit();
                        sp.edit().putBoolean("login", false).commit();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    // A reply with no respCode takes the same path as a failed login.
                    BaseApplication.getInstance().exitAll();
                    PreferencesUtils.clear(getActivity());
                    sp.edit().putString("loginPwd", "").commit();
                    sp.edit().putBoolean("login", false).commit();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Reached after either branch; the "000" branch has only started the user info
                // call at this point.
                progressDialog.dismiss();
            }
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(url, jsonParam);
    }

    /**
     * Accumulate "@"-terminated entries across calls, since nothing resets them; MainStart passes
     * them to MainActivity as extras.
     */
    private String str_news = "";
    private String str_title = "";

    private void MainStart() {
        LogUtil.i(TAG, "MainStart: ");
        // Each value is written with its own commit; loginTime is the current time in
        // milliseconds.
        sp.edit().putString("username", loginName).commit();
        sp.edit().putString("loginPwd", loginPwd).commit();
        sp.edit().putBoolean("login", true).commit();
        sp.edit().putLong("loginTime", System.currentTimeMillis()).commit();
        LogUtil.i(TAG, "MainStart: username " + loginName);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("news", str_news);
        intent.putExtra("title", str_title);
        startActivity(intent);
        // The toast is shown after finish, still using this activity as context.
        finish();
        showToast(getActivity(), "登录成功");
    }

}
