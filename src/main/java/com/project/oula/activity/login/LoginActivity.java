/*
 * Runs the login screen: it checks a typed phone number and password or, on resume, silently logs
 * in again with the username and hashed password kept in the "self" preferences. onResume first
 * walks the runtime permission chain (phone state, then storage) and reads the IMEI, and only then
 * may start auto-login. A "000" login reply stores merchant id, token and role, then a second
 * token-authenticated call loads the profile, and MainStart saves the credentials and opens
 * MainActivity. Other reply codes clear the saved password and login flag and lead to relogin,
 * face-verification or cancellation dialogs. In test-server mode, tapping the icon switches the
 * base server addresses.
 */
package com.project.oula.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceEnvironment;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SystemUtil;
import com.evtevia.view.xzPopupWindow;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.login.forget.ForgetPwdStep1Activity;
import com.project.oula.activity.login.register.RegisterStep1Activity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AppUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	public static String TAG = "登陆界面 ";
	private TextView rel_reg;
	private TextView tv_forgetpwd;
	private EditText et_username, et_password;
	private Button bt_login;
	private TextView mText_versionCode;
	/**
	 * Holds "username", "loginPwd" (already MD5-hashed), "login", "loginTime" and "ProtocolShow";
	 * together these decide whether onResume auto-logs in.
	 */
	private SharedPreferences sp;
	/**
	 * Filled from the login reply's newsInfo list and handed to MainActivity as intent extras.
	 */
	private String str_news = "", str_title = "";
	/**
	 * Snapshot of the saved "login" flag, taken once in initLayout and not re-read in onResume.
	 */
	private Boolean mBoolean;
	private ImageView mImage_icon;
	/**
	 * Supplies nickname, unionid and openid for every login request; each is sent as an empty
	 * string when absent.
	 */
	private SharedPreferences wxself;
	public LinearLayout mLinear_wx_login;
	public Dialog progressDialog;
	private String roleType = "";// 角色类型
	public String location = "";// 定位信息
	/**
	 * Sent as-is with login requests until SystemUtil.getIMEI replaces it, which happens only once
	 * phone-state permission is held or the API level is below 23.
	 */
	public String IMEI = "000000000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.mInstance.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 强制横屏为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initLayout();
		initView();
		// Clears any stored token before a login can run; the login reply writes a new one, which
		// sendUserInfoRequest then reads.
		PreferencesUtils.putString(getActivity(),
				PreferencesUtils.TOKEN,"");
	}

	/**
	 * Also opens both preference files and the loading dialog, which initView, onResume and the
	 * request methods all rely on, so it must run before any of them.
	 */
	public void initLayout() {
		LogUtil.i(TAG, "initLayout: ");
		setContentView(R.layout.login);
		Utils.SetHide(getActivity());
		sp = getSharedPreferences("self", Context.MODE_PRIVATE);
		wxself = getSharedPreferences("wxself", Context.MODE_PRIVATE);
		/** 初始化控件 **/
		initView();

		// A missing flag reads as false, so auto-login stays off until MainStart has completed
		// once.
		mBoolean = sp.getBoolean("login", false);

		LogUtil.i(TAG, "initLayout loginsss  " + mBoolean);
		// Created once and reused; every request method shows it and every exit path dismisses it.
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog2(this);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clearing both the password and the flag means the next launch will not auto-login:
		// onResume needs the flag, and sendLoginRequest("t") stops on an empty password.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			sp.edit().putString("loginPwd", "").commit();
			sp.edit().putBoolean("login", false).commit();
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.SetHide(this.getActivity());

		// In debug builds only the safety dialog appears; the permission and auto-login path below
		// is skipped, though location and MAC are still read.
		if (BaseActivity.isApkInDebug) {
			// 调试模式
			LogUtil.i("", "debug模式");
			AuthUtils.showDialogSafety2(getActivity(),
					"安全提示", "当前APP为DEBUG模式，请卸载后在应用商店下载安装！\n退出请点击确定。");
		} else {

			try {

				Boolean bol = Utils.isAppIsInBackground(getActivity());
				LogUtil.i(TAG, "onResume: isAppIsInBackground "+bol);
				// "0" means permissions have never been requested; onRequestPermissionsResult
				// writes "1" after any reply, so later resumes take the first branch and no longer
				// prompt.
				String isPermission = PreferencesUtils.getString(getActivity(),
						PreferencesUtils.ISPERMISSION, "0");
				if (!isPermission.equals("0")) {
					// Below API 23 permissions are granted at install, so the IMEI can be read
					// straight away.
					if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(this,
							permissions[0]) == PackageManager.PERMISSION_GRANTED) {
						IMEI = SystemUtil.getIMEI(getActivity());
					}
					// This branch starts auto-login whenever the flag is set, without the
					// IF_SERVER_IP check used in the first-run branch.
					if (mBoolean!=null&&mBoolean) {
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.IMEI, IMEI);
						sendLoginRequest("t");
					}

				} else if (isPermission.equals("0")) {
					// First-run path: in test-server mode auto-login is never attempted here, so
					// the prefilled test credentials are used instead.
					if (Build.VERSION.SDK_INT < 23) {
						IMEI = SystemUtil.getIMEI(getActivity());
						if (!UrlConstants.IF_SERVER_IP && mBoolean!=null && mBoolean) {
							// 自动登录
							PreferencesUtils.putString(getActivity(),
									PreferencesUtils.IMEI, IMEI);
							sendLoginRequest("t");
						}

					} else {

						// Asks for phone state first and for storage only once phone state is
						// held; the result callback requests storage after a phone-state reply, so
						// at most one system dialog is open at a time.
						if (ContextCompat.checkSelfPermission(this,
								permissions[0]) != PackageManager.PERMISSION_GRANTED) {
							showPermissionsDialog(0);
						} else {
							if (ContextCompat
									.checkSelfPermission(
											this,
											permissions2[0]) != PackageManager.PERMISSION_GRANTED) {
								showPermissionsDialog(1);
							} else {
								IMEI = SystemUtil.getIMEI(getActivity());
								if (!UrlConstants.IF_SERVER_IP && mBoolean!=null && mBoolean) {
									// 自动登录
									PreferencesUtils.putString(getActivity(),
											PreferencesUtils.IMEI, IMEI);
									sendLoginRequest("t");
								}

							}

						}

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 获取是否开始定位 true or false
		boolean is = Utils.isLocation(this.getActivity());

		// Runs after the auto-login calls above, so an auto-login started in this same resume
		// sends the location read on an earlier resume (empty on the first).
		if (is) {
			String l = PreferencesUtils.getString(this.getActivity(),
					PreferencesUtils.LOCATION);
			location = l;
		}

		Utils.getNewMac(getActivity());

	}

	/**
	 * Handles taps in the server-switch popup. Each item writes a new pair of base addresses into
	 * the static UrlConstants fields, so the choice lasts for the rest of the process and affects
	 * every later request.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		String SERVER_WEB_IP1 = "https://web.pay.example:8443";
		String SERVER_IP1 = "https://pay.example/flypayfx/mobile";

		String SERVER_IP12 = "http://web.pay.example:8081/flypayfx/mobile";
		String SERVER_WEB_IP4 = "http://test.pay.example:8010";
		// 测试
		String SERVER_IP20 = "http://test.pay.example:8080/flypayfx/mobile";
		String SERVER_IP21 = "http://test.pay.example:8081/flypayfx/mobile";
		String SERVER_IP22 = "http://test.pay.example:8082/flypayfx/mobile";
		String SERVER_IP23 = "http://test.pay.example:8083/flypayfx/mobile";
		String SERVER_IP24 = "http://test.pay.example:8084/flypayfx/mobile";
		String SERVER_IP25 = "http://test.pay.example:8085/flypayfx/mobile";
		String SERVER_IP26 = "http://test.pay.example:8086/flypayfx/mobile";
		String SERVER_IP27 = "http://test.pay.example:8087/flypayfx/mobile";
		String SERVER_IP28 = "http://test.pay.example:8088/flypayfx/mobile";
		String SERVER_IP29 = "http://test.pay.example:8089/flypayfx/mobile";

		String SERVER_IP5 = "http://tunnel-b.example:21568/flypayfx/mobile";
		String SERVER_IP7 = "http://tunnel-c.example/flypayfx/mobile";

		String SERVER_IP3 = "http://tunnel-a.example:23746/flypayfx/mobile";

		public void onClick(View v) {
			// The popup is dismissed before the switch, so it closes even for an id that changes
			// nothing.
			menuWindow.dismiss();

			switch (v.getId()) {
			case R.id.item_1: {
				UrlConstants.SERVER_IP = SERVER_IP1;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP1;
				break;
			}

			case R.id.item_11: {
				UrlConstants.SERVER_IP = SERVER_IP12;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP1;
				break;
			}
			// --------- 测试开始 ----------------
			case R.id.item_20: {
				UrlConstants.SERVER_IP = SERVER_IP20;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_21: {
				UrlConstants.SERVER_IP = SERVER_IP21;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_22: {
				UrlConstants.SERVER_IP = SERVER_IP22;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_23: {
				UrlConstants.SERVER_IP = SERVER_IP23;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_24: {
				UrlConstants.SERVER_IP = SERVER_IP24;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_25: {
				UrlConstants.SERVER_IP = SERVER_IP25;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_26: {
				UrlConstants.SERVER_IP = SERVER_IP26;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_27: {
				UrlConstants.SERVER_IP = SERVER_IP27;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_28: {
				UrlConstants.SERVER_IP = SERVER_IP28;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_29: {
				UrlConstants.SERVER_IP = SERVER_IP29;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_5: {
				UrlConstants.SERVER_IP = SERVER_IP5;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}

			case R.id.item_3: {
				UrlConstants.SERVER_IP = SERVER_IP3;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}
			case R.id.item_7: {
				UrlConstants.SERVER_IP = SERVER_IP7;
				UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
				break;
			}
			// Unknown ids leave the current addresses unchanged.
			default:
				break;
			}
		}

	};
	/**
	 * Built anew on each icon tap; it exists only in test-server mode, and itemsOnClick dismisses
	 * it.
	 */
	xzPopupWindow menuWindow;

	/**
	 * 初始化控件
	 */

	public void initView() {
		LogUtil.i(TAG, "initView: ");
		tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
		rel_reg = (TextView) findViewById(R.id.rel_reg);
		mText_versionCode = (TextView) findViewById(R.id.mText_versionCode);
		mLinear_wx_login = (LinearLayout) findViewById(R.id.mLinear_wx_login);
		bt_login = (Button) findViewById(R.id.bt_login);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		// Test-server mode prefills fixed test credentials; otherwise only the last saved username
		// is restored, because MainStart saves it and auto-login reads it back.
		if (UrlConstants.IF_SERVER_IP) {
			et_username.setText(UrlConstants.CESHIUSER);
			et_password.setText(UrlConstants.CESHIPASS);
		} else {

			et_username.setText(sp.getString("username", ""));
		}
		mImage_icon = (ImageView) findViewById(R.id.mImage_icon);

		bt_login.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Checks in order: empty phone, phone format, empty password, then password
				// length.
				if (et_username.getText().toString().trim().equals("")) {
					showToast("请输入手机号");
				} else if (Utils.isMobileNO(et_username.getText().toString()
						.trim())) {
					// Length is measured after trimming, e.g. " abc def" gives 7 and passes;
					// sendLoginRequest then removes every space and hashes "abcdef".
					if (et_password.getText().toString().trim().equals("")) {
						showToast("请输入密码");
					} else if (et_password.getText().toString().trim().length() < 6) {
						// Shorter than 6 characters: the same prompt is shown as for an empty
						// field, and the field is cleared.
						showToast("请输入密码");
						et_password.setText("");
					} else {
						// 正式登陆
						try {

							// "f" marks a manual login: the typed fields are used instead of the
							// saved credentials.
							sendLoginRequest("f");

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} else {
					// A number that fails Utils.isMobileNO clears both fields so nothing stale is
					// sent later.
					showToast("请输入正确的手机号");
					et_username.setText("");
					if (!et_password.getText().toString().trim().equals("")) {
						et_password.setText("");
					}
				}

			}
		});

		rel_reg.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						RegisterStep1Activity.class);
				startActivity(intent);

			}
		});
		// Displays version name and code separated by a space.
		mText_versionCode.setText(AppUtil.getVersionName(getApplicationContext())+" "+AppUtil.getVersionCode(getApplicationContext()));


		tv_forgetpwd.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						ForgetPwdStep1Activity.class);
				startActivity(intent);

			}
		});

		// 测试服数据切换
		mImage_icon.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The popup is only offered in test-server mode; in other modes the tap does
				// nothing.
				if (UrlConstants.IF_SERVER_IP) {
					menuWindow = new xzPopupWindow(getActivity(),
							itemsOnClick);
					// 显示窗口
					menuWindow.showAtLocation((View) findViewById(R.id.mImage_icon),
							Gravity.BOTTOM|Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
				}

			}
		});

	}

	/**
	 * Each array holds one permission, so index 0 is the only entry checked in onResume and in the
	 * callback.
	 */
	private String[] permissions = { Manifest.permission.READ_PHONE_STATE };
	private String[] permissions2 = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Request codes that let onRequestPermissionsResult tell the two requests apart.
	 */
	private static int READ_PHONE_STATE = 10;
	private static int WRITE_EXTERNAL_STORAGE = 20;

	/**
	 * 权限
	 *
	 * @param type
	 */
	private void startRequestPermission(int type) {
		LogUtil.i(TAG, "startRequestPermission: " + type);
		// Type 0 asks for phone state; any other value asks for storage.
		if (type == 0) {
			ActivityCompat.requestPermissions(this, permissions,
					READ_PHONE_STATE);
		} else {
			ActivityCompat.requestPermissions(this, permissions2,
					WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * 用户权限 申请 的回调方法
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LogUtil.e(TAG,"onRequestPermissionsResult: "+requestCode);
		// Written before the result is checked, so even a denial marks permissions as asked and
		// stops onResume from prompting again.
		PreferencesUtils.putString(getActivity(),
				PreferencesUtils.ISPERMISSION, "1");
		// An empty grantResults array also takes the granted branch below and reads the IMEI.
		if (requestCode == READ_PHONE_STATE) {
			if (Build.VERSION.SDK_INT >= 23) {
				if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					LogUtil.e("请求权限报错，可能是权限被禁止");

					if(ContextCompat
							.checkSelfPermission(
									this,
									permissions2[0]) != PackageManager.PERMISSION_GRANTED){
						showPermissionsDialog(1);
					}


				} else {

					// Saving the IMEI here lets later requests read it from preferences; the
					// auto-login itself comes from onResume, which runs again once the system
					// dialog closes.
					LogUtil.i(TAG, "onRequestPermissionsResult: READ_PHONE_STATE 权限获取成功");
					IMEI = SystemUtil.getIMEI(getActivity());
					PreferencesUtils.putString(getActivity(),
							PreferencesUtils.IMEI, IMEI);
					if(ContextCompat
							.checkSelfPermission(
									this,
									permissions2[0]) != PackageManager.PERMISSION_GRANTED){
						showPermissionsDialog(1);
					}
				}
			}
		}
		// A storage denial is only logged; nothing else depends on it.
		if (requestCode == WRITE_EXTERNAL_STORAGE) {
			if (Build.VERSION.SDK_INT >= 23) {
				if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					LogUtil.e("请求权限报错，可能是权限被禁止");
				}
			}
		}

	}

	/**
	 * 弱提醒
	 *
	 * @param str
	 */

	public void showToast(String str) {
		Utils.showToast(getActivity(), str);
	}

	/**
	 * 请求权限
	 */
	public void showPermissionsDialog(int type) {
		// Passes type straight through to startRequestPermission: 0 for phone state, else storage.
		startRequestPermission(type);
	}

	// 登录请求：f 手动登录，t 自动登录
	public void sendLoginRequest(String s) throws JSONException {
		LogUtil.i(TAG, "sendLoginRequest: s = " + s);
		// Shown before any check, so every early return below dismisses it again.
		progressDialog.show();
		String url = UrlConstants.getloginCode();
		JSONObject param = new JSONObject();
		param.put("location", location);
		param.put("IMEI", IMEI);
		param.put("nickname", wxself.getString("nickname", ""));
		param.put("unionid", wxself.getString("unionid", ""));
		param.put("openid", wxself.getString("openid", ""));
		PreferencesUtils.putString(getActivity(),
				PreferencesUtils.IMEI, IMEI);
		// Manual mode sends the MD5 of the typed password with all spaces removed; MainStart later
		// stores that same hash, so auto-login sends an identical value.
		if (s.equals("f")) {
			LogUtil.i(TAG, "sendLoginRequest: name f ");
			param.put("loginName", et_username.getText().toString()
					.replaceAll(" ", ""));
			param.put("loginPwd",
					MD5Util.md5(et_password.getText().toString()
							.replaceAll(" ", "")));
			PreferencesUtils.putString(getActivity(),
					PreferencesUtils.USERNAME, et_username.getText().toString()
							.replaceAll(" ", ""));
		}

		// Auto mode sends the stored username and already-hashed password as they are, without
		// hashing them again.
		if (s.equals("t")) {
			LogUtil.i(TAG, "sendLoginRequest: name t ");
			param.put("loginName", sp.getString("username", ""));
			param.put("loginPwd", sp.getString("loginPwd", ""));
			// Nothing saved means there is nothing to log in with, so the request is dropped
			// quietly.
			if (sp.getString("loginPwd", "").equals("")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				return;
			}
			PreferencesUtils.putString(getActivity(),
					PreferencesUtils.USERNAME, sp.getString("username", ""));
		}
		LogUtil.i(TAG, "sendLoginRequest 账号: " + param.getString("loginName"));
		// Final guard for both modes: no request is posted with an empty password.
		if (param.getString("loginPwd").equals("")) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			return;
		}
		// The response handler branches on respCode; every code except "000" clears the saved
		// password and login flag, so a failed auto-login is not retried on the next resume.
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String json) {

				// Dismissed first because a "000" reply starts sendUserInfoRequest, which shows
				// the dialog again.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// 一级数据
				Map rspMap = parseJsonMap(json);

				if (rspMap.get("respCode") != null
						&& rspMap.get("respCode").toString().equals("000")) {

					PreferencesUtils.putString(getActivity(),
							PreferencesUtils.AUTHENTICATIONSTATUS, rspMap.get("isAuthentication")
									.toString());

					PreferencesUtils.putString(getActivity(),
							PreferencesUtils.MERID, rspMap.get("merId")
									.toString());
					// The token stored here authorises sendUserInfoRequest, so it must be saved
					// before that call.
					PreferencesUtils.putString(getActivity(),
							PreferencesUtils.TOKEN, rspMap.get("token")
									.toString());

					if (rspMap.containsKey("realName")
							&& rspMap.get("realName") != null) {
					PreferencesUtils.putString(getActivity(),
							PreferencesUtils.REALNAME, rspMap.get("realName")
									.toString());
					}

					// A missing role is stored as "0", so MainStart always finds a value.
					if (rspMap.containsKey("roleType")
							&& rspMap.get("roleType") != null) {
						roleType = rspMap.get("roleType").toString();
					PreferencesUtils.putString(getActivity(),
							PreferencesUtils.ROLETYPE, rspMap.get("roleType")
									.toString());
					}else{
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.ROLETYPE, "0");
						roleType = "0";
					}

					List<Map<String, Object>> bodyMap = new ArrayList<Map<String, Object>>();
					// Each item adds its text followed by "@"; e.g. news "a" and "b" give "a@b@",
					// and an item without the key adds nothing.
					if (rspMap.containsKey("newsInfo")) {
						bodyMap = (List<Map<String, Object>>) rspMap
								.get("newsInfo");
						for (int i = 0; i < bodyMap.size(); i++) {
							str_news += bodyMap.get(i).containsKey("news") ? bodyMap
									.get(i).get("news").toString() + "@" : "";
							str_title += bodyMap.get(i).containsKey("title") ? bodyMap
									.get(i).get("title").toString() + "@"
									: "";
						}
					}

					// 请求用户客户信息
					try {
						// The profile request uses the merId and token saved just above, so it has
						// to follow them.
						sendUserInfoRequest();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (rspMap.get("respCode") != null
						&& rspMap.get("respCode").toString().equals("110")) {// 在其他地方登录
					// "110": the account is logged in elsewhere; the dialog receives the typed
					// credentials and an empty face type.
					sp.edit().putString("loginPwd", "").commit();
					sp.edit().putBoolean("login", false).commit();
					AuthUtils.showReplaceDialog(getActivity(), et_username
							.getText().toString(), et_password.getText()
							.toString(),"");
				} else if (rspMap.get("respCode") != null
						&& rspMap.get("respCode").toString().equals("120")) {// 需要人脸识别
					// "120": face verification is needed; the face type is fetched first and then
					// passed to the same dialog.
					sp.edit().putString("loginPwd", "").commit();
					sp.edit().putBoolean("login", false).commit();
					try {
						getBaiduFaceVerifyType();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (rspMap.get("respCode") != null
						&& rspMap.get("respCode").toString().equals("130")) {// 注销
					// "130": the account is cancelled; only a dialog is shown.
					sp.edit().putString("loginPwd", "").commit();
					sp.edit().putBoolean("login", false).commit();
					AuthUtils.showCancelLoginDialog(getActivity());
				} else {
					// Any other code clears the credentials without showing a message.
					sp.edit().putString("loginPwd", "").commit();
					sp.edit().putBoolean("login", false).commit();
				}

			}

			@Override
			public void onErrorResponse() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A transport failure leaves the saved credentials untouched, so auto-login may
				// retry on a later resume.
				showToast(getResources().getString(
						R.string.error_prompt));
			}

		}.post(url, param);

	}

	public void sendUserInfoRequest() throws JSONException {
		LogUtil.i(TAG, "sendUserInfoRequest: ");
		// Reads the merchant id and token saved by the login reply; on any code other than "000"
		// the dialog closes and the user stays on this screen.
		progressDialog.show();


		String url = UrlConstants.getUserInfo();

		JSONObject param = new JSONObject();
		param.put("merId",
				PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));

		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String json) {
				LogUtil.i(TAG, "onResponse: "+json);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Map rspMap = parseJsonMap(json);
				// 一级数据

				if (rspMap.get("respCode") != null
						&& rspMap.get("respCode").toString().equals("000")) {
					LogUtil.i(TAG, "onResponse: ");
					if(rspMap.containsKey("phone")&&rspMap.get("phone") != null){
						// 手机号
						String phone = rspMap.get("phone").toString();
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.PHONE, phone);
					}
					if(rspMap.containsKey("isProtocol")&&rspMap.get("isProtocol") != null){
						// 是否签署协议
						String isProtocol = rspMap.get("isProtocol").toString();
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.ISPROTOCOL, isProtocol);

						// A signed protocol ("1") resets ProtocolShow to "0"; other values leave
						// it as it was.
						if(isProtocol.equals("1")){
							sp.edit().putString("ProtocolShow", "0").commit();
						}
						LogUtil.i("ProtocolShow:" + sp.getString("ProtocolShow", "0"));
					}
					if(rspMap.containsKey("couponStatus")&&rspMap.get("couponStatus") != null){
						// 优惠券状态
						String couponStatus = rspMap.get("couponStatus").toString();
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.COUPONSTATUS, couponStatus);
					}
					// 会员状态
					if(rspMap.containsKey("memberType")&&rspMap.get("memberType") != null){
						String memberType = rspMap.get("memberType").toString();
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.MEMBERTYPE, memberType);
					}
					// 用户的认证状态
					if(rspMap.containsKey("authenticationStatus")&&rspMap.get("authenticationStatus") != null){
						String authenticationStatus = rspMap.get("authenticationStatus").toString();
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.AUTHENTICATIONSTATUS, authenticationStatus);
					}
					// 结算周期
					if(rspMap.containsKey("paymentType")&&rspMap.get("paymentType") != null){
						String paymentType = rspMap.get("paymentType").toString();
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.PAYMENTTYPE, paymentType);
					}
					if(rspMap.containsKey("isAppType")&&rspMap.get("isAppType") != null){
						PreferencesUtils.putString(getActivity(),
								PreferencesUtils.ISAPPTYPE, rspMap.get("isAppType").toString());
					}


					// Reached only on "000", after every optional profile field present has been
					// stored.
					MainStart();

				}

			}

			public void onErrorResponse() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				showToast(getResources().getString(
						R.string.error_prompt));
			}
		}.postToken(url, param, PreferencesUtils.getString(getActivity(),
				PreferencesUtils.TOKEN));

	}



	// 登陆成功之后调入主页面
	private void MainStart() {

		LogUtil.i(TAG, "MainStart: " );
		LogUtil.i("MainStart用来存储登陆的信息" );
		sp.edit().putString("username", et_username.getText().toString())
				.commit();
		sp.edit().putLong("loginTime", System.currentTimeMillis()).commit();
		// An empty password field, as in auto-login, keeps the stored hash; otherwise the field is
		// hashed the same way sendLoginRequest does, so both modes store the same value.
		sp.edit()
				.putString("loginPwd", et_password.getText().toString().equals("")
						? sp.getString("loginPwd", "") : MD5Util.md5(et_password.getText().toString().replaceAll(" ", "")))
				.commit();
		// Setting the flag makes the next onResume log in again automatically.
		sp.edit().putBoolean("login", true).commit();
		LogUtil.i(TAG, "MainStart: username "+et_username.getText().toString());

		roleType = PreferencesUtils.getString(getActivity(),PreferencesUtils.ROLETYPE,"0");

		Utils.SetHide(getActivity());
		Intent intent = new Intent(getActivity(), MainActivity.class);
		// Pass along the "@"-joined strings built from the login reply.
		intent.putExtra("news", str_news);
		intent.putExtra("title", str_title);
		startActivity(intent);
		// Closing the login screen keeps it off the back stack behind MainActivity.
		finish();
		showToast("登录成功");
	}

	/**
	 * 获取百度人脸框架类型
	 * @throws JSONException
	 */
	public void getBaiduFaceVerifyType() throws JSONException {

		// Posts an empty body with the stored token; on any code other than "000" the dialog is
		// only dismissed.
		progressDialog.show();
		String url = UrlConstants.getBaiduFaceVerifyType();

		JSONObject param = new JSONObject();

		HttpRequest task = new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String json) {
				progressDialog.dismiss();
				LogUtil.i(TAG, "onResponse: "+json);
				// 一级数据
				Map rspMap = parseJsonMap(json);
				if (rspMap.get("respCode") != null
						&& rspMap.get("respCode").toString().equals("000")) {

					if(rspMap.containsKey("baiduTime")&&rspMap.get("baiduTime") != null){
						// 百度人脸识别动作等待时间 秒
						String baiduTime = rspMap.get("baiduTime").toString();
						// The server gives seconds and the face SDK's liveness timeout uses
						// milliseconds, e.g. "8" becomes 8000.
						FaceEnvironment.TIME_LIVENESS_MODULE = (Long.valueOf(baiduTime) * 1000);
					}
					// 人脸框架类型
					String FaceType = rspMap.get("FaceType").toString();
					// Opens the same dialog as code "110", this time with the face type taken from
					// the reply.
					AuthUtils.showReplaceDialog(getActivity(), et_username
							.getText().toString(), et_password.getText()
							.toString(),FaceType);
				}

			}

			// Errors here show no message, unlike the two other requests.
			public void onErrorResponse() {
				progressDialog.dismiss();
			}
		};

		task.postToken(url, param,
				PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}
	/**
	 * Gives helper classes this activity as their Context and Activity.
	 */
	protected Activity getActivity() {
		return this;
	}

}
