/*
 * First step of sign-up: it collects a phone number and a referral code, checks their format and
 * that the agreement box is ticked, then posts a request asking whether the number is already
 * registered. If the reply says it is not, it opens RegisterStep2Activity with the phone and code
 * and closes itself. Two click counters, count and count2, hold the agreement and code-row toggle
 * states through their parity. initView must find every view before initTitle attaches listeners
 * to them.
 */
package com.project.oula.activity.login.register;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep1Activity extends BaseActivity {

    private ImageView iv_check;

    private ImageButton leftButton;
    private TextView tv_title;//title
    private TextView tv_xieyi;//服务协议
    private ImageView iv_yzm;//注册码输入框开关
    private EditText et_reg_username;//用户名
    private EditText et_reg_invitecode;//邀请码
    private Button bt_step2_next;//下一步
    private LinearLayout line_zcm;//注册码可输入框

    private View mView_line_zcm;//zcm线
    private ImageView mImg_yd_zd;

    /**
     * Agreement state as click parity: odd means ticked. It starts at 0, so the box must be tapped
     * once before Next will pass.
     */
    private int count = 0;
    /**
     * Parity toggle for the code row: odd hides the row and its divider, even shows them, so the
     * first tap hides.
     */
    private int count2 = 0;

    @Override
    public void initLayout() {
        // Registers this activity with the application instance before the layout is inflated.
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.reg_step1);
    }

    @Override
    public void initView() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        iv_check=(ImageView)findViewById(R.id.iv_check);
        iv_yzm = (ImageView) findViewById(R.id.iv_yzm);
        mImg_yd_zd = (ImageView) findViewById(R.id.mImg_yd_zd);
        line_zcm = (LinearLayout) findViewById(R.id.line_zcm);
        mView_line_zcm = (View) findViewById(R.id.mView_line_zcm);
        bt_step2_next = (Button) findViewById(R.id.bt_step2_next);
        et_reg_username = (EditText) findViewById(R.id.et_reg_username);
        et_reg_invitecode = (EditText) findViewById(R.id.et_reg_invitecode);

        // Must run after the findViewById calls above, because every listener it sets uses these
        // fields.
        initTitle();


    }

    /**
     * 标题及点击事件
     */
    private void initTitle() {
        tv_title.setText("注册新号码");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", UrlConstants_html.getUrl_static_agreement());
                intent.putExtra("text", "服务协议");
                startActivity(intent);
            }
        });

        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap makes count 1 (odd), so the box shows checked; the second makes it 2,
                // so it shows unchecked again.
                count++;
                if (count % 2 == 1 ){
                    iv_check.setImageResource(R.drawable.icon_checkbox_checked);
                }else {
                    iv_check.setImageResource(R.drawable.icon_checkbox);
                }
            }
        });

        iv_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count2++;
                if (count2 % 2 == 1){
                    iv_yzm.setImageResource(R.drawable.icon_check);
                    line_zcm.setVisibility(View.GONE);
                    mView_line_zcm.setVisibility(View.GONE);
                }else {
                    iv_yzm.setImageResource(R.drawable.icon_checked);
                    line_zcm.setVisibility(View.VISIBLE);
                    mView_line_zcm.setVisibility(View.VISIBLE);
                }
            }
        });

        bt_step2_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_reg_username.getText().toString().trim().equals("")) {
                    showToast(RegisterStep1Activity.this, "请输入手机号");
                    return;
                }

                // Only the trimmed length is checked here, so any 11 characters pass, with no
                // digit test.
                if (et_reg_username.getText().toString().trim().length() != 11) {
                    showToast(RegisterStep1Activity.this, "请输入正确的手机号");
                    return;
                }

                // This value is not trimmed, so surrounding spaces count toward the length checks
                // below.
                String inviteCode = et_reg_invitecode.getText().toString();
                if (inviteCode.equals("")) {
                    showToast(RegisterStep1Activity.this, "请输入推荐码");
                    return;
                }

                // A code passes if it is exactly 6 characters, or 11 characters that
                // Utils.isMobileNO accepts. For example, "12345" is neither 6 nor 11 long and is
                // rejected.
                if (inviteCode.length() != 6) {
                    if (inviteCode.length() != 11) {
                        showToast(RegisterStep1Activity.this, "注册码格式不正确");
                        return;
                    }

                    if (!Utils.isMobileNO(inviteCode)) {
                        showToast(RegisterStep1Activity.this, "注册码格式不正确");
                        return;
                    }
                }
                //服务协议
                if (count % 2 == 0) {
                    showToast(RegisterStep1Activity.this, "请同意服务协议");
                    return;
                }
                // A JSONException while building the request is only printed, and no message is
                // shown.
                try {
                    sendAgentIdRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 按屏幕宽度设置视图的宽高
     * @param view
     * @param height
     * @param width
     */
    public void setP(View view, int height, int width) {
        // The cast requires the view's parent to be a LinearLayout; any other layout params throw
        // ClassCastException.
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) view
                .getLayoutParams();
        params.width = Utils.getScreenWidth(getActivity());
        // Both branches use int division before multiplying, so the ratio is truncated. With width
        // 1080 and a 720-pixel screen, 1080/720 = 1 and height stays as given. A width of 0
        // reaches the else branch and divides by zero.
        if (width - Utils.getScreenWidth(getActivity()) > 0) {
            params.height = width / Utils.getScreenWidth(getActivity()) * height;
        } else {
            params.height = Utils.getScreenWidth(getActivity()) / width * height;
        }
        view.setLayoutParams(params);
    }

    /**
     * 是否可以注册
     * @throws JSONException
     */
    public void sendAgentIdRequest() throws JSONException {
        // The dialog opens before the request is sent, and each callback below closes it.
        progressDialog.show();
        String agentId = PreferencesUtils.getString(this, PreferencesUtils.AGENTID);
        String url = UrlConstants.mobileExistVerify();

        final JSONObject params = new JSONObject();
        params.put("agentId", agentId);
        params.put("loginName", et_reg_username.getText().toString().trim());
        // The check value is the MD5 of agentId, then the trimmed phone, then a fixed suffix in
        // that order. Changing the order or trimming changes the digest.
        params.put("chkValue", MD5Util.md5(agentId + et_reg_username.getText().toString().trim() + "flypaysjyz"));

        (new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                // The reply is parsed into a map. A missing respCode, or any code other than
                // "000", ends here silently with only the dialog closed.
                Map jsonMap = parseJsonMap(result);
                if (jsonMap.get("respCode") != null) {
                    if (jsonMap.get("respCode").toString().equals("000")) {
                        // "Y" means the number is taken. Any other value counts as free and moves
                        // on to step 2.
                        if (jsonMap.get("isExist").toString().equals("Y")) {
                            showToast(RegisterStep1Activity.this, "手机号已注册");
                        } else {
                            Intent intent = new Intent(RegisterStep1Activity.this, RegisterStep2Activity.class);
                            intent.putExtra("phone", et_reg_username.getText().toString());
                            if (et_reg_invitecode.getText().toString().equals("")) {
                                intent.putExtra("inviteCode", "");
                            } else {
                                intent.putExtra("inviteCode", et_reg_invitecode.getText().toString());
                            }
                            RegisterStep1Activity.this.startActivity(intent);
                            // Finishing here means pressing back from step 2 does not return to
                            // this screen.
                            RegisterStep1Activity.this.finish();
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // On a failed request the dialog is closed and the app's generic error string is
                // shown.
                progressDialog.dismiss();
                showToast(RegisterStep1Activity.this, RegisterStep1Activity.this.getResources().getString(R.string.error_prompt));
            }
        }).post(url, params);
    }


}
