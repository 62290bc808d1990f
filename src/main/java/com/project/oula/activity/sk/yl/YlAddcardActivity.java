/*
 * Collects a bank card number and the mobile number reserved with it, checks both locally, then
 * posts the card number and the stored merchant id to the server for a bank lookup. On a "000"
 * reply it opens AddcardEnsureActivity and then finishes. It passes on the typed values, the bank
 * fields the server returned and selected extras from the intent that started this screen. Which
 * extras go forward depends on whether that intent carried a CodeType key. The activity adds
 * itself to the application's Yl activity list, which other screens in this flow close together
 * through exitYlPay.
 */
package com.project.oula.activity.sk.yl;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YlAddcardActivity extends BaseActivity {
    private TextView tv_title;
    private ImageButton leftButton;
    private Button btaddcards;
    private EditText ac_add_address_et_reverphone;
    private EditText ac_add_address_et_cardno;
    private TextView tv_nameright;

    @Override
    public void initLayout() {
        // Registered before the layout is set, so the activity is in the Yl list from the start of
        // its life.
        BaseApplication.getInstance().addYlActivity(this);
        setContentView(R.layout.yl_addcard);
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_nameright = findViewById(R.id.tv_nameright);
        // Shows the real name stored in preferences beside the card fields; it is read here only
        // for display and is not sent in the request.
        tv_nameright.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.REALNAME) + "");



        leftButton = findViewById(R.id.leftButton);
        btaddcards = findViewById(R.id.btaddcards);
        ac_add_address_et_reverphone = findViewById(R.id.ac_add_address_et_reverphone);
        ac_add_address_et_cardno = findViewById(R.id.ac_add_address_et_cardno);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title.setText("添加银行卡");



        // The three checks run in order: empty card number, empty phone, then phone format. The
        // first one that fails shows its toast and returns, so no request is sent and no dialog
        // appears. Values are trimmed first, so input of only spaces counts as empty.
        btaddcards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ac_add_address_et_cardno.getText().toString().trim().equals("")) {
                    showToast(getActivity(), "请输入卡号 ");
                    return;
                }

                if (ac_add_address_et_reverphone.getText().toString().trim().equals("")) {
                    showToast(getActivity(), "请输入预留手机号");
                    return;
                }

                // The phone format rule lives entirely in Utils.isMobileNO; this screen adds no
                // length or prefix check of its own.
                if (!Utils.isMobileNO(ac_add_address_et_reverphone.getText().toString().trim())) {
                    showToast(getActivity(), "请输入正确的手机号");
                    return;
                }


                // A JSONException while building the body is only printed; the user gets no
                // message for it.
                try {
                    sendSmsRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }




    /**
     * Shows the shared progress dialog and builds a body with merId from preferences and the
     * trimmed card number as bankCode. It then posts the body with the stored token to the
     * bank-code validation URL. The reply arrives later in the anonymous HttpRequest callbacks
     * below, which read the EditTexts again rather than using values captured here.
     */
    public void sendSmsRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getvalidateBankCodeUrl();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("bankCode", ac_add_address_et_cardno.getText().toString().trim());
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                // Dismissed before the reply is parsed, so the dialog closes for every reply,
                // including ones that are not handled further.
                progressDialog.dismiss();
                Map<String, Object> dataMap = parseJsonMap(result);
                // Only a present respCode equal to exactly "000" continues. A missing or different
                // code leaves the user on this screen without any message.
                if (dataMap.get("respCode") != null) {
                    if (dataMap.get("respCode").toString().equals("000")) {
                        // Each optional bank field falls back to an empty string, so the extras
                        // below are never null even when the server leaves a field out.
                        String bankid = dataMap.get("bankId") != null ? dataMap.get("bankId").toString() : "";
                        String bankName = dataMap.get("bankName") != null ? dataMap.get("bankName").toString() : "";
                        String cardType = dataMap.get("cardType") != null ? dataMap.get("cardType").toString() : "";

                        String isCode = dataMap.get("isCode") != null ? dataMap.get("isCode").toString() : "";


                        Intent intent = new Intent(getActivity(), AddcardEnsureActivity.class);
                        intent.putExtra("bankCode", ac_add_address_et_cardno.getText().toString().trim());
                        intent.putExtra("phone", ac_add_address_et_reverphone.getText().toString().trim());
                        // The same trimmed card number goes out under both the bankCode and cardno
                        // keys.
                        intent.putExtra("cardno", ac_add_address_et_cardno.getText().toString().trim());
                        intent.putExtra("bankid", bankid);
                        intent.putExtra("bankName", bankName);
                        intent.putExtra("cardType", cardType);
                        intent.putExtra("isCode", isCode);
                        // Example: started with CodeType "FKcode", only CodeType is forwarded.
                        // With any other CodeType, transAmt and content go with it. Without a
                        // CodeType key, the payment extras from money through cardPhone are copied
                        // one for one, and any that are absent arrive as null.
                        if(getIntent().getExtras().containsKey("CodeType")){
                            if(getIntent().getExtras().getString("CodeType").equals("FKcode")){
                                intent.putExtra("CodeType",getIntent().getExtras().getString("CodeType"));
                            }else{
                                intent.putExtra("CodeType",getIntent().getExtras().getString("CodeType"));
                                intent.putExtra("transAmt",getIntent().getExtras().getString("transAmt"));
                                intent.putExtra("content",getIntent().getExtras().getString("content"));
                            }
                        }else{
                            intent.putExtra("money", getIntent().getExtras().getString("money"));
                            intent.putExtra("type", getIntent().getExtras().getString("type"));
                            intent.putExtra("acctype", getIntent().getExtras().getString("acctype"));
                            intent.putExtra("Ztc", getIntent().getExtras().getString("Ztc"));
                            intent.putExtra("name", getIntent().getExtras().getString("name"));
                            intent.putExtra("PayType", getIntent().getExtras().getString("PayType"));
                            intent.putExtra("add", getIntent().getExtras().getString("add"));
                            intent.putExtra("agentType", getIntent().getExtras().getString("agentType"));
                            intent.putExtra("channelCode", getIntent().getExtras().getString("channelCode"));
                            intent.putExtra("cardPhone",getIntent().getExtras().getString("cardPhone"));
                        }

                        // These logs read the incoming extras, not the new intent, so they show
                        // the same values whichever branch above ran.
                        LogUtil.i(TAG, "onResponse: money " + getIntent().getExtras().getString("money"));
                        LogUtil.i(TAG, "onResponse: type " + getIntent().getExtras().getString("type"));
                        LogUtil.i(TAG, "onResponse: acctype " + getIntent().getExtras().getString("acctype"));
                        LogUtil.i(TAG, "onResponse: bankid " + bankid);
                        LogUtil.i(TAG, "onResponse: bankName " + bankName);
                        LogUtil.i(TAG, "onResponse: cardType " + cardType);
                        LogUtil.i(TAG, "onResponse: Ztc " + getIntent().getExtras().getString("Ztc"));
                        LogUtil.i(TAG, "onResponse: PayType " + getIntent().getExtras().getString("PayType"));
                        LogUtil.i(TAG, "onResponse: add " + getIntent().getExtras().getString("add"));

                        startActivity(intent);
                        // Finishing after startActivity removes this form from the back stack, so
                        // backing out of the confirmation screen skips it.
                        finish();

                    }
                }

            }

            @Override
            public void onErrorResponse() {
                // A transport failure only dismisses the dialog and shows the generic error_prompt
                // string; the typed values stay in place for a retry.
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }

        };

        // The request carries the login token saved in preferences; the callbacks above run only
        // after this call has been made.
        httpRequest.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

}
