/*
 * Collects a payment password twice and checks it on the device. It then posts the password's MD5
 * hash with the merchant id and phone read from preferences, authorised by the stored token. A
 * response code of "000" records in preferences that a transaction password is set and closes the
 * screen. A missing or different code, or a transport error, only shows a toast.
 */
package com.project.oula.activity.selfcenter.sett.paypwd;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.util.PwdCheckUtil;
import com.project.oula.util.UrlConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPayPwdActivity extends BaseActivity{

    /**
	 * 返回
	 */
    private ImageButton leftButton;
	/**
	 * First entry; its text, with spaces removed, is what gets hashed and sent.
	 */
	private EditText ac_add_paypwd;
	private EditText ac_add_ensurepaypwd;
	private Button bt_submitadd;
	private TextView tv_title;

	@Override
	public void initLayout() {
		setContentView(R.layout.add_paypwd);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        ac_add_paypwd = (EditText) findViewById(R.id.ac_add_paypwd);
		ac_add_ensurepaypwd = (EditText) findViewById(R.id.ac_add_ensurepaypwd);
		bt_submitadd = (Button) findViewById(R.id.bt_submitadd);
		
		tv_title.setText("设置支付密码");
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		bt_submitadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(ac_add_paypwd.getText().toString().trim().equals("")){
					showToast(getActivity(), "请输入支付密码");
					return;
				}
				// Length is counted on the raw text, spaces included: "12345" (5 characters) fails
				// here and both fields are cleared so the user starts over.
				if(ac_add_paypwd.getText().toString().length()!=6){
					showToast(getActivity(),"请确认密码是否为6位数字");
					ac_add_paypwd.setText("");
					ac_add_ensurepaypwd.setText("");
					return;
				}
				// A false result from isPaySimple rejects the password as too simple, and both
				// fields are cleared.
				if(!PwdCheckUtil.isPaySimple(ac_add_paypwd.getText().toString())){
					showToast(getActivity(),"密码过于简单，请重新输入");
					ac_add_paypwd.setText("");
					ac_add_ensurepaypwd.setText("");
					return;
				}
				if(ac_add_ensurepaypwd.getText().toString().trim().equals("")){
					showToast(getActivity(), "请输入确认支付密码");
					return;
				}
				// Both sides are trimmed before comparing; on a mismatch only the confirm field is
				// cleared and the first entry is kept.
				if(!ac_add_ensurepaypwd.getText().toString().trim().equals(ac_add_paypwd.getText().toString().trim())){
					showToast(getActivity(), "两次密码不一致,请重新输入");
					ac_add_ensurepaypwd.setText("");
					return;
				}
				try{
					sendAddPayPwdRequest();
				}catch (JSONException e){
					e.printStackTrace();
				}
				
			}
		});
		
	}
	
	/**
	 * 设置交易密码请求
	 * @throws JSONException
	 */
	public void sendAddPayPwdRequest() throws JSONException{
			// Both callbacks below dismiss this dialog.
			progressDialog.show();
// 			merId 商户号
// 			appType 移动通道标识：android/ios
// 			phone 手机号码
// 			newPwd MD5加密后的新密码
			String addPayPwd = UrlConstants.getAddPayPwd();
			JSONObject requestObject = new JSONObject();
			requestObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
			requestObject.put("appType", "android");
			requestObject.put("phone", PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE));
			// Spaces are removed before MD5, so the hash covers only the remaining characters.
			requestObject.put("newPwd",MD5Util.md5(ac_add_paypwd.getText().toString().replaceAll(" ", "")));
			new HttpRequest(this.getApplicationContext()){
				@Override
				public void onResponse(String response) {
					progressDialog.dismiss();
					Map paramsMap = parseJsonMap(response);
					// Only respCode "000" counts as success; a null respCode and any other value
					// both show the same failure toast.
					if(paramsMap.get("respCode")!=null){
						if(paramsMap.get("respCode").toString().equals("000")){
							PreferencesUtils.putString(getActivity(), PreferencesUtils.ISSETTRANSPWD, "1");
							showToast(getActivity(),"设置支付密码成功");
							finish();
						}else{
							showToast(getActivity(), "设置支付密码失败");
						}
					}else{
						showToast(getActivity(), "设置支付密码失败");
					}
				}

				@Override
				public void onErrorResponse() {
					// A transport failure shows the shared error_prompt string and leaves the
					// screen open for another try.
					progressDialog.dismiss();
					showToast(getActivity(), getResources().getString(R.string.error_prompt));
				}
			}.postToken(addPayPwd, requestObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}
}
