package com.project.oula.activity.login.forget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.util.PwdCheckUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回登录密码：手机号收短信验证码，验证码对了设置新的登录密码，再回登录页用新密码登录。
 */
public class ForgetPwdStep1Activity extends BaseActivity {
    private EditText et_phone;
    private EditText et_yzm;
    private EditText et_newpwd;
    private EditText et_ensurenewpwd;
    private String theCode = "";
    private String msgCode = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.forget_pwd_step1);
    }

    @Override
    public void initView() {
        et_phone = findViewById(R.id.et_phone);
        et_yzm = findViewById(R.id.et_yzm);
        et_newpwd = findViewById(R.id.et_newpwd);
        et_ensurenewpwd = findViewById(R.id.et_ensurenewpwd);
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.bt_sendyzm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isMobileNO(et_phone.getText().toString().trim())) {
                    showToast(getActivity(), "请输入正确的手机号");
                    return;
                }
                try {
                    sendSmsRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ((Button) findViewById(R.id.bt_modifu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = et_newpwd.getText().toString().trim();
                if (theCode.equals("") || !et_yzm.getText().toString().trim().equals(theCode)) {
                    showToast(getActivity(), "验证码错误");
                } else if (pass.length() < 8 || !PwdCheckUtil.isPaySimple(pass) || !PwdCheckUtil.isLetterDigit(pass)) {
                    showToast(getActivity(), "密码需8位以上字母和数字，且不能过于简单");
                } else if (!pass.equals(et_ensurenewpwd.getText().toString().trim())) {
                    showToast(getActivity(), "两次密码不一致,请重新输入");
                } else {
                    try {
                        sendForgetPwdRequest(pass);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void sendSmsRequest() throws JSONException {
        progressDialog.show();
        String agentId = PreferencesUtils.getString(this, PreferencesUtils.AGENTID);
        String phone = et_phone.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("agentId", agentId);
        jsonObject.put("phone", phone);
        jsonObject.put("smsType", "20");
        jsonObject.put("chkValue", MD5Util.md5(agentId + phone + "20" + "CHK_SALT_PLACEHOLDER"));
        jsonObject.put("appType", "android");
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> hm = parseJsonMap(result);
                if (hm.get("respCode") != null && hm.get("respCode").toString().equals("000")) {
                    theCode = hm.get("smsCode").toString();
                    msgCode = hm.get("msgCode").toString();
                    showToast(getActivity(), "验证码已发送");
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(UrlConstants.getSmsUrl(), jsonObject);
    }

    public void sendForgetPwdRequest(final String pass) throws JSONException {
        progressDialog.show();
        final String phone = et_phone.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginName", phone);
        jsonObject.put("smsCode", theCode);
        jsonObject.put("msgCode", msgCode);
        jsonObject.put("newPwd", MD5Util.md5(pass));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    showToast(getActivity(), "密码已重置，请用新密码登录");
                    getSharedPreferences("self", Context.MODE_PRIVATE).edit()
                            .putString("username", phone).putString("loginPwd", "").putBoolean("login", false).commit();
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(UrlConstants.getForgetPwdUrl(), jsonObject);
    }
}
