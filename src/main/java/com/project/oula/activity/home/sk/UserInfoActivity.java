/*
 * Verifies a payee's identity before a collection goes ahead. The user types the payee's name and
 * the last four characters of their login account, and these are posted to the server with the
 * code content from the intent. On success the flow either opens the bank online-code screen or,
 * when the incoming "shouxinyi" extra is "1", asks for a pre-order and launches the wallet SDK
 * payment, sometimes after a fee confirmation dialog. Backing out, declining the fee or a
 * non-PROCESS wallet result all post a cancel-collection request, which closes the activity and
 * calls exitYlPay. The sxy flag, set once the wallet is evoked, blocks a second launch.
 */
package com.project.oula.activity.home.sk;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款人身份安全验证
 */
public class UserInfoActivity extends BaseActivity {
    private TextView tv_title;
    private ImageButton leftButton;
    private CleanableEditText mEditText_userinfo_realName;
    private CleanableEditText mEditText_userinfo_mobile;
    private Button bt_Determine;

    /**
     * Code information from the intent; sent as "codeInformation" in the verify and cancel
     * requests and as "content" in the pre-order request.
     */
    private String content = "";
    private String commodityInfo = "";
    /**
     * realName and iconPath are not assigned anywhere in this class, so the next screen receives
     * them as empty strings.
     */
    private String realName = "";
    private String transAmt = "";
    private String iconPath = "";
    private String MinTran = "";
    /**
     * These defaults are replaced in initLayout by whatever the intent extras hold.
     */
    private String feeType = "0";
    private String shouxinyi = "0";
    /**
     * Filled from the pre-order response and shown in the fee dialog as the amount the payer must
     * pay.
     */
    private String actuallyMoney = "";


    /**
     * One shared SDK instance from the companion getInstance; it is initialised in startSXY and
     * released in onDestroy.
     */
    private WalletPay walletPay = WalletPay.Companion.getInstance();
    /**
     * Becomes true right after the wallet is evoked and is never reset here, so both the confirm
     * button and startSXY then only show a "launching" toast.
     */
    private boolean sxy = false;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_user_info);
        // Requires the activity to be started with an extras bundle, because every read goes
        // through getExtras() with no check.
        transAmt = getIntent().getExtras().getString("transAmt");
        content = getIntent().getExtras().getString("content");
        commodityInfo = getIntent().getExtras().getString("commodityInfo");
        MinTran = getIntent().getExtras().getString("MinTran");
        shouxinyi = getIntent().getExtras().getString("shouxinyi");
        feeType = getIntent().getExtras().getString("feeType");
        LogUtil.i(TAG, "initLayout:   transAmt:" + transAmt + "   content:" + content + "   commodityInfo:" + commodityInfo + "   MinTran:" + MinTran + "   feeType:" + feeType+"   shouxinyi:"+shouxinyi);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mEditText_userinfo_realName = (CleanableEditText) findViewById(R.id.mEditText_userinfo_realName);
        mEditText_userinfo_mobile = (CleanableEditText) findViewById(R.id.mEditText_userinfo_mobile);
        tv_title.setText("安全验证");

        // 点击返回按钮
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        // The title-bar back button cancels the collection on the server instead of just
        // finishing, so the server learns that the user gave up.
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

        // 提交收款人信息校验
        bt_Determine = (Button) findViewById(R.id.bt_Determine);
        bt_Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: the name must be non-empty, then the trimmed account suffix
                // must be exactly 4 characters. For example, " 1234 " passes as "1234", while
                // "123" and "12345" both show the second prompt.
                if ((mEditText_userinfo_realName.getText().toString().trim()).equals("")) {
                    showToast("请输入收款人的姓");
                } else if ((mEditText_userinfo_mobile.getText().toString().trim()).equals("") || (mEditText_userinfo_mobile.getText().toString().trim()).length() != 4) {
                    showToast("请输入收款人的登陆账号后4位");
                } else {
                    // Once a wallet payment has been launched, pressing confirm does not send a
                    // second verification.
                    if (sxy) {
                        Utils.showToast(getActivity(), "支付调起中");
                    } else {
                        try {
                            sendCheckReceiveUserInfo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the screen closes only through the cancel
        // request's callbacks.
        if ((KeyEvent.KEYCODE_BACK == keyCode)) {
            try {
                sendCancelCollection();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 放弃收款
    public void sendCancelCollection() throws JSONException {
        // The progress dialog is dismissed in both the success and the error callback.
        progressDialog.show();
        String url = UrlConstants.getCancelCollection();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("codeInformation", content);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i("" + map.toString());

                // Any respCode closes the flow, whatever its value; a response with no respCode
                // leaves the screen open. A network error closes it as well.
                if (map.get("respCode") != null) {
                    finish();
                    BaseApplication.getInstance().exitYlPay();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    // 收款人身份验证
    public void sendCheckReceiveUserInfo() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getCheckReceiveUserInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("codeInformation", content);
        // The trimmed name goes in as "Username" and the 4-character account suffix as "Mobile",
        // together with MinTran from the intent.
        jsonObject.put("Username", mEditText_userinfo_realName.getText().toString().trim());
        jsonObject.put("Mobile", mEditText_userinfo_mobile.getText().toString().trim());
        jsonObject.put("MinTran", MinTran);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i("" + map.toString());
                // respDesc is shown whenever it is non-empty, on success as well as failure.
                if (map.containsKey("respDesc") && map.get("respDesc").toString().length() > 0) {
                    showToast(getActivity(), map.get("respDesc").toString());
                }
                // Only "000" counts as success; any other code leaves the user on this screen to
                // correct the input and retry.
                if (map.containsKey("respCode") && map.get("respCode").equals("000")) {
                    if (shouxinyi.equals("1")) {
                        try {
                            sendSXYOrder();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // This path forwards MinTran and feeType as well, which the pre-order
                        // fallback below does not.
                        Intent getIntent = new Intent(getActivity(), YlOnlineCodeActivityBank.class);
                        getIntent.putExtra("content", content);
                        getIntent.putExtra("commodityInfo", commodityInfo);
                        getIntent.putExtra("realName", realName);
                        getIntent.putExtra("transAmt", transAmt);
                        getIntent.putExtra("iconPath", iconPath);
                        getIntent.putExtra("MinTran", MinTran);
                        getIntent.putExtra("feeType", feeType);
                        startActivity(getIntent);
                        finish();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), "请求失败，请稍后重试！");
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the wallet SDK instance when the activity is destroyed.
        walletPay.destroy();
    }

    // 首信易预下单
    public void sendSXYOrder() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getSXYpreOrder();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("content", content);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                // 响应中含支付凭证，只记录结果码
                LogUtil.i("onResponse: respCode=" + map.get("respCode"));
                // On success the response is read for five string fields that the wallet SDK needs
                // to launch the payment.
                if (map.containsKey("respCode") && map.get("respCode").equals("000")) {
                    String paymentToken = map.get("paymentToken").toString();
                    String walletId = map.get("walletId").toString();
                    String userId = map.get("userId").toString();
                    String code = map.get("code").toString();
                    String orderNumber = map.get("orderNumber").toString();
                    // If the response has an actuallyMoney field, the fee dialog is shown first
                    // and the launch waits for the user to confirm; otherwise the wallet is
                    // launched at once.
                    if (map.containsKey("actuallyMoney")){
                        actuallyMoney = map.containsKey("actuallyMoney") ? map.get("actuallyMoney").toString() : "1";
                        showFee_Dialog(userId, walletId, paymentToken, code, orderNumber);
                    }else {
                        //首信易拉起支付
                        startSXY(userId, walletId, paymentToken, code, orderNumber);
                    }


                } else {
                    // A pre-order that does not return "000" falls back to the bank online-code
                    // screen, without the MinTran and feeType extras.
                    Intent getIntent = new Intent(getActivity(), YlOnlineCodeActivityBank.class);
                    getIntent.putExtra("content", content);
                    getIntent.putExtra("commodityInfo", commodityInfo);
                    getIntent.putExtra("realName", realName);
                    getIntent.putExtra("transAmt", transAmt);
                    getIntent.putExtra("iconPath", iconPath);
                    startActivity(getIntent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast("请求失败，请稍后重试！");
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //首信易拉起支付
    private void startSXY(String userId, String walletId, String paymentToken, String code, String orderNumber) {
        // Guard against launching twice, for example when the fee dialog's confirm is tapped after
        // a launch has already begun.
        if (sxy) {
            Utils.showToast(getActivity(), "支付调起中");
        } else {
            progressDialog.show();
            // The SDK is initialised and its callback is registered before evoke, so the result of
            // this launch reaches the callback.
            walletPay.init(getActivity());
            walletPay.setWalletPayCallback(new WalletPay.WalletPayCallback() {
                @Override
                public void callback(String s, String s1, String s2) {
                    // The three callback values are logged as source, status and error message.
                    LogUtil.i("首信易：callback: source=" + s);
                    LogUtil.i("首信易：callback: status=" + s1);
                    LogUtil.i("首信易：callback: errorMessage=" + s2);
                    // A "PROCESS" status opens the web screen on the order query URL with the
                    // order number appended. For example, orderNumber "A1" gives the query URL
                    // followed by "?orderNumber=A1".
                    if (s1 != null && s1.equals("PROCESS")) {
                        Intent intent = new Intent(getActivity(), XYKtActivity.class);
                        intent.putExtra("content", UrlConstants.getSXYOrder() + "?orderNumber=" + orderNumber);// OrderNumber
                        intent.putExtra("text", "支付结果查询");
                        startActivity(intent);
                        finish();
                    } else {
                        // The error message is split on "|" and the part after the first bar is
                        // shown. For example, "X|Y" gives the failure toast followed by "Y".
                        // Messages of one character or fewer show no toast.
                        if (s2 != null && s2.length() > 1) {
                            String[] split = s2.split("\\|");
                            try {
                                if (split.length > 0) {
                                    showToast("支付失败：" + split[1]);
                                } else {
                                    showToast("支付失败");
                                }
                            } catch (Exception e) {
                                showToast("支付失败");
                            }
                        }
                        // Any status other than PROCESS, including null, cancels the collection,
                        // which then closes the screen.
                        try {
                            sendCancelCollection();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            walletPay.evoke(userId, walletId, paymentToken, code);
            walletPay.setDebug(false);
            // The flag is set only after evoke has been called, which marks the payment as
            // launched.
            sxy = true;
        }
    }

    //首信易拉起支付，支付手续费提醒
    public void showFee_Dialog(final String userId, final String walletId, final String paymentToken, final String code, final String orderNumber) {
        // The dialog shows actuallyMoney as the amount to pay and transAmt as the amount the payee
        // is expected to receive, so the difference is the fee the payer bears.
        final Dialog dialog_prompt = new Dialog(getActivity(), R.style.flashbuyDialog);
        View inflate = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView txt_title = (TextView) inflate.findViewById(R.id.txt_title);
        TextView txt_title2 = (TextView) inflate.findViewById(R.id.txt_title2);
        txt_title2.setVisibility(View.VISIBLE);
        TextView bt_bind = (TextView) inflate.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) inflate.findViewById(R.id.bt_nobind);
        txt_title.setText("本次交易手续费将由您承担。");
        txt_title2.setText("需要支付金额：" + actuallyMoney + "元\n预计收款方到账金额：" + transAmt + "元");
        bt_nobind.setText("放弃交易");
        bt_bind.setText("确定");

        // "Confirm" dismisses the dialog and launches the wallet with the pre-order values
        // captured in the final parameters.
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_prompt.dismiss();
                //首信易拉起支付
                startSXY(userId, walletId, paymentToken, code, orderNumber);
            }
        });
        // "Give up" dismisses the dialog and cancels the collection, which closes the screen.
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_prompt.dismiss();
                //首信易放弃支付
                try {
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog_prompt.setContentView(inflate);
        dialog_prompt.show();
    }


}
