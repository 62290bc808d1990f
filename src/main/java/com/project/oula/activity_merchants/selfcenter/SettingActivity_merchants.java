/*
 * Merchant settings screen. initLayout sets the layout and opens the private "self" preferences,
 * initView sets the title and routes clicks from the back button, two password rows and the logout
 * area to onClick, and onResume re-reads the stored role type. onClick finishes the activity,
 * starts a password activity, or opens a logout confirmation, depending on the view clicked.
 */
package com.project.oula.activity_merchants.selfcenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.activity.selfcenter.sett.pwd.XiugaiPwdActivity;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.url.getUserState;

public class SettingActivity_merchants extends BaseActivity implements View.OnClickListener{

    private ImageButton leftButton;
    private TextView tv_title;
    private LinearLayout lin_out;
    private RelativeLayout rel_pwd1;
    private RelativeLayout rel_pwd2;
    private SharedPreferences sp;

    private String roleType;

    @Override
    public void initLayout() {
        setContentView(R.layout.setting_merchants);
        // sp has to be ready before lin_out is clickable, because the logout prompt receives it.
        sp = getSharedPreferences("self", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading on every resume picks up a role type stored while another screen was in front;
        // here the value is only logged.
        roleType = PreferencesUtils.getString(getActivity(), PreferencesUtils.ROLETYPE);
        LogUtil.i(TAG,"onResume: roleType = " + roleType);
    }

    @Override
    public void initView() {
        rel_pwd1 = (RelativeLayout) findViewById(R.id.rel_pwd1);
        rel_pwd2 = (RelativeLayout) findViewById(R.id.rel_pwd2);
        tv_title = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        lin_out = (LinearLayout) findViewById(R.id.lin_out);


        tv_title.setText("设置");

        lin_out.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rel_pwd1.setOnClickListener(this);
        rel_pwd2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.leftButton:
                finish();
                break;
            case R.id.rel_pwd1:
                startActivity(new Intent(this, XiugaiPwdActivity.class));
                break;
            case R.id.lin_out:
                // Logout is not done directly; a confirm/cancel dialog is shown and sp is passed
                // to it.
                AuthUtils.ShowPrompting(getActivity(), "提示", "确定退出当前账户?", "退出", "取消", 0, sp);
                break;
            case R.id.rel_pwd2:
                // When UserBankState returns false the click does nothing further from this
                // screen, so the pay password flow cannot be entered.
                if (getUserState.getInstance(getActivity()).UserBankState()) {
                    startActivity(new Intent(this, ModifyPayPwdStep1Activity.class));
                }
                break;
        }
    }
}
