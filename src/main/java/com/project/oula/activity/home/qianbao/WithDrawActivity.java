/*
 * Screen for withdrawing wallet balance to a settlement card. Each resume posts the merchant id to
 * the fee-info endpoint, and the reply fills fields for the fee, settlement type, voucher state
 * and amount limits before the fee breakdown is redrawn. Each edit of the amount box reruns
 * showMoney, which uses feestr and withdrawalType from the latest reply. The confirm button checks
 * the typed amount against the cached balance and the T1 limits. It then either sends the user to
 * set a pay password or opens a PwdPanView popup, whose getNumber callback posts the withdrawal
 * and finishes the screen on respCode "000".
 */
package com.project.oula.activity.home.qianbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PwdPanView;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.tixian.MessageListOldActivity;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "deprecation" })
public class WithDrawActivity extends BaseActivity implements PwdPanView.panListener{
	private String key="";
	private Button bt_ensure_withdraw;
	private EditText et_inputmoney; 
	private TextView TextView;  //最低提现金额
	private TextView tv_fee1;
	private TextView tv_fee2;
	private TextView tv_fee3;
	private TextView mText_withdr_type;
	private TextView mText_jianmian;

	private Dialog dialog;
	// Net amount as a float string, for example "98.0" for an input of 100 and a fee of "2". The
	// withdrawal request sends the box text instead of this value.
	private String transAmt;//最终实际提现额度
	private View parent;
	private PopupWindow popupWindowPwd;
	private ImageButton  leftButton;
	private TextView rightButton;

	private TextView text_qbtx;

	// Balance cached from preferences when the view is built. Confirm parses it with
	// Float.parseFloat, so it must hold a number.
	private String mymoney;

	// Replaced wholesale by each fee-info response.
	private Map<String, Object> mapdata =new HashMap<>();
	// Fee as a decimal string, "2" until a fee-info reply supplies feeT0. It must stay parseable
	// by BigDecimal and Float because both showMoney and the fee reply subtract it.
	private String feestr="2";

	private String withdrawalType="";// 0-没有提现券并不参加活动,1-已有提现券,2-提现券不在活动周期内
	private String dexchangeType="";  //0-T0提现 1-T1提现
	// The T0 limits are stored in minFeeAmtd and maxFeeAmtd, while the confirm checks and the
	// label read only the T1 pair. An empty string means no limit was received, and the check is
	// skipped.
	private String minFeeAmtd="";
	private String minFeeAmtT1="";
	private String minFeeAmtt="";
	private String maxFeeAmtd="";
	private String maxFeeAmtT1="";
	private String maxFeeAmtt="";
	// Sent with the withdrawal. It becomes "T0" only when dexchangeType is "0".
	private String transType = "T1";//T0 T1 默认T1

	private View view;
	private Button bt_t0,bt_t1;
	private TextView mText_share_content;
	private int count_withdr=0;

	@Override
	public void initLayout() {
		setContentView(R.layout.tixian);
		// Anchor view for the password popup, which is shown at its bottom.
		parent=findViewById(R.id.main);
	}

	@Override
	public void initView() {
		rightButton=(TextView) findViewById(R.id.rightButton);
		et_inputmoney= (EditText) findViewById(R.id.et_inputmoney);

		// Read once per creation and not refreshed on resume.
		mymoney= PreferencesUtils.getString(getActivity(),PreferencesUtils.AVLAMT);
		et_inputmoney.setHint("可用余额（"+mymoney+"）元");
		tv_fee1= (TextView) findViewById(R.id.tv_fee1);
		text_qbtx=(TextView) findViewById(R.id.text_qbtx);
		tv_fee2= (TextView) findViewById(R.id.tv_fee2);
		tv_fee3= (TextView) findViewById(R.id.tv_fee3);
		TextView = (TextView) findViewById(R.id.TextView);
		mText_share_content = (TextView) findViewById(R.id.mText_share_content);
		view = findViewById(R.id.view);
		leftButton=  (ImageButton) findViewById(R.id.leftButton);
		bt_t0 = (Button) findViewById(R.id.bt_t0);
		bt_t1 = (Button) findViewById(R.id.bt_t1);
		mText_withdr_type = (TextView) findViewById(R.id.mText_withdr_type);
		mText_jianmian = (TextView) findViewById(R.id.mText_jianmian);
		// Putting the full balance into the box also fires the text watcher, so the breakdown
		// updates at once.
		text_qbtx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				et_inputmoney.setText(mymoney);
			}
		});
		et_inputmoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				showMoney(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		bt_ensure_withdraw=(Button)findViewById(R.id.bt_ensure_withdraw);

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),MessageListOldActivity.class);
				intent.putExtra("title","提现记录");
				startActivity(intent);
			}
		});

		bt_ensure_withdraw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checked first because Float.parseFloat throws on an empty string.
				if(et_inputmoney.getText().toString().trim().equals("")){
					showToast(getActivity(),"请输入提现金额");
					return;
				}

				float lmymony=Float.parseFloat(mymoney);
				float  lmoney_withdr=Float.parseFloat(et_inputmoney.getText().toString().trim());
				// Example: balance "100" and input 150 give the toast and clear the box.
				if(lmymony<lmoney_withdr){
					showToast(getActivity(),"提现金额大于余额");
					et_inputmoney.setText("");
					return;
				}
				// Example: with minFeeAmtT1 "10", an input of 5 is rejected. Each limit applies
				// only once the fee reply has filled it.
				if(!minFeeAmtT1.trim().equals("") && lmoney_withdr<Float.parseFloat(minFeeAmtT1.trim())){
					showToast(getActivity(),"提现金额不能为小于"+minFeeAmtT1+"元");
					et_inputmoney.setText("");
					return;
				}
				if(!maxFeeAmtT1.trim().equals("") && lmoney_withdr>Float.parseFloat(maxFeeAmtT1.trim())){
					showToast(getActivity(),"提现金额不能为大于"+maxFeeAmtT1+"元");
					et_inputmoney.setText("");
					return;
				}
				//校验交易密码是否已设置
				String isSettransPwd=PreferencesUtils.getString(getActivity(),PreferencesUtils.ISSETTRANSPWD);
				// A stored "0" means no pay password is set. The fee-info reply rewrites this flag
				// from isSetTransPwd, so it reflects the last resume.
				if(isSettransPwd.equals("0")){
					Utils.showToast(getActivity(), "请设置支付密码");

					Intent intent=new Intent(getActivity(),AddPayPwdActivity.class);
					startActivity(intent);
				} else{
					operateDialogNew(getActivity());
				}

			}
		});
	}

	private void showMoney(CharSequence s)
	{
		// The amount comes from the box's current text, while s is used only to detect and trim
		// extra decimals.
		String money=et_inputmoney.getText().toString().trim();
		if(money.equals("")){
			money="0";
		}
		// A lone "." cannot be parsed as a number, so it is replaced by "0".
		if(money.equals(".")){
			et_inputmoney.setText("0");
			money="0";
		}
		// Example: "12.345" has three digits after the dot and is cut to "12.34". setText fires
		// this watcher again, but the two-decimal text passes unchanged, and the cursor is moved
		// to the end.
		if(s.toString().contains(".") && (s.length()-1-s.toString().indexOf(".")) > 2)
		{
			s = s.toString().subSequence(0,
					s.toString().indexOf(".") + 3);
			et_inputmoney.setText(s);
			money=s.toString();
			et_inputmoney.setSelection(s.length());
		}
		BigDecimal lmoney=new BigDecimal(money);
		BigDecimal feemin=new BigDecimal(feestr);
		BigDecimal tolmoney=lmoney.subtract(feemin);
		tv_fee1.setText(money+"元");

		// With "1" the voucher covers the fee, so 100 shows net "100.0". With "0" or "2" the fee
		// is subtracted: 100 minus "2" gives "98.0". An empty type, before any fee reply, matches
		// no case and leaves these views as they were.
		switch (withdrawalType) {
			case "1": {//1-已有提现券
				mText_withdr_type.setText("已选择");
				mText_jianmian.setText(feestr + "元");
				transAmt = "" + Float.parseFloat(money);
				tv_fee3.setText(transAmt + "元");
			}
			break;
			case "2":
			case "0": {    //0-没有提现券并不参加活动
				mText_withdr_type.setText("未选择");
				mText_jianmian.setText("0.00元");
				transAmt = "" + (Float.parseFloat(money) - Float.parseFloat(feestr));
				tv_fee3.setText(transAmt + "元");
			}
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		PreferencesUtils.getString(getActivity(), PreferencesUtils.WITHDRAWALSTATUS,"0");
		try {
			// Refetched on every resume, so returning from the pay-password screens refreshes the
			// password flag and limits.
			sendMerFeeRequest();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// Called from getNumber with the password typed in the popup. Code "000" shows success and
	// finishes the screen. Any other code shows respDesc, and a missing respCode falls back to the
	// generic error string.
	public void sendWithDrawRequest(String pwd) throws JSONException
	{
		progressDialog.show();
		String url_withdr=UrlConstants.getDoAllyOut();
		JSONObject object=new JSONObject();
		object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
		object.put("transType",transType);
		object.put("withdrawalType",withdrawalType);
		// The raw typed text is sent, not the computed net amount.
		object.put("transAmt",et_inputmoney.getText().toString().trim());
		// The password is passed through MD5Util.md5 before it is added to the request.
		object.put("transPwd", MD5Util.md5(pwd));
		object.put("appType","android");

		new HttpRequest(getApplicationContext()){
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Map<String,Object> returnBackMoneyResultBaen= (Map<String, Object>) parseJsonMap(response);
				if(returnBackMoneyResultBaen.get("respCode")!=null){
					if(returnBackMoneyResultBaen.get("respCode").toString().equals("000")){
						showToast(getActivity(),"发起提现成功");
						getActivity().finish();
						if(dialog!=null){
							dialog.dismiss();
						}
					}else{
						showToast(getActivity(),returnBackMoneyResultBaen.get("respDesc").toString());
						if(dialog!=null){
							dialog.dismiss();
						}
					}
				}else{
					Object respDesc=returnBackMoneyResultBaen.get("respDesc");
					showToast(getActivity(),respDesc!=null?respDesc.toString():getResources().getString(R.string.error_prompt));
					if(dialog!=null){
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
				if(dialog!=null){
					dialog.dismiss();
				}
			}

		}.postToken(url_withdr,object,PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));

	}

	// 查询商户手续费接口
	public void sendMerFeeRequest() throws JSONException
	{
		// The progress dialog is dismissed in both the success and the error callback.
		progressDialog.show();
		String url_pay=UrlConstants.getMerFeeInfo();
		JSONObject object=new JSONObject();
		object.put("merId", PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
		object.put("appType","android");
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				mapdata= (Map<String, Object>) parseJsonMap(response);
				LogUtil.i("提现", "onResponse: "+mapdata.toString());
				if(mapdata.get("respCode")!=null) {
					if (mapdata.get("respCode").toString().equals("000")) {
						// Each field is overwritten only when its key is present and non-null, so
						// defaults or earlier values survive missing keys.
						if(mapdata.containsKey("isSetTransPwd")){
							if(mapdata.get("isSetTransPwd")!=null){
								PreferencesUtils.putString(getActivity(),PreferencesUtils.ISSETTRANSPWD,mapdata.get("isSetTransPwd").toString());
							}
						}
						if(mapdata.containsKey("feeT0")){
							if(mapdata.get("feeT0") !=null){
								feestr=mapdata.get("feeT0").toString();
							}
						}
						if(mapdata.containsKey("dexchangeType")){
							if(mapdata.get("dexchangeType") !=null){
								dexchangeType=mapdata.get("dexchangeType").toString();
							}
						}
						if(mapdata.containsKey("withdrawalType")){
							if(mapdata.get("withdrawalType") !=null){
								withdrawalType=mapdata.get("withdrawalType").toString();
							}
						}

						// "0" selects T0 and shows its button. Any other value, including an empty
						// one, selects T1 and shows the extra view.
						if (dexchangeType.equals("0")) {
							transType = "T0";
							bt_t0.setVisibility(View.VISIBLE);
							bt_t1.setVisibility(View.INVISIBLE);
							view.setVisibility(View.GONE);
							mText_share_content.setText("提现时间 6:00-22:00      提现完成后10分钟内到结算卡");
						} else {
							transType = "T1";
							bt_t0.setVisibility(View.GONE);
							bt_t1.setVisibility(View.VISIBLE);
							view.setVisibility(View.VISIBLE);
							mText_share_content.setText("提现时间 6:00-22:00      提现完成后一个工作日后到结算卡");
						}
						if(mapdata.containsKey("minFeeAmtT0")){
							if(mapdata.get("minFeeAmtT0") !=null){
								minFeeAmtd=mapdata.get("minFeeAmtT0").toString();
							}
						}
						if(mapdata.containsKey("minFeeAmtT1")){
							if(mapdata.get("minFeeAmtT1") !=null){
								minFeeAmtT1=mapdata.get("minFeeAmtT1").toString();
							}
						}
						if(mapdata.containsKey("maxFeeAmtT0")){
							if(mapdata.get("maxFeeAmtT0") !=null){
								maxFeeAmtd=mapdata.get("maxFeeAmtT0").toString();
							}
						}
						if(mapdata.containsKey("maxFeeAmtT1")){
							if(mapdata.get("maxFeeAmtT1") !=null){
								maxFeeAmtT1=mapdata.get("maxFeeAmtT1").toString();
							}
						}
						// Example: with an empty box the amount is "0". An input of 100 with fee
						// "2" gives transAmt "98.0".
						String money=et_inputmoney.getText().toString().trim();
						if(money.equals("")){
							money="0";
						}
						float timoney=Float.parseFloat(money)-Float.parseFloat(feestr);
						tv_fee1.setText(money+"元");
						transAmt=timoney+"";
						tv_fee2.setText(feestr+"元");
						// With a voucher the net line shows "0.00元" here, while the discount line
						// shows the fee.
						if(withdrawalType.equals("1")){//1-已有提现券
							mText_withdr_type.setText("已选择");
							mText_jianmian.setText(feestr+"元");
							tv_fee3.setText("0.00元");
						}else{
							mText_withdr_type.setText("无此优惠券");
							tv_fee3.setText(transAmt+"元");
							mText_jianmian.setText("0.00元");
						}
						// The label always shows the T1 minimum, whichever settlement type was
						// chosen.
						TextView.setText("单笔最低提现金额："+minFeeAmtT1+"元");
					}
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.postToken(url_pay,object,PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
	}

	// Dims the window to half opacity, then shows the password pad at the bottom. This activity
	// registers as the pad's listener, so a completed entry arrives in getNumber.
	private void operateDialogNew(Activity context)
	{
		backgroundAlpha(0.5f);
		PwdPanView view=new PwdPanView();
		view.setPanListener(this);
		View layout=view.getView(getActivity());
		ImageButton back= (ImageButton) layout.findViewById(R.id.leftButton);
		TextView tv_wjmm= (TextView) layout.findViewById(R.id.tv_wjmm);
		popupWindowPwd=new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowPwd.setFocusable(true);
		// A non-null background lets the popup close on an outside touch or back press. The
		// dismiss listener then restores the window alpha.
		popupWindowPwd.setBackgroundDrawable(new BitmapDrawable());
		popupWindowPwd.setOnDismissListener(new poponDismissListener());
		popupWindowPwd.setAnimationStyle(R.style.animation);
		popupWindowPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindowPwd.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindowPwd.dismiss();
			}
		});
		tv_wjmm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(getActivity(),ModifyPayPwdStep1Activity.class);
				startActivity(intent);
			}
		});
	}

	// Restores full opacity whenever the popup closes, whether by the back button, an outside
	// touch or any other dismissal.
	public class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	//设置添加屏幕的背景透明度
	public void backgroundAlpha(float bgAlpha)
	{
		// The alpha applies to the whole activity window, from 0.0 (transparent) to 1.0 (opaque).
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	public void getNumber(String pwd) {
		try {
			sendWithDrawRequest(pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Builds a non-cancelable prompt with a title and two button labels. The bind button closes it
	// and opens XYKtActivity with the shop URL, and the other button just closes it.
	public void showWithdrDialog(String title,String bindstr,String nobindstr)
	{
		final Dialog dialogs = new Dialog(getActivity(),R.style.flashbuyDialog);
		@SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_prompt_dialog, null);
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setText(title);
		TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
		bt_bind.setText(bindstr);
		bt_bind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
				Intent intent=new Intent(getActivity(),XYKtActivity.class);
				intent.putExtra("content",new UrlConstants_html(getActivity()).getUrl_jf_shop());
				startActivity(intent);
			}
		});
		View mView = view.findViewById(R.id.mView);
		TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
		bt_nobind.setVisibility(View.VISIBLE);
		bt_nobind.setText(nobindstr);
		mView.setVisibility(View.VISIBLE);

		bt_nobind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
			}
		});
		dialogs.setCancelable(false);
		dialogs.setContentView(view);
		dialogs.show();

	}


}
