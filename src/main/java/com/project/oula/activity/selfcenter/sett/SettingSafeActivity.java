/*
 * Runs the security settings screen. On every resume it reads the stored role type and asks the
 * server for the face-update status. The reply sets baiduUpType, the one piece of state shared
 * between the network callback and the click handler, and styles a status label. Rows open web
 * pages for privacy, secret password and backup phone, with stored flags appended as query
 * parameters. Password changes are gated by the auth and bank checks from getUserState. Face
 * re-enrollment is blocked while the status is "0" and otherwise needs three checks plus a
 * confirmation dialog. Logout clears stored preferences, then opens the login screen.
 */
package com.project.oula.activity.selfcenter.sett;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.activity.selfcenter.sett.pwd.XiugaiPwdActivity;
import com.project.oula.activity.selfcenter.smrz.exp.FaceDetectExpActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.url.getUserState;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全设置
 */
public class SettingSafeActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton leftButton;
    private TextView tv_title;
    private RelativeLayout rel_pwd1, rel_pwd2, rel_miammi,
            rel_privacyType, rel_standby, rel_baiduUp;
    private LinearLayout lin_out;
    private TextView mText_baiduUpType;
    /**
     * Points to the private "self" preferences file. Logout uses it to blank loginPwd and set the
     * login flag to false.
     */
    private SharedPreferences sp;
    /**
     * Starts as "2" and keeps that value until a successful status response replaces it. Only "0"
     * blocks the face-update row.
     */
    private String baiduUpType = "2";
    /**
     * Refreshed on every resume and only logged here.
     */
    private String roleType;

    @Override
    public void initLayout() {
        setContentView(R.layout.setting_safe);
        sp = getSharedPreferences("self", MODE_PRIVATE);
        // Passes this activity to BaseApplication.addSmrzActivity.
        BaseApplication.getInstance().addSmrzActivity(this);
    }

    @Override
    protected void onResume() {
        // Running the query in onResume means every return to this screen, such as coming back
        // from face detection, refreshes the status label.
        super.onResume();
        roleType = PreferencesUtils.getString(getActivity(), PreferencesUtils.ROLETYPE);
        LogUtil.i(TAG, "onResume: roleType = " + roleType);
        try {
            sendQueryBaiduUpType();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        mText_baiduUpType = (TextView) findViewById(R.id.mText_baiduUpType);
        rel_pwd1 = (RelativeLayout) findViewById(R.id.rel_pwd1);
        rel_pwd2 = (RelativeLayout) findViewById(R.id.rel_pwd2);
        rel_privacyType = (RelativeLayout) findViewById(R.id.rel_privacyType);
        rel_miammi = (RelativeLayout) findViewById(R.id.rel_miammi);
        rel_standby = (RelativeLayout) findViewById(R.id.rel_standby);
        tv_title = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        rel_baiduUp = (RelativeLayout) findViewById(R.id.rel_baiduUp);
        lin_out = (LinearLayout) findViewById(R.id.lin_out);

        tv_title.setText("安全设置");
        lin_out.setOnClickListener(this);
        rel_baiduUp.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rel_pwd1.setOnClickListener(this);
        rel_pwd2.setOnClickListener(this);
        rel_privacyType.setOnClickListener(this);
        rel_miammi.setOnClickListener(this);
        rel_standby.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_privacyType://个人信息按钮设置
                Intent intent3 = new Intent(getActivity(), XYKtActivity.class);
                // Appends the stored privacy flag as a query parameter. For example, a stored "1"
                // gives the suffix "&privacyType=1" for getUrl_SettingPrivacy.
                intent3.putExtra("content", new UrlConstants_html(getActivity(), "&privacyType=" +
                        PreferencesUtils.getString(getActivity(), PreferencesUtils.PRIVACYTYPE)).getUrl_SettingPrivacy());
                startActivity(intent3);
                break;
            case R.id.rel_miammi://隐私密码
                Intent intent4 = new Intent(getActivity(), XYKtActivity.class);
                // Works the same way with the stored secret flag under "&secretType=".
                intent4.putExtra("content", new UrlConstants_html(getActivity(), "&secretType=" +
                        PreferencesUtils.getString(getActivity(), PreferencesUtils.SECRETTYPE)).getUrl_SettingSecret());
                startActivity(intent4);
                break;
            case R.id.rel_standby://设置备用手机号
                Intent intent6 = new Intent(getActivity(), XYKtActivity.class);
                intent6.putExtra("content", new UrlConstants_html(getActivity()).getUrl_standby());
                startActivity(intent6);
                break;
            case R.id.rel_baiduUp://更新百度人脸
                // Status "0" means manual review is still pending. The early return skips every
                // check below.
                if (baiduUpType.equals("0")) {
                    showToast("人工审核中");
                    return;
                }
                // The checks run in order: auth, then bank, then live test. Each runs only if the
                // previous one returned true, and the dialog opens only when all three pass.
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    if (getUserState.getInstance(getActivity()).UserBankState()) {
                        if (getUserState.getInstance(getActivity()).UserLiveTestState()) {
                            showExpDialog();
                        }
                    }
                }
                break;
            case R.id.leftButton:
                finish();
                break;
            case R.id.lin_out://点击退出
                showLoginOutDialog();
                break;
            case R.id.rel_pwd2://修改支付密码
                // This needs the auth and bank checks to pass, but not the live test that face
                // update requires.
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    if (getUserState.getInstance(getActivity()).UserBankState()) {
                        startActivity(new Intent(this, ModifyPayPwdStep1Activity.class));
                    }
                }
                break;
            case R.id.rel_pwd1://修改登录密码
                startActivity(new Intent(this, XiugaiPwdActivity.class));
                break;
            default:
                break;
        }
    }

    public void showLoginOutDialog() {
        // Because the dialog is non-cancelable, back and outside taps do nothing, so only the two
        // buttons can close it.
        final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.new_prompt_dialog, null);
        dialogs.setCancelable(false);
        TextView title = (TextView) view.findViewById(R.id.txt_title);
        View mView = view.findViewById(R.id.mView);
        title.setText("确定退出当前账户?");
        mView.setVisibility(View.VISIBLE);
        // The view named bt_bind serves as the cancel button and only closes the dialog.
        TextView titlecannel = (TextView) view.findViewById(R.id.bt_bind);
        titlecannel.setText("取消");
        titlecannel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });

        TextView title_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        title_nobind.setVisibility(View.VISIBLE);
        title_nobind.setText("退出");
        title_nobind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                // The order is: exitAll, clear all PreferencesUtils data, reset the two "self"
                // keys, then start LoginActivity.
                BaseApplication.getInstance().exitAll();
                PreferencesUtils.clear(SettingSafeActivity.this.getActivity());
                // Each edit commits separately and synchronously, so both values are written
                // before the login screen starts.
                sp.edit().putString("loginPwd", "").commit();
                sp.edit().putBoolean("login", false).commit();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        dialogs.setContentView(view);
        dialogs.show();
    }

    /**
     * 更新百度人脸提示
     */
    public void sendQueryBaiduUpType() throws JSONException {
        // Shown on each resume. Both callbacks dismiss it, the error path silently.
        progressDialog.show();
        String url = UrlConstants.getQueryBaiduUpType();
        JSONObject object = new JSONObject();
        // This request is built with the application context, while the token below is read
        // through the activity.
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i("onResponse: " + map.toString());
                // A missing respCode, or any code other than "000", leaves both the label and
                // baiduUpType unchanged.
                if (map.get("respCode") != null) {
                    String respCode = map.get("respCode").toString();
                    if (respCode.equals("000")) {
                        String upTime = "";
                        // A missing baiduUpType falls back to "2". A missing upTime gives an empty
                        // label text.
                        baiduUpType = map.containsKey("baiduUpType") ?
                                map.get("baiduUpType").toString() : "2";
                        upTime = map.containsKey("upTime") ?
                                "更新时间：" + map.get("upTime").toString() : "";
                        // For example, "0" shows black "人工审核中", "2" hides the label, and "1" with
                        // upTime "X" shows "更新时间：X" in orange.
                        if (baiduUpType.equals("0")) {
                            mText_baiduUpType.setText("人工审核中");
                            mText_baiduUpType.setTextColor(getResources().getColor(R.color.black));
                        } else if (baiduUpType.equals("2")) {
                            mText_baiduUpType.setVisibility(View.GONE);
                        } else {
                            mText_baiduUpType.setText(upTime);
                            mText_baiduUpType.setTextColor(getResources().getColor(R.color.color_ff931f));
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
            }
        };
        httpRequest.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    public void showExpDialog() {
        final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        // Non-cancelable, so only the two buttons dismiss it.
        dialogs.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_dailog_02_new, null);
        Button bt_determine = (Button) view
                .findViewById(R.id.dailog_new_determine);
        Button bt_cancel = (Button) view.findViewById(R.id.dailog_new_cancel);
        TextView tv_title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView tv_content = (TextView) view
                .findViewById(R.id.dailog_new_message);
        View splitline = view.findViewById(R.id.dailog_new_splitline);
        tv_content.setText("该功能为录入新的人脸、替换旧的人脸，让用户验证更为方便快捷");
        tv_title.setText("声明");
        // The view named dailog_new_determine is labelled "取消" and only dismisses the dialog.
        // dailog_new_cancel, labelled "确定", starts face detection.
        bt_determine.setText("取消");
        bt_determine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        bt_cancel.setVisibility(View.VISIBLE);
        splitline.setVisibility(View.VISIBLE);
        bt_cancel.setText("确定");
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent5 = new Intent(getActivity(), FaceDetectExpActivity.class);
                // Passes the fixed "300" to FaceDetectExpActivity under the "CodeType" extra.
                intent5.putExtra("CodeType", "300");
                startActivity(intent5);
                // Starts face detection first, then closes the dialog, so the dialog is gone when
                // the user returns to this screen.
                dialogs.dismiss();
            }
        });
        dialogs.setContentView(view);
        dialogs.show();
    }
}
