/*
 * Asks the payer to confirm the payee by entering the payee's surname and the last four characters
 * of the payee's login account, then posts them with the QR code content and MinTran for checking.
 * initLayout reads the intent extras "transAmt", "content", "MinTran" and "commodityInfo", and
 * they are forwarded on success, when respCode "000" opens YlOnlineCodeActivityBank and this
 * screen closes. The title-bar button and the back key both post a cancel request instead of
 * leaving directly. The application's exitYlPay step runs after a reply that carries respCode, or
 * after a failed request. Both requests carry the stored login token.
 */
package com.project.oula.activity.home.fk;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    private TextView tv_title;
    private ImageButton leftButton;

    private CleanableEditText mEditText_userinfo_realName;
    private CleanableEditText mEditText_userinfo_mobile;
    private Button bt_Determine;


    private String realName = "";//持卡人姓名
    private String transAmt = "";//交易金额
    private String content = "";//二维码内容
    private String iconPath = "";//  商户头像
    private String MinTran = "";    //订单号
    private String commodityInfo = "";    //商户信息

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_user_info);
        transAmt = getIntent().getExtras().getString("transAmt");
        content = getIntent().getExtras().getString("content");
        MinTran = getIntent().getExtras().getString("MinTran");
        commodityInfo = getIntent().getExtras().getString("commodityInfo");

        LogUtil.i(TAG, "initLayout:   transAmt:" + transAmt + "   content:" + content + "   MinTran:" + MinTran + "   commodityInfo:" + commodityInfo);
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        mEditText_userinfo_realName = findViewById(R.id.mEditText_userinfo_realName);
        mEditText_userinfo_mobile = findViewById(R.id.mEditText_userinfo_mobile);

        tv_title.setText("安全验证");
        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        bt_Determine = findViewById(R.id.bt_Determine);
        bt_Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty surname is reported first. The account field must
                // then be exactly four characters after trimming, so "123" or "12345" is rejected
                // and "1234" passes. Only then is the check request sent.
                if (mEditText_userinfo_realName.getText().toString().trim().equals("")) {
                    showToast("请输入收款人的姓");
                } else if (mEditText_userinfo_mobile.getText().toString().trim().equals("") || mEditText_userinfo_mobile.getText().toString().trim().length() != 4) {
                    showToast("请输入收款人的登陆账号后4位");
                } else {
                    try {
                        sendCheckReceiveUserInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the screen stays until the cancel request
        // answers and closes it.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                sendCancelCollection();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void sendCancelCollection() throws JSONException {
        // progressDialog comes from BaseActivity and is dismissed in both callbacks below.
        progressDialog.show();
        String urls = UrlConstants.getCancelCollection();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("codeInformation", content);
        jsonObject.put("MinTran", MinTran);

        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map map = parseJsonMap(response);
                LogUtil.i(map.toString() + "");
                // Any reply with a respCode value closes the screen, whatever that value is. A
                // reply without one dismisses the dialog and leaves the screen open.
                if (map.get("respCode") != null) {
                    finish();
                    BaseApplication.getInstance().exitYlPay();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // A failed cancel request closes the flow the same way a successful one does.
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        };
        // The token saved under PreferencesUtils.TOKEN is sent with the request.
        httpRequest.postToken(urls, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //校验收款人信息
    public void sendCheckReceiveUserInfo() throws JSONException {
        progressDialog.show();
        String urls = UrlConstants.getCheckReceiveUserInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("codeInformation", content);
        jsonObject.put("MinTran", MinTran);
        jsonObject.put("Username", mEditText_userinfo_realName.getText().toString().trim());
        jsonObject.put("Mobile", mEditText_userinfo_mobile.getText().toString().trim());

        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map map = parseJsonMap(response);
                LogUtil.i(map.toString() + "");
                // respDesc is shown to the user whenever it is non-empty, on success and failure
                // alike.
                if (map.containsKey("respDesc") && map.get("respDesc").toString().length() > 0) {
                    showToast(getActivity(), map.get("respDesc").toString());
                }
                // Only respCode "000" moves on; any other code leaves the user on this screen to
                // correct the entries.
                if (map.containsKey("respCode") && map.get("respCode").equals("000")) {
                    // The next screen receives the order details read in initLayout, plus realName
                    // and iconPath as currently held in their fields.
                    Intent intent = new Intent(getActivity(), YlOnlineCodeActivityBank.class);
                    intent.putExtra("content", content);
                    intent.putExtra("MinTran", MinTran);
                    intent.putExtra("commodityInfo", commodityInfo);
                    intent.putExtra("realName", realName);
                    intent.putExtra("transAmt", transAmt);
                    intent.putExtra("iconPath", iconPath);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // A failed request keeps the screen open and shows a retry message.
                showToast(getActivity(), "请求失败，请稍后重试！");
            }
        };
        httpRequest.postToken(urls, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
