/*
 * Runs the About screen. It sets a title from the app name, shows the installed version name, and
 * routes row taps to the agreement and privacy web pages, customer service, the feedback page, or
 * a version check. The version check posts an empty JSON body with the stored token. A response
 * with respCode "000" and isUpdate "Y" opens CheckVersionUpdateActivity with the update text and
 * download link. Any other isUpdate value shows an up-to-date toast. The shared progressDialog is
 * shown before the request and dismissed in both the success and error callbacks.
 */
package com.project.oula.activity.selfcenter.sett;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.next.CustomerActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于页面
 */
public class AppMessActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageButton leftButton;
    private TextView tv_title;
    private String versionName;
    private LinearLayout lin_lxkf, lin_update, lin_yjfk;
    /**
     * Two protocol links open web pages, and the third view displays the version name string.
     */
    private TextView mText_appness_Protocol, mText_appness_Protocol2,
            mText_appness_versionId;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_appmess);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        lin_yjfk = (LinearLayout) findViewById(R.id.lin_yjfk);
        lin_lxkf = (LinearLayout) findViewById(R.id.lin_lxkf);
        lin_update = (LinearLayout) findViewById(R.id.lin_update);
        mText_appness_Protocol = (TextView) findViewById(R.id.mText_appness_Protocol);
        mText_appness_Protocol2 = (TextView) findViewById(R.id.mText_appness_Protocol2);
        mText_appness_versionId = (TextView) findViewById(R.id.mText_appness_versionId);
        // The title is "关于" plus the app_name string resource, so renaming the app in resources
        // changes this title too.
        tv_title.setText("关于" + getResources().getString(R.string.app_name));
        leftButton.setOnClickListener(this);
        lin_lxkf.setOnClickListener(this);
        lin_yjfk.setOnClickListener(this);
        lin_update.setOnClickListener(this);
        mText_appness_Protocol.setOnClickListener(this);
        mText_appness_Protocol2.setOnClickListener(this);
        // This is a fallback. If the package lookup below throws NameNotFoundException, this value
        // from Utils stays in versionName and is what gets displayed.
        versionName = Utils.getVersionName(getActivity());
        String pkName = getActivity().getPackageName();
        try {
            // Flags 0 request only basic PackageInfo, which is enough to read versionName.
            versionName = getActivity()
                    .getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mText_appness_versionId.setText(versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mText_appness_Protocol://服务协议
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                // XYKtActivity reads the page URL from the "content" extra and its caption from
                // "text". The feedback case below sets only "content".
                intent.putExtra("content", UrlConstants_html.getUrl_static_agreement());
                intent.putExtra("text", "服务协议");
                startActivity(intent);
                break;
            case R.id.mText_appness_Protocol2://隐私政策
                Intent intent1 = new Intent(getActivity(), XYKtActivity.class);
                intent1.putExtra("content", UrlConstants_html.getUrl_static_privacy());
                intent1.putExtra("text", "隐私政策");
                startActivity(intent1);
                break;
            case R.id.lin_lxkf://联系客服
                startActivity(new Intent(getActivity(), CustomerActivity.class));
                break;
            case R.id.lin_yjfk://意见反馈
                Intent intent2 = new Intent(getActivity(), XYKtActivity.class);
                // Unlike the static agreement and privacy getters, the feedback URL comes from an
                // instance built with this activity.
                intent2.putExtra("content", new UrlConstants_html(getActivity()).getUrl_suggest());
                startActivity(intent2);
                break;
            case R.id.lin_update://升级
                try {
                    // A JSONException is only printed, so a failed check gives the user no
                    // message.
                    sendAppVersionRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.leftButton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the installed versionName for the context's own package, or null when the lookup
     * throws. Only the name is returned.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void sendAppVersionRequest() throws JSONException {
        // Shown before the request starts. Each callback below dismisses it, so one must always
        // run to clear the dialog.
        progressDialog.show();
        String url = UrlConstants.appVersion();

        // The body stays empty. The only caller data sent is the token passed to postToken.
        JSONObject jsonObject = new JSONObject();

        HttpRequest mHttp = new HttpRequest(getActivity()) {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                // Both a present respCode and the exact string "000" are required. For example,
                // {"respCode":"001"} only dismisses the dialog and shows nothing else.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    // When isUpdate is absent, neither the update screen nor a toast appears.
                    if (map.get("isUpdate") != null) {
                        String isUpdate = map.get("isUpdate").toString();
                        String content = map.get("updateContent").toString();
                        String url = map.get("appUrl").toString();
                        // Only an exact "Y" opens the update screen. For example, "N" or "y" shows
                        // "已经是最新版本".
                        if (isUpdate.equals("Y")) {
                            Intent intent = new Intent(getActivity(), CheckVersionUpdateActivity.class);
                            intent.putExtra("content", content);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            showToast(getActivity(), "已经是最新版本");
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), "服务器异常");
            }

        };
        // The token is read from preferences at send time, so it reflects the current login.
        mHttp.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
