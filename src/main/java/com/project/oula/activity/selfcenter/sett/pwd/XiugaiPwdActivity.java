/*
 * Lets the user change the login password through a form of old, new and confirm fields.
 * initLayout loads the stored phone and the private "self" preferences file, and later steps read
 * both. initView wires the back button, a strength bar that follows the new password's length, and
 * a submit button that calls sendModifyPwdRequest only once every check passes. The request
 * callback finishes the flow: on success it rewrites the stored login data and opens
 * LoginActivity.
 */
package com.project.oula.activity.selfcenter.sett.pwd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.PwdCheckUtil;
import com.project.oula.util.UrlConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiugaiPwdActivity extends BaseActivity{
	
	private TextView tv_title;
	private ImageButton   leftButton;
	private Button bt_modifu;
	private ImageView iv_dan;
	private EditText et_oldpwd;
	private EditText et_newpwd;
	private EditText et_ensurenewpwd;
	private String phone;
	private LinearLayout line_oldpwd;
	/**
	 * Written only in the success callback, which stores the phone as username, the new password's
	 * MD5Util.md5 value as loginPwd, and a login flag.
	 */
	private SharedPreferences sp ;
    @Override
    public void initLayout() {
        // Registers this instance with the application, which the success callback later calls
        // through exitUpdatePwd and exitAll.
        BaseApplication.getInstance().addUpdatePwdActivity(this);
        setContentView(R.layout.xiugai_pwd2);
		// Read once here; it is sent as the phone field of the request and saved as username after
		// a successful change.
		phone = (String) PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE);
        sp = getSharedPreferences("self", Activity.MODE_PRIVATE);
    }
    
    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
		line_oldpwd = (LinearLayout) findViewById(R.id.line_oldpwd);
		// The row is forced visible because submitting always requires a non-empty old password.
		line_oldpwd.setVisibility(View.VISIBLE);
		bt_modifu = (Button) findViewById(R.id.bt_modifu);
		iv_dan = (ImageView) findViewById(R.id.iv_dan);
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_ensurenewpwd = (EditText) findViewById(R.id.et_ensurenewpwd);
        leftButton = (ImageButton)findViewById(R.id.leftButton);

        tv_title.setText("修改密码");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        
        bt_modifu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the new password is trimmed for the checks; the request later passes the
				// untrimmed field text to MD5Util.md5.
				String pass = et_newpwd.getText().toString().trim();

				
				// Checks run in a fixed order: old password present, new password present, at
				// least 8 characters, isPaySimple, isLetterDigit, confirm present, then confirm
				// equal. The first one that fails shows its toast and stops, so "abc" stops at the
				// length check.
				if(!(et_oldpwd.getText().toString().trim().equals(""))){
					
					if(!(pass.equals(""))){
						
						if(pass.length()>=8){
							
							// 数字部分不能过于简单
							if(PwdCheckUtil.isPaySimple(pass)){
								
								// 字母或数字不能过于简单
								if(PwdCheckUtil.isLetterDigit(pass)){
								
								if(!(et_ensurenewpwd.getText().toString().trim().equals("")))
    							{
    								// 两次密码需一致
    								if (et_newpwd.getText().toString().trim()
    										.equals(et_ensurenewpwd.getText().toString().trim()))
    								{
     
    									// A JSONException from building the body is only printed,
    									// and the user sees no message.
    									try {
											
											sendModifyPwdRequest();
										} catch (JSONException e) {
											e.printStackTrace();
										}
    								} 
    								
    								else
    								{
    									showToast(getActivity(), "两次密码不一致,请重新输入");
    									// After a mismatch both new-password fields are cleared so
    									// the pair is typed again, and the old password is kept.
    									et_newpwd.setText("");
    									et_ensurenewpwd.setText("");
    								}
    							}else{
    								
    								showToast(getActivity(), "请输入确认密码");
    							}
								
								}else{
									
									showToast(getActivity(), "密码字母或数字过于简单，请重新输入");
									et_newpwd.setText("");
									et_ensurenewpwd.setText("");
									et_newpwd.requestFocus();
								}
								
							}else{
								
								showToast(getActivity(), "密码中数字部分过于简单，请重新输入");
								et_newpwd.setText("");
								et_ensurenewpwd.setText("");
								et_newpwd.requestFocus();
							}
							
						}else{
							
							showToast(getActivity(), "密码长度小于8位，请重新输入");
							et_newpwd.setText("");
							et_ensurenewpwd.setText("");
							et_newpwd.requestFocus();
						}
						
					}else{
						
						showToast(getActivity(), "请输入新密码");
					}
    										
				}else{
					
					showToast(getActivity(), "请输入原密码");
				}
			}
		});
        et_newpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The bar uses the untrimmed length: under 8 shows danger, 8 to 11 shows normal,
				// 12 or more shows safety. For example, 10 characters gives bar_normal.
				if(s.toString().length()<8){
					iv_dan.setImageResource(R.drawable.bar_danger);
				}else if(s.toString().length()<12&&s.toString().length()>=8){
					iv_dan.setImageResource(R.drawable.bar_normal);
				}else{
					iv_dan.setImageResource(R.drawable.bar_safety);
				}
			}
		});

    }
    //修改登录密码
    public void sendModifyPwdRequest() throws JSONException
	{
    	//显示loading
    	progressDialog.show();
		// Both callbacks dismiss the dialog shown above before anything else.
		final HttpRequest request = new HttpRequest(getApplicationContext())
		{
			@Override
			public void onResponse(String result)
			{
				LogUtil.e("result***", result);
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(result);
				// Success needs respCode to be present and equal to "000". Any other code only
				// dismisses the dialog, with no toast.
				if (map.get("respCode") != null && map.get("respCode").toString().equals("000"))
				{
					showToast(getActivity(), "修改密码成功");
					BaseApplication.getInstance().exitUpdatePwd();
					startActivity(new Intent(getActivity(), LoginActivity.class));
					//清除所有activity
					BaseApplication.getInstance().exitAll();
				    
				    // The sp values are written after this clear, and each commit stores one key.
				    PreferencesUtils.clear(getActivity());
				    sp.edit().putString("username", phone).commit();
				    sp.edit().putString("loginPwd", MD5Util.md5(et_newpwd.getText().toString())).commit();
				    sp.edit().putBoolean("login", true).commit();
				    startActivity(new Intent(getActivity(),LoginActivity.class));
				    
				}
			}

			@Override
			public void onErrorResponse()
			{
				progressDialog.dismiss();
				// On a network failure the form input stays in place, so the user can submit
				// again.
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		};
		String url = UrlConstants.getupdateLoginPwdUrl();
		JSONObject map = new JSONObject();
		// Both passwords go through MD5Util.md5 before they are put in the body, along with the
		// stored agent id, phone and a fixed appType.
		map.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
		map.put("phone", phone);
		map.put("oldPwd", MD5Util.md5(et_oldpwd.getText().toString()));
		map.put("newPwd", MD5Util.md5(et_newpwd.getText().toString()));
		map.put("appType", "android");
		
		// The stored token is passed to postToken alongside the body.
		request.postToken(url,map, (String) PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
	}
    
}
