/*
 * Shows a contact screen whose rows each start one action: dialing a support number, copying text
 * to the clipboard, opening a website, or opening an online chat. initView looks up the views and
 * then calls initData, which wires each row to onClick and initializes the chat client with an
 * access key from resources. onClick dispatches on the clicked view's id. The chat branch reads
 * stored user fields from preferences, builds a visitor record, registers it with the chat client
 * and then launches the chat screen. The token row is shown and clickable only when
 * UrlConstants.IF_SERVER_IP is true.
 */
package com.project.oula.activity.selfcenter.next;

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
import com.project.oula.http.HttpRequest;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

public class CustomerActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton leftButton;
	private TextView tv_title;

	private LinearLayout mLin_kfrx,mLin_wxgz,mLin_url,mLin_customer;

	private LinearLayout mLin_token;
	private TextView mText_token;


	@Override
	public void initLayout() {
		// 设置界面视图
		setContentView(R.layout.activity_customer);
	}

	@Override
	public void initView() {
		//头标题
		tv_title=findViewById(R.id.tv_title);
		//头返回
		leftButton=findViewById(R.id.leftButton);

		mLin_kfrx=findViewById(R.id.mLin_kfrx);
		mLin_wxgz=findViewById(R.id.mLin_wxgz);
		mLin_url=findViewById(R.id.mLin_url);
		mLin_customer=findViewById(R.id.mLin_customer);
		mLin_token=findViewById(R.id.mLin_token);

		// initData must run after the lookups above, because it dereferences these fields and
		// would hit null views if called earlier.
		initData();
	}

	public void initData() {
		tv_title.setText("联系我们");
		leftButton.setOnClickListener(this);

		mLin_kfrx.setOnClickListener(this);
		mLin_wxgz.setOnClickListener(this);
		mLin_url.setOnClickListener(this);
		mLin_customer.setOnClickListener(this);

		String accessKey = getResources().getString(R.string.BotKitClient_accessKey);
        // The chat client is initialized here so that setVisitor and the ChatActivity launch in
        // onClick find it ready.
        BotKitClient.getInstance().init(this,accessKey);

		// When the flag is false the token row is hidden and gets no listener, so its onClick
		// branch cannot be reached.
		if (UrlConstants.IF_SERVER_IP){
			mLin_token.setVisibility(View.VISIBLE);
			mLin_token.setOnClickListener(this);
		}else {
			mLin_token.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.leftButton:
				finish();
				break;

			case R.id.mLin_kfrx://客服热线
				operateDialog();
				break;

			case R.id.mLin_wxgz://微信公众号
				String app_name = getResources().getString(R.string.app_name);
				Utils.setCopy_Text(getActivity(), app_name);
				break;

			case R.id.mLin_url://官网
				String app_url = getResources().getString(R.string.app_url);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri url = Uri.parse(app_url);
				intent.setData(url);
				startActivity(intent);
				break;

			case R.id.mLin_token:
				String merId = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID);
				String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
				String agentId = HttpRequest.agentId;
				String appType = "android";
				// Concatenated as-is without URL encoding, so merId 12, token t and agentId 3 give
				// "?merId=12&token=t&agentId=3&appType=android".
				String user = "?merId="+merId+"&token="+token+"&agentId="+agentId+"&appType="+appType;
				Utils.setCopy_Text(getActivity(), user);
				break;

			case R.id.mLin_customer://在线客服
				String realname = PreferencesUtils.getString(getActivity(), PreferencesUtils.REALNAME);	//用户名
				String merid = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID);//用户ID
				String merchantName = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERCHANTNAME);	//商户名称
				String phone = PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE);
				String daata = "用户ID：" + merid;

				String authenticationStatus = PreferencesUtils.getString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS);//实名认证状态【-1：未实名认证；0：实名认证失败；1：实名认证完成；2：审核中】
				// A status outside -1 to 2 leaves the remarks as just the user ID line and keeps
				// the stored merchant name. For status "1" and realname "A", the remarks gain the
				// verified suffix and the nickname becomes the verified prefix followed by "A".
				if (authenticationStatus.equals("-1")){
					daata = daata+"，未实名用户";
					merchantName = "未实名用户";
				}else if (authenticationStatus.equals("0")){
					daata = daata+"，实名失败用户";
					merchantName = "实名失败用户"+realname;
				}else if (authenticationStatus.equals("1")){
					daata = daata+"，已实名用户";
					merchantName = "已实名用户"+realname;
				}else if (authenticationStatus.equals("2")){
					daata = daata+"，实名中用户";
					merchantName = "实名中用户"+realname;
				}

				VisitorInfo visitor = new VisitorInfo();
				visitor.userName = realname;		//用户名
				visitor.nickName = merchantName;	//昵称
				visitor.phone = phone;		//手机号
				visitor.remarks = daata;		//备注
				// The visitor is registered before ChatActivity starts so the chat session carries
				// these fields.
				BotKitClient.getInstance().setVisitor(visitor);
				Intent intent2 = new Intent();
				intent2.setClass(CustomerActivity.this, ChatActivity.class);
				startActivity(intent2);
				break;
		}
	}

	private void operateDialog() {
		// Without the permission only a toast is shown; no permission request is made here.
		if (Utils.Permission_CALL_PHONE(getActivity()))//检查拨打电话权限
		{
			String kefudianhua = getResources().getString(R.string.app_phone);//客服电话

			Intent intent = new Intent();
			// ACTION_CALL places the call at once instead of opening the dialer, which is why the
			// phone permission is checked first.
			intent.setAction(Intent.ACTION_CALL);//直接拨打电话
			intent.setData(Uri.parse("tel:"+kefudianhua));//传递拨打的电话号码
			startActivity(intent);
		}else
		{
			showToast(getActivity(), "请开启电话权限");
		}
	}


	/**
	 * 跳转到腾讯客服QQ
	 */
	private void startQQ(String qqNum) {
		// The QQ app is checked first so the mqqwpa link is launched only when the app is present;
		// otherwise a toast is shown.
		if (checkApkExist(CustomerActivity.this, "com.tencent.mobileqq")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum + "&version=1"));
			startActivity(intent);
		} else {
			Toast.makeText(this, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检测该包名所对应的应用是否存在
	 */
	public boolean checkApkExist(Context context, String packageName) {
		// A null or empty package name returns false without querying the PackageManager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// getApplicationInfo throws NameNotFoundException for a package it does not know, and
			// the catch below turns that into false.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
