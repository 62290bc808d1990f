/*
 * Login step where the user picks one of two roles before the saved credentials are sent to the
 * server. The credentials arrive as intent extras in initLayout. Each of the two buttons wired in
 * initView writes a role value to preferences and calls sendLoginRequest. A response with code
 * "000" saves session fields, joins the news items into "@"-separated strings and fetches user
 * info. That fetch's callback runs MainStart, which opens MainActivity with those strings and
 * closes this screen. Any other response clears the saved password and login flag in the "self"
 * preferences.
 */
package com.project.oula;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SystemUtil;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;
import com.project.oula.util.url.getUserInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseActivity extends BaseActivity {
    /**
     * Login name and password from the launching intent; getStringExtra turns them into null when
     * the extras are absent.
     */
    private String uesr = "";
    private String pass = "";
    private SharedPreferences sp;
    private ImageView img_cord_bg_1;
    private ImageView img_cord_bg_2;
    /**
     * News bodies and titles from the login response, with "@" after each item, e.g. titles A and
     * B give "A@B@"; both are passed to MainActivity.
     */
    private String str_news = "";
    private String str_title = "";
    private String roleType = "";
    private String IMEI = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_choose);
        uesr = getIntent().getStringExtra("uesr");
        pass = getIntent().getStringExtra("pass");
        // The "self" file holds the remembered username, password and login flag that MainStart
        // and the response branches write.
        sp = getSharedPreferences("self", MODE_PRIVATE);
        LogUtil.i(TAG, "initLayout: \nuser=" + uesr);
        IMEI = SystemUtil.getIMEI(getActivity());
    }

    @Override
    public void initView() {
        img_cord_bg_1 = findViewById(R.id.img_cord_bg_1);
        img_cord_bg_2 = findViewById(R.id.img_cord_bg_2);

        // Both cards are decoded by readBitMap and sized by setP; 12 and 15 are the height
        // multipliers passed as a.
        img_cord_bg_1.setImageBitmap(readBitMap(R.mipmap.img_cord_bg_1));
        setP(img_cord_bg_1, 12, 48);
        img_cord_bg_2.setImageBitmap(readBitMap(R.mipmap.img_cord_bg_2));
        setP(img_cord_bg_2, 15, 48);


        findViewById(R.id.item_popupwindows_weixiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role "0" is stored before the request; MainStart later reads ROLETYPE with "0"
                // as its default.
                PreferencesUtils.putString(getActivity(),PreferencesUtils.ROLETYPE,"0");
                try {
                    sendLoginRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    showToast(getActivity(), getResources().getString(R.string.error_prompt));
                }
            }
        });

        findViewById(R.id.item_popupwindows_zhenshi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the other button but stores role "1".
                PreferencesUtils.putString(getActivity(),PreferencesUtils.ROLETYPE,"1");
                try {
                    sendLoginRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    showToast(getActivity(), getResources().getString(R.string.error_prompt));
                }
            }
        });
    }

    /**
     * Shows the progress dialog, builds the login JSON and posts it. The response is handled
     * asynchronously. The dialog is hidden on the empty-password return, at the end of onResponse,
     * on a network error, or by the calling listener on JSONException.
     */
    public void sendLoginRequest() throws JSONException {
        progressDialog.show();
        String loginUrl = UrlConstants.getloginCode();// 登录
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("agentId", PreferencesUtils.getString(getActivity(),PreferencesUtils.AGENTID));
        jsonObject.put("loginName", uesr);
        jsonObject.put("loginPwd", pass);
        jsonObject.put("IMEI", IMEI);
        jsonObject.put("nickname", "");
        jsonObject.put("unionid", "");
        jsonObject.put("openid", "");

        // An empty password aborts without a message. If pass is null, put removes the key, so
        // getString throws JSONException to the click listener instead.
        if (jsonObject.getString("loginPwd").toString().equals("")){
            progressDialog.dismiss();
            return;
        }
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                Map<String, Object> map = parseJsonMap(result);
                if (map.get("respCode") != null) {
                    // Only "000" counts as success; any other code, or none at all, falls to the
                    // branches that forget the saved password.
                    if (map.get("respCode").toString().equals("000")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.USERNAME, uesr);
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, map.get("isAuthentication").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERID, map.get("merId").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN, map.get("token").toString());
                        // realName is optional and is saved only when present and non-null.
                        if (map.containsKey("realName")) {
                            if (map.get("realName") != null) {
                                PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME, map.get("realName").toString());
                            }
                        }
                        ArrayList<String> newsList = new ArrayList<>();
                        if (map.containsKey("newsInfo")) {
                            // Each newsInfo entry adds its news and title values, each followed by
                            // "@". These are appended to the fields rather than replacing them.
                            List<Map<String, String>> list = (List<Map<String, String>>) map.get("newsInfo");
                            for (int i = 0; i < list.size(); i++) {
                                str_news += list.get(i).get("news").toString() + "@";
                                str_title += list.get(i).get("title").toString() + "@";
                            }
                        }
                        // MainStart runs only from this listener's success callback, so navigation
                        // waits for the user info request; the dismiss at the end of onResponse
                        // does not wait for it.
                        getUserInfo userinfo = getUserInfo.getInstance(getActivity(), progressDialog);
                        userinfo.geturlinfo();
                        userinfo.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
                            @Override
                            public void getDataSuccess() {
                                LogUtil.i("getUserInfo 回调");
                                LogUtil.i("getUserInfo 回调");
                                MainStart();

                            }
                        });
                    } else {
                        // Clearing loginPwd and the login flag makes MainStart store the
                        // credentials again after a later success.
                        sp.edit().putString("loginPwd", "").commit();
                        sp.edit().putString("loginPwd", "").commit();
                        sp.edit().putBoolean("login", false).commit();
                    }
                } else {
                    sp.edit().putString("loginPwd", "").commit();
                    sp.edit().putString("loginPwd", "").commit();
                    sp.edit().putBoolean("login", false).commit();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(loginUrl, jsonObject);
    }

    /**
     * Writes username, password and the login flag to "self" only when the flag is not already
     * true. It then opens MainActivity with the joined news and titles, and finish removes this
     * screen so back does not return to it.
     */
    private void MainStart() {

        LogUtil.i(TAG, "MainStart: ");
        if (!sp.getBoolean("login", false)) {
            sp.edit().putString("username", uesr).commit();
            sp.edit().putString("loginPwd", pass).commit();
            sp.edit().putBoolean("login", true).commit();

        }
        LogUtil.i(TAG, "MainStart: username " + uesr);
        LogUtil.i(TAG, "MainStart: roleType" + roleType);
        roleType = PreferencesUtils.getString(getActivity(), PreferencesUtils.ROLETYPE, "0");
        Intent it = new Intent(getActivity(), MainActivity.class);
        it.putExtra("news", str_news);
        it.putExtra("title", str_title);
        startActivity(it);
        finish();
        showToast(getActivity(), "登录成功");
    }


    /**
     * Decodes a resource as RGB_565, two bytes per pixel, half the memory of four-byte ARGB_8888
     * for these full-width card images.
     */
    public Bitmap readBitMap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = getActivity().getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * Gives the view full screen width. Its height is a times the integer quotient of the larger
     * of b and screen width over the smaller. For example, width 1080, b 48 and a 12 give 1080/48
     * = 22 (truncated), so the height is 264. The view's parent must be a LinearLayout or the cast
     * throws.
     */
    public void setP(View view, int a, int b) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        layoutParams.width = Utils.getScreenWidth(getActivity());
        if (b - Utils.getScreenWidth(getActivity()) > 0) {
            layoutParams.height = (b / Utils.getScreenWidth(getActivity())) * a;
        } else {
            layoutParams.height = ((Utils.getScreenWidth(getActivity())) / b) * a;
        }
        view.setLayoutParams(layoutParams);
    }
}
