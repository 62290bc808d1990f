package com.project.oula.activity.home.card;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡第一步：输入卡号和银行预留手机号，查出开户行后到下一步确认。
 */
public class Addcard_tow_Activity extends BaseActivity {
    private EditText ac_add_address_et_reverphone;
    private EditText ac_add_address_et_cardno;

    @Override
    public void initLayout() {
        setContentView(R.layout.yl_addcard);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(title());
        ((TextView) findViewById(R.id.tv_nameright)).setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.REALNAME));
        ac_add_address_et_reverphone = findViewById(R.id.ac_add_address_et_reverphone);
        ac_add_address_et_cardno = findViewById(R.id.ac_add_address_et_cardno);
        ((ImageButton) findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.btaddcards)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ac_add_address_et_cardno.getText().toString().trim().equals("")) {
                    showToast(getActivity(), "请输入卡号 ");
                    return;
                }
                if (!Utils.isMobileNO(ac_add_address_et_reverphone.getText().toString().trim())) {
                    showToast(getActivity(), "请输入正确的手机号");
                    return;
                }
                try {
                    sendValidateBankCodeRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected String title() {
        return "添加银行卡";
    }

    /** 下一步确认的界面 */
    protected Class<?> nextStep() {
        return Addcard_two_EnsureActivity.class;
    }

    public void sendValidateBankCodeRequest() throws JSONException {
        progressDialog.show();
        final String cardno = ac_add_address_et_cardno.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("bankCode", cardno);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> dataMap = parseJsonMap(result);
                if (dataMap.get("respCode") != null && dataMap.get("respCode").toString().equals("000")) {
                    Intent intent = new Intent(getActivity(), nextStep());
                    intent.putExtra("bankCode", cardno);
                    intent.putExtra("cardno", cardno);
                    intent.putExtra("phone", ac_add_address_et_reverphone.getText().toString().trim());
                    intent.putExtra("bankid", String.valueOf(dataMap.get("bankId")));
                    intent.putExtra("bankName", String.valueOf(dataMap.get("bankName")));
                    intent.putExtra("cardType", String.valueOf(dataMap.get("cardType")));
                    intent.putExtra("isCode", String.valueOf(dataMap.get("isCode")));
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(UrlConstants.getvalidateBankCodeUrl(), jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
