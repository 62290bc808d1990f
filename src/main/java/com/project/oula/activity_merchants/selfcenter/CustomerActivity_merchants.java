/*
 * Shows a contact screen whose entries open an in-app support chat, place a call to the app's
 * phone number, open the app's web address, or copy the app name through Utils. All clicks go
 * through one onClick that dispatches on view id. The chat entry builds the visitor profile from
 * stored preferences and labels it by the stored real-name status.
 */
package com.project.oula.activity_merchants.selfcenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtevia.view.util.PreferencesUtils;
import com.paradigm.botkit.BotKitClient;
import com.paradigm.botkit.ChatActivity;
import com.paradigm.botlib.VisitorInfo;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.util.Utils;

public class CustomerActivity_merchants extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private ImageButton leftButton;
	private LinearLayout mLin_kfrx,mLin_wxgz,mLin_url,mLin_customer;
	
	@Override
	public void initLayout() {
		setContentView(R.layout.activity_customer_merchants);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		mLin_kfrx = (LinearLayout) findViewById(R.id.mLin_kfrx);
		mLin_wxgz = (LinearLayout) findViewById(R.id.mLin_wxgz);
		mLin_url = (LinearLayout) findViewById(R.id.mLin_url);
		mLin_customer = (LinearLayout) findViewById(R.id.mLin_customer);
		
		initData();
	}

	public void initData(){
		tv_title.setText("联系我们");
		
		leftButton.setOnClickListener(this);
		mLin_kfrx.setOnClickListener(this);
		mLin_wxgz.setOnClickListener(this);
		mLin_url.setOnClickListener(this);
		mLin_customer.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the back button and all four entries and dispatches on the clicked
		// view's id.
		switch(v.getId()){
			case R.id.leftButton:
				finish();
				break;
			case R.id.mLin_customer: {
				// The chat client is initialised on each tap, before the visitor is set and the
				// chat screen opens.
				BotKitClient.getInstance().init(this,"YOUR_BOTKIT_ACCESS_KEY");
				String realName = PreferencesUtils.getString(getActivity(), PreferencesUtils.REALNAME);
				String username = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID);
				String nickName = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERCHANTNAME);
				String mobile = PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE);
				String remarks = "用户ID："+ username;

				String authStatus = PreferencesUtils.getString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS);

				// Status "-1" replaces the nickname with a label, "0", "1" and "2" put a label
				// before realName, and any other value keeps the stored merchant name; e.g. "1"
				// with realName "A" gives nickname "已实名用户A" and adds "，已实名用户" to remarks.
				if(authStatus.equals("-1")){
					nickName = "未实名用户";
					remarks += "，未实名用户";

				}else if(authStatus.equals("0")){
					nickName = "实名失败用户"+realName;
					remarks += "，实名失败用户";

				}else if(authStatus.equals("1")){
					nickName = "已实名用户"+realName;
					remarks += "，已实名用户";

				}else if(authStatus.equals("2")){
					nickName = "实名中用户"+realName;
					remarks += "，实名中用户";

				}

				VisitorInfo visitor = new VisitorInfo();
				// The visitor's userName is the real name, while the merchant id only appears
				// inside remarks.
				visitor.userName = realName;
				visitor.nickName = nickName;
				visitor.phone = mobile;
				visitor.remarks = remarks;
				BotKitClient.getInstance().setVisitor(visitor);
				Intent intent = new Intent();
				intent.setClass(this, ChatActivity.class);
				startActivity(intent);

				break;
			}
			case R.id.mLin_kfrx:
				operateDialog();
				break;
			case R.id.mLin_url: {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(R.string.app_url)));
				startActivity(intent);
				break;
			}
			case R.id.mLin_wxgz:
				Utils.setCopy_Text(getActivity(),getResources().getString(R.string.app_name));
				break;
		}
	}
	
	private void operateDialog() {
		// ACTION_CALL dials without a confirmation step, so it is started only when the phone
		// permission check passes; otherwise a toast asks the user to enable it.
		boolean is_phone = Utils.Permission_CALL_PHONE(getActivity());
		if (is_phone) {
			final String app_phone = getResources().getString(R.string.app_phone);
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:"+app_phone));
			startActivity(intent);
			
		}else{
			showToast(getActivity(),"请开启电话权限");
		}
	}
	
	/**
	 * Opens a chat with the given number through a custom URI scheme if the messaging app's
	 * package is installed, else shows a toast.
	 */
	private void startQQ(String qq) {
		if (checkApkExist(this, "com.tencent.mobileqq")) {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq+ "&version=1")));
		} else {
			Toast.makeText(this, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Null or empty names give false; otherwise getApplicationInfo throws NameNotFoundException
	 * when the package is unknown, which also yields false.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
