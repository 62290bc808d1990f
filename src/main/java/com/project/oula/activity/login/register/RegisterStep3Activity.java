/*
 * Final registration step: checks a password typed twice and posts a registration request built
 * from the launching Intent's extras (phone, smsCode, msgCode, inviteCode). If registration
 * succeeds, it logs in at once with the same phone and password. initLayout opens the "self" and
 * "wxself" preference files that the response handlers later read and write. A successful login
 * opens MainActivity with news and title strings joined by "@", while a failed registration sends
 * the user back to LoginActivity. Each request shows progressDialog, and every callback path
 * dismisses it.
 */
package com.project.oula.activity.login.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SystemUtil;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.util.PwdCheckUtil;
import com.project.oula.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入密码界面
 *
 */
public class RegisterStep3Activity extends BaseActivity {
	private EditText et_inputpwd, et_ensure_inputpwd;
	private Button bt_reg_finish;
	private ImageButton leftButton;
	private TextView tv_title;
	private SharedPreferences sp;
	/**
	 * Strength bar image, switched among three drawables by the password text watcher.
	 */
	private ImageView iv_dan;
    private SharedPreferences wxself;//微信
	public String location = "";
	/**
	 * 手机设备IMEI号
	 */
	public String IMEI = "000000000000000";
	@Override
	public void initLayout() {
		setContentView(R.layout.reg_step3);
		// 将Activity添加到Activity管理集合
        BaseApplication.getInstance().addActivity(this);
		// Mode 0 is Context.MODE_PRIVATE; "self" later receives the username, hashed password and
		// login flag after registration succeeds.
		sp = getSharedPreferences("self", 0);
        // Read in sendLoginRequest for nickname, unionid and openid, each defaulting to an empty
        // string when absent.
        wxself = getSharedPreferences("wxself", 0);//微信
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the stored role type to "0" each time the screen comes to the foreground.
		PreferencesUtils.putString(getActivity(),PreferencesUtils.ROLETYPE, "0");
		IMEI = PreferencesUtils.getString(getActivity(),PreferencesUtils.IMEI);
		// Removes every space and turns each double quote into a single quote in the cached device
		// ID.
		IMEI = IMEI.replaceAll(" ", "").replaceAll("\"", "'");
		if (IMEI == null) {
			IMEI = SystemUtil.getIMEI(getActivity());
			PreferencesUtils.getString(getActivity(),PreferencesUtils.IMEI, IMEI);
		}
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_inputpwd = (EditText) findViewById(R.id.et_inputpwd);
		et_ensure_inputpwd = (EditText) findViewById(R.id.et_ensure_inputpwd);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		bt_reg_finish = (Button) findViewById(R.id.bt_reg_finish);
		iv_dan = (ImageView) findViewById(R.id.iv_dan);
		tv_title.setText("输入密码");
		// The back button only finishes this activity, returning to whatever screen is beneath it.
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		// Checks run in order and stop at the first failure: empty, shorter than 8, rejected by
		// isPaySimple, rejected by isLetterDigit, empty confirmation, then mismatch. Only when
		// every check passes is the registration request sent.
		bt_reg_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_inputpwd.getText().toString().trim().equals("")) {
					showToast(getActivity(), "请输入密码");
            } else if (et_inputpwd.getText().toString().trim().length() < 8) {//长度须至少8位
					showToast(getActivity(), "密码长度小于8位，请重新输入");
					// On a rule failure both fields are cleared, so the user retypes from the
					// first box.
					et_inputpwd.setText("");
					et_ensure_inputpwd.setText("");
					et_inputpwd.requestFocus();
            } else if (!PwdCheckUtil.isPaySimple(et_inputpwd.getText()
                    .toString())) {
					showToast(getActivity(), "密码中数字部分过于简单，请重新输入");
					et_inputpwd.setText("");
					et_ensure_inputpwd.setText("");
					et_inputpwd.requestFocus();
            } else if (!PwdCheckUtil.isLetterDigit(et_inputpwd.getText()
                    .toString())) {
					showToast(getActivity(), "密码字母或数字过于简单，请重新输入");
					et_inputpwd.setText("");
					et_ensure_inputpwd.setText("");
					et_inputpwd.requestFocus();
				} else {
					if ((et_ensure_inputpwd.getText().toString().trim()
							.equals(""))) {
						showToast(getActivity(), "请输入确认密码");
                } else if (!et_inputpwd.getText().toString().trim()
                        .equals(et_ensure_inputpwd.getText().toString().trim())) {// 两次密码是否一致
						showToast(getActivity(), "两次密码不一致,请重新输入");
						// On a mismatch only the confirmation field is cleared; the first entry is
						// kept.
						et_ensure_inputpwd.setText("");

					} else {
					// JSONException comes from JSONObject.put; it is only printed, and the click
					// then has no further effect.
					try {
						sendRegisterRequest();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
				}

			}
		});

		et_inputpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Thresholds apply to the raw length: 0–7 shows bar_danger, 8–11 bar_normal, 12 or
				// more bar_safety. For example, 10 characters shows bar_normal.
				if (s.toString().length() < 8) {
					iv_dan.setImageResource(R.drawable.bar_danger);
            } else if (s.toString().length() < 12 && s.toString().length() >= 8) {
					iv_dan.setImageResource(R.drawable.bar_normal);
				} else {
					iv_dan.setImageResource(R.drawable.bar_safety);
				}
			}
		});
	}

	public void sendRegisterRequest() throws JSONException {
		// Dismissed in both callbacks; on success sendLoginRequest shows it again for the login
		// call.
		progressDialog.show();
		String url = UrlConstants.getRegUrl();
		JSONObject jsonObject = new JSONObject();
		// agentId comes from preferences and the other identifiers from the Intent extras, so the
		// launching Intent must carry extras.
		jsonObject.put("agentId",
				PreferencesUtils.getString(getActivity(),PreferencesUtils.AGENTID));// 代理商编号
		jsonObject.put("loginName", getIntent().getExtras().getString("phone"));// 登录名
		jsonObject
				.put("smsCode", getIntent().getExtras().getString("smsCode"));// 短信验证码
		jsonObject.put("msgCode", getIntent().getExtras().getString("msgCode"));// 回执码
		jsonObject.put("chnlId", getIntent().getExtras().getString("inviteCode"));// 渠道编号
		// Spaces are removed before hashing, so "ab cd1234" and "abcd1234" send the same MD5
		// value.
		jsonObject.put("loginPwd",
				MD5Util.md5(et_inputpwd.getText().toString().replaceAll(" ", "")));// 登录密码
		jsonObject.put("appType", "android");

		// Anonymous HttpRequest subclass: onResponse handles a server reply, and onErrorResponse
		// handles a failed connection.
		HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(response);
				if (map.get("respCode") != null) {
					String code = map.get("respCode").toString();
					// "000" marks success. isAuthentication, merId and token are then each read
					// with toString(), so all three must be present in the reply.
					if (code.equals("000")) {
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.AUTHENTICATIONSTATUS, map
										.get("isAuthentication").toString());// 是否已认证
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.MERID, map.get("merId")
										.toString());// merId
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.TOKEN, map.get("token")
										.toString());// token
						// The login request is only queued here; its reply arrives asynchronously,
						// after the preference writes below have run.
						try {
							sendLoginRequest();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						PreferencesUtils.clear(getActivity());
						// The "self" file then records the phone as username, the hashed password
						// and login=true, each in its own commit.
						sp.edit().putString("username",
								getIntent().getExtras().getString("phone"))
								.commit();
						sp.edit()
								.putString(
										"loginPwd",
										MD5Util.md5(et_inputpwd.getText()
												.toString())).commit();
						sp.edit().putBoolean("login", true).commit();
						showToast(getActivity(), "注册成功");
					} else {
						// 注册失败
						showToast(getActivity(), "注册失败");
						// A non-"000" code or a missing respCode closes the activities
						// BaseApplication tracks and reopens LoginActivity.
						BaseApplication.getInstance().exitAll();
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
						finish();
					}
				} else {
					// 注册失败
					showToast(getActivity(), "注册失败");
					BaseApplication.getInstance().exitAll();
					startActivity(new Intent(getActivity(), LoginActivity.class));
					finish();
				}
			}

			@Override
			public void onErrorResponse() {
				// 关闭对话框
				progressDialog.dismiss();
				// 弹出网络连接失败的提示
				showToast(getActivity(),
						getResources().getString(R.string.error_prompt));
			}
		};
		// 发送请求
		httpRequest.post(url, jsonObject);
	}

	/**
	 * Logs in with the same phone and space-stripped hashed password, adding the nickname, unionid
	 * and openid held in wxself.
	 */
	public void sendLoginRequest() throws JSONException {
		progressDialog.show();
		String url = UrlConstants.getloginCode();

		JSONObject jsonObject = new JSONObject();
		// 请求参数封裝
		jsonObject.put("agentId",
				PreferencesUtils.getString(getActivity(),PreferencesUtils.AGENTID));// 代理商编号
		jsonObject.put("loginName", getIntent().getExtras().getString("phone"));// 登录名
		jsonObject.put("loginPwd",
				MD5Util.md5(et_inputpwd.getText().toString().replaceAll(" ", "")));// 登录密码
		jsonObject.put("nickname", wxself.getString("nickname", ""));//微信用户名
		jsonObject.put("unionid", wxself.getString("unionid", ""));// 微信unionid
		jsonObject.put("openid", wxself.getString("openid", ""));// 微信openid
		HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(response);
				if (map.get("respCode") != null) {
					String code = map.get("respCode").toString();
					if (code.equals("000")) {
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.AUTHENTICATIONSTATUS, map
										.get("isAuthentication").toString());// 是否已认证
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.MERID, map.get("merId")
										.toString());// merId
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.TOKEN, map.get("token")
										.toString());// token
						// realName is saved only when the key exists and its value is non-null.
						if (map.containsKey("realName")) {
							if (map.get("realName") != null) {
								PreferencesUtils.putString(getActivity(),
										PreferencesUtils.REALNAME, map
												.get("realName").toString());
							}
						}
						// news title跑马灯
						List<Map<String, Object>> mapNews = new ArrayList<Map<String, Object>>();
						String news = "";
						String title = "";
						// Each newsInfo entry appends its news and title followed by "@". For
						// example, two entries give "n1@n2@" and "t1@t2@", and an absent key
						// leaves both strings empty.
						if (map.containsKey("newsInfo")) {
							mapNews = (List<Map<String, Object>>) map
									.get("newsInfo");
							for (int i = 0; i < mapNews.size(); i++) {
								news += mapNews.get(i).get("news").toString()
										+ "@";
								title += mapNews.get(i).get("title").toString()
										+ "@";
							}
						}
						// MainActivity receives the joined strings; this activity then finishes
						// and BaseApplication.exit() is called.
						Intent intent = new Intent(RegisterStep3Activity.this
								.getActivity(), MainActivity.class);

						intent.putExtra("news", news);
						intent.putExtra("title", title);
						startActivity(intent);
						finish();
						BaseApplication.getInstance().exit();
						showToast(getActivity(), "登录成功");
					} else {
						// The toast shows the server's respDesc when present, otherwise the
						// default text, and the user stays on this screen.
						String respDesc = "登陆失败";
						if (map.containsKey("respDesc")) {
							respDesc = map.get("respDesc").toString();
						}
						showToast(getActivity(), respDesc);
					}
				} else {
					String respDesc = "登陆失败";
					if (map.containsKey("respDesc")) {
						respDesc = map.get("respDesc").toString();
					}
					showToast(getActivity(), respDesc);
				}
			}

			@Override
			public void onErrorResponse() {
				// 关闭对话框
				progressDialog.dismiss();
				// 弹出网络连接失败的提示
				showToast(getActivity(),
						getResources().getString(R.string.error_prompt));
			}
		};
		// 发送请求
		httpRequest.post(url, jsonObject);
	}
}
