/*
 * Lets the user attach a short remark to one order and submits it to the add-remark endpoint.
 * initLayout reads the order id from the launching intent, initView wires the back and confirm
 * buttons, and confirm validates the trimmed text before sendAddOrderRemark posts it with the
 * stored token. Any response carrying respCode, and any network error, shows a toast and closes
 * the screen.
 */
package com.project.oula.activity.home.jyjl;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.LimitInputTextWatcher;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
  * 设置备注
  */
public class Setting_Remarks_Activity extends BaseActivity {

    private TextView tv_title;

    private Button bt_Determine;//确定按钮

    private ImageButton leftButton;//返回键

    private CleanableEditText mEditText_setting_remarks;//内容

    private String orderId;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_setting_remarks);
        // getExtras() is used directly, so the caller has to start this screen with extras holding
        // an "orderId" entry.
        orderId = getIntent().getExtras().getString("orderId");
        LogUtil.i("orderId= " + orderId);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mEditText_setting_remarks = (CleanableEditText) findViewById(R.id.mEditText_setting_remarks);
        mEditText_setting_remarks.addTextChangedListener(new LimitInputTextWatcher(mEditText_setting_remarks));

        tv_title.setText("添加备注");

        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_Determine = (Button) findViewById(R.id.bt_Determine);
        bt_Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks use the trimmed text, so a remark of only spaces counts as empty,
                // and "  abcd  " counts as 4 characters.
                if (mEditText_setting_remarks.getText().toString().trim().length() == 0) {
                    showToast("请输入备注信息");
                    return;
                }
                // More than 10 characters after trimming is rejected before any request is sent;
                // exactly 10 passes.
                if (mEditText_setting_remarks.getText().toString().trim().length() > 10) {
                    showToast("备注信息不超过10个字符");
                    return;
                }
                try {
                    sendAddOrderRemark();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, and the key event is still handed to the superclass
        // afterwards.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 添加备注
     * @throws JSONException
     */
    public void sendAddOrderRemark() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getAddOrderRemark();
        JSONObject mJSONObject = new JSONObject();
        mJSONObject.put("orderId", orderId);
        // Sends the trimmed text, the same string the length checks measured.
        mJSONObject.put("remark",  mEditText_setting_remarks.getText().toString().trim());

        HttpRequest sendBusiRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                LogUtil.i(BaseActivity.TAG, "result: " + response);
                progressDialog.dismiss();
                Map<String, Object> map = this.parseJsonMap(response);
                // Without respCode the dialog is dismissed but no toast appears and the screen
                // stays open; otherwise respDesc is preferred over the fixed success or failure
                // message, and the screen closes in both cases.
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        //成功
                        if (map.get("respDesc") != null) {
                            Utils.showToast(getActivity(), map.get("respDesc").toString());
                        } else {
                            Utils.showToast(getActivity(), "提交成功！");
                        }
                    } else {
                        //失败
                        if (map.get("respDesc") != null) {
                            Utils.showToast(getActivity(), map.get("respDesc").toString());
                        } else {
                            Utils.showToast(getActivity(), "提交失败！");
                        }

                    }
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                // A network error also closes the screen after the toast, so the typed remark is
                // not kept.
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
                finish();
            }
        };
        sendBusiRequest.postToken(url, mJSONObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
