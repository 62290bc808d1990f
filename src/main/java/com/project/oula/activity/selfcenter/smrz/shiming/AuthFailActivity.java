/*
 * Shows the user's personal-information screen after real-name verification: it masks the locally
 * stored real name, loads the avatar, and on every resume asks the server for the failure reason,
 * ID number, nickname and verification status. initView looks up the views and wires the click
 * handlers. onResume then calls sendSmsRequest, whose response callback fills tvfail, tv_idno,
 * tv_Nickname and tvstatus0 and shows or hides the failure block. The buttons lead to
 * re-verification, to an explanation page and to the nickname screen. Because the request runs on
 * each resume, returning from another screen reloads the shown data.
 */
package com.project.oula.activity.selfcenter.smrz.shiming;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.smrz.SmrzActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.ImageLoadOptions;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthFailActivity  extends BaseActivity {
    private ImageButton leftButton;
    private TextView tv_title;
    private ImageView mImage_auth_wenhao;
    private TextView tv_l1, tv_l2;
    private TextView tv_Nickname;
    private Button bt_loginout;
    private TextView tv_idno, tvstatus0, tvfail;
    private LinearLayout line_authfail1;
    private ImageView iv_head;
    private TextView tv_names;
    private RelativeLayout rel_sznc;
    private RelativeLayout rel_dpmc, rel_ktdp;
    private TextView tv_dpmc;

    @Override
    public void initLayout() {
        setContentView(R.layout.auth_fail);
        // 注册activity
        BaseApplication.getInstance().addSmrzActivity(getActivity());
    }

    /**
     * Crops a bitmap to a circle whose diameter is the shorter side, e.g. a 200x300 source gives a
     * 200x200 target with radius 100. The opaque disc is drawn first so that the SRC_IN pass below
     * has a mask to keep source pixels in.
     */
    public static Bitmap createCircleImage(Bitmap source) {
        // 获取图片的宽和高中选取较小的一个作为外切正方形的边长
        int length = source.getWidth() < source.getHeight() ? source.getWidth()
                : source.getHeight();
        // 创建画笔并要开启抗锯齿
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // 创建一个指定宽高的空Bitmap，即目标Bitmap
        Bitmap target = Bitmap.createBitmap(length, length,
                Bitmap.Config.ARGB_8888);
        // 将新建的Bitmap作为画布
        Canvas canvas = new Canvas(target);
        // 绘制图形
        float radius = length / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        // 取两层绘制交集，显示上层
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps source pixels only where the disc was painted, so the corners stay
        // transparent. The source is drawn at the origin, so a 200x300 source keeps only its top
        // 200 rows.
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }

    @Override
    public void initView() {
        // 设置标题
        tv_title = (TextView) findViewById(R.id.tv_title);
        mImage_auth_wenhao = (ImageView) findViewById(R.id.mImage_auth_wenhao);
        tv_idno = (TextView) findViewById(R.id.tv_idno);
        tvstatus0 = (TextView) findViewById(R.id.tvstatus0);
        iv_head = findViewById(R.id.iv_head);
        tv_names = findViewById(R.id.tv_names);
        tv_dpmc = findViewById(R.id.tv_dpmc);
        tv_l1 = findViewById(R.id.tv_l1);
        tv_l2 = findViewById(R.id.tv_l2);
        tvfail = (TextView) findViewById(R.id.tvfail);
        tv_Nickname = (TextView) findViewById(R.id.tv_Nickname);
        bt_loginout = (Button) findViewById(R.id.bt_loginout);
        line_authfail1 = (LinearLayout) findViewById(R.id.line_authfail1);
        rel_ktdp = findViewById(R.id.rel_ktdp);
        rel_dpmc = findViewById(R.id.rel_dpmc);
        rel_sznc = findViewById(R.id.rel_sznc);

        tv_title.setText("个人信息");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here returns to whatever screen launched this one.
                getActivity().finish();
            }
        });

        // 名字
        String realName = PreferencesUtils.getString(getActivity(), PreferencesUtils.REALNAME);
        // The raw name is set first, but both branches below overwrite it. The masked value is
        // what finally shows.
        tv_names.setText(realName);
        // Masking rules: an empty string or the literal "null" is shown unchanged. One character
        // is also unchanged. Two characters keep the first plus "*". Three keep the first and last
        // around one "*". Any longer name keeps the first and last around exactly two stars, e.g.
        // five characters "ABCDE" become "A**E".
        if (!realName.equals("") && !realName.equals("null")) {
            if (realName.length() == 2) {
                realName = realName.substring(0, 1) + "*";
            } else if (realName.length() == 3) {
                realName = realName.substring(0, 1) + "*" + realName.substring(realName.length() - 1, realName.length());
            } else if (realName.length() > 3) {
                realName = realName.substring(0, 1) + "**" + realName.substring(realName.length() - 1, realName.length());
            }

            tv_names.setText(realName);
        } else {
            tv_names.setText(realName);
        }
        // 头像
        String iconUrl = UrlConstants.SERVER_IP + "/getImage/" + PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH);
        ImageLoader.getInstance().displayImage(iconUrl, iv_head, ImageLoadOptions.getOptions());

        // 重新认证
        bt_loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so coming back triggers onResume and refetches
                // the status after a new submission.
                Intent it = new Intent(getActivity(), SmrzActivity.class);
                startActivity(it);
            }
        });
        mImage_auth_wenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XYKtActivity reads the page address from the "content" extra and its title from
                // the "text" extra.
                Intent it = new Intent(getActivity(), XYKtActivity.class);
                it.putExtra("content",
                        UrlConstants_html.getUrl_static_authInfo());
                it.putExtra("text", "实名认证说明");
                startActivity(it);
            }
        });
        // 设置昵称
        rel_sznc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it2 = new Intent(getActivity(), Setting_Nickname_Activity.class);
                startActivity(it2);
                // This activity finishes after launching the nickname screen. Closing that screen
                // therefore returns below this one, and a changed nickname only shows when this
                // screen is opened again.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The request is sent on every resume, not just once. A JSONException can only come
            // from building the request body and is just printed.
            sendSmsRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the stored merId and appType "android" with the saved token. The progress dialog shown
     * here is dismissed in both the response and the error callback.
     */
    public void sendSmsRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.queryAuthFailureReason();
        JSONObject json = new JSONObject();
        json.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        json.put("appType", "android");
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();

                Map<String, Object> map = parseJsonMap(result);
                if (map.get("respCode") != null) {
                    // Only respCode "000" fills the screen. Any other non-null code shows the
                    // "提交失败" toast, and a missing respCode does nothing beyond dismissing the
                    // dialog.
                    if (map.get("respCode").toString().equals("000")) {
                        // 验证不通过原因
                        if (map.get("errorContent") != null) {
                            // Reasons are separated by '#' and rendered as a numbered list, e.g.
                            // "A#B" becomes "1、A\n2、B\n". An empty errorContent still yields one
                            // entry, "1、\n".
                            String[] fai = map.get("errorContent").toString().split("#");
                            String reason = "";
                            for (int i = 0; i < fai.length; i++) {
                                reason = reason + (i + 1) + "、" + fai[i] + "\n";
                            }
                            tvfail.setText(reason);
                        }
                        // 身份证
                        if (map.containsKey("idNo")) {
                            if (map.get("idNo") != null) {
                                String idNo = map.get("idNo").toString();
                                if ((idNo.length() >= 6)) {
                                    // Keeps the first and last four characters around ten stars,
                                    // so an 18-character ID stays 18 long. For 6 or 7 characters
                                    // the kept parts overlap, e.g. "123456" becomes
                                    // "1234**********3456". IDs shorter than 6 are shown as
                                    // received.
                                    idNo = idNo.substring(0, 4) + "**********" + idNo.substring(idNo.length() - 4, idNo.length());
                                }
                                tv_idno.setText(idNo);
                            }
                        }
                        // 昵称
                        if (map.containsKey("nickName")) {
                            if (map.get("nickName") != null) {
                                String nickName = map.get("nickName").toString();
                                // An empty nickname shows the "设置昵称" prompt instead of a blank
                                // label.
                                if (nickName.length() > 0) {
                                    tv_Nickname.setText(nickName);
                                } else {
                                    tv_Nickname.setText("设置昵称");
                                }
                            }
                        }

                        // 认证状态
                        if (map.get("authenticationStatus") != null) {
                            // "0" shows the failure block and "1" hides it. Any other value leaves
                            // both the block and the status text as they were.
                            if (map.get("authenticationStatus").toString().equals("0")) {
                                line_authfail1.setVisibility(View.VISIBLE);
                                tvstatus0.setText("实名认证审核失败");
                            } else if (map.get("authenticationStatus").toString().equals("1")) {
                                // 隐藏审核失败布局
                                line_authfail1.setVisibility(View.GONE);
                                tvstatus0.setText("实名认证已通过审核");
                            }
                        } else {
                            // A missing status toasts "提交失败" even though the reason, ID and
                            // nickname above were already filled in.
                            showToast(getActivity(), "提交失败");
                        }
                    } else {
                        showToast(getActivity(), "提交失败");
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // Network failures show the shared error_prompt string and leave the fields as
                // they were.
                showToast(getActivity(), getResources().getString(R.string.error_prompt));

            }

        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

}
