/*
 * Lets the user set a nickname: the entered text is trimmed, checked to be 1 to 15 characters, and
 * sent as JSON to the server. initView wires up the buttons after initLayout has set the content
 * view. The confirm button calls sendSetNickName, which shows progressDialog and dismisses it in
 * both request callbacks. The screen closes when the server answers with respCode "000" or when
 * the request fails. Another link opens the nickname naming rules in XYKtActivity.
 */
package com.project.oula.activity.selfcenter.smrz.shiming;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.LimitInputTextWatcher;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText2;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_Nickname_Activity   extends BaseActivity {
    private ImageButton leftButton;
    private TextView tv_title;
    private TextView mText_nickname_xy;
    private Button bt_Determine;
    private CleanableEditText2 mEditText_setting_mNickname;
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_setting_nickname);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mText_nickname_xy = (TextView) findViewById(R.id.mText_nickname_xy);
        tv_title.setText("设置昵称");
        mEditText_setting_mNickname=(CleanableEditText2) findViewById(R.id.mEditText_setting_mNickname);
        mEditText_setting_mNickname.addTextChangedListener(new LimitInputTextWatcher(mEditText_setting_mNickname));
        leftButton= (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                finish();
            }});
        mText_nickname_xy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page URL goes in the "content" extra and the page title in the "text" extra.
                Intent it=new Intent(getActivity(), XYKtActivity.class);
                it.putExtra("content",
                        UrlConstants_html.getUrl_static_agreement_nick());
                it.putExtra("text", "昵称命名规范");
                startActivity(it);
            }
        });

        bt_Determine=(Button) findViewById(R.id.bt_Determine);
        bt_Determine.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Trimming makes an input of only spaces count as empty; for example, "  ab  "
                // becomes "ab" (length 2) and is accepted.
                String mNickNameStr=mEditText_setting_mNickname.getText().toString().trim();
                if (mNickNameStr.length() < 1) {
                    showToast("请输入昵称！");
                } else if (mNickNameStr.length() > 15) {
                    showToast("昵称长度过长，控制在15位以内");
                } else {
                    try {
                        sendSetNickName();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }});

    }

    /**
     * The field text is read and trimmed again here rather than passed in, so it must still hold
     * the value that was validated.
     */
    public void sendSetNickName() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getSetNickName();
        JSONObject json = new JSONObject();
        json.put("nickName", mEditText_setting_mNickname.getText().toString().trim());
        // The request is posted with the login token read from preferences.
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {

                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i("" + map.toString());
                // Any other or missing respCode keeps the screen open with the dialog dismissed
                // and no message shown.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // On a failed request the screen closes, the same as on success.
                finish();
            }

        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

}
