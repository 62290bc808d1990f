/*
 * Shows the merchant's order list page by page, with pull-to-refresh, pull-up loading and two
 * totals taken from the same response. initView wires the views and sends the first request.
 * onRefresh resets page to 1, and sendAgentIdRequest then replaces the whole list. onLoadMore
 * raises page, and sendAgentIdRequestMore appends the new rows, stepping page back when that load
 * fails. Filter fields shared by both requests are set from SearchActivity_merchants in
 * onActivityResult, which then refreshes. Tapping a row copies its fields into extras, turns
 * status and order-type codes into labels, and opens MessageContentActivity.
 */
package com.project.oula.activity_merchants.trading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.jyjl.MessageContentActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own XListView listener for refresh and load-more, and as the click listener for
 * the back button, mImage_transact_kf and the filter row.
 */
public class TransactActivity_merchants extends BaseActivity implements
		XListView.IXListViewListener,View.OnClickListener {
	
	private ImageButton leftButton;
	private ImageView mImage_transact_kf;
	private LinearLayout mLin_transact_sx;
	private TextView mText_transact_today;
	private TextView mText_transact_months;
	
	private XListView transactXListView;
	private Transact_ListAdapter_merchants adapter;

	private String type = "";
	/**
	 * One-based page number sent as pageNum. It is reset to 1 on refresh, raised before each
	 * load-more, and lowered again when that load fails.
	 */
	private int page = 1;
	/**
	 * Rows currently shown, each a map from response field names such as orderNum and orderAmt to
	 * their values. A refresh replaces the list; load-more adds to it in place.
	 */
	private List<Map<String, Object>> apk_list = new ArrayList<Map<String, Object>>();
	/**
	 * Values that list_OnItemClickListener rebuilds on each row click and passes on as extras of
	 * the same names. Being fields, they keep the previous click's values until reassigned.
	 */
	private String str1="",str2="",str3="",str4="",str5="",str6="",str7="";
	private String str_ordernum = "";
	private String accType="";
	private String orderId="";
	private String remark = "";
	private String strtype = "";
	/**
	 * strtransStat, type, startDate and endDate make up the search filter. They stay empty until
	 * the search screen returns, and every page request sends them unchanged, so later pages match
	 * the first.
	 */
	private String strtransStat = "";
	private String startDate = "";
	private String endDate = "";
	
	/**
	 * Never assigned in this class, so the cdType extra falls back to empty text when the row has
	 * no cdType.
	 */
	private String cdType = "";
	private String couponType = "";
	private String mString_type = "";//是否升级
	private String channelType = "";

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_transact_merchants);
	}

	@Override
	public void initView() {
		mLin_transact_sx = (LinearLayout) findViewById(R.id.mLin_transact_sx);
		// Must run before the adapter is attached below, because transactXListView is looked up in
		// it.
		initListView();
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		mImage_transact_kf = (ImageView) findViewById(R.id.mImage_transact_kf);
		
		mText_transact_today = (TextView) findViewById(R.id.mText_transact_today);
		mText_transact_months = (TextView) findViewById(R.id.mText_transact_months);
		
		mImage_transact_kf.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		mLin_transact_sx.setOnClickListener(this);
		
		adapter = new Transact_ListAdapter_merchants(getActivity(), apk_list);
		transactXListView.setAdapter(adapter);
		
		transactXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				list_OnItemClickListener(position);
			}
		});
		try {
			// The first load uses page 1 and empty filters. A JSONException while building the
			// parameters is only printed, and the list stays empty.
			sendAgentIdRequest();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * 列表中点击事件
	 */
	private void list_OnItemClickListener(int position) {
		// position 0 is the list header; ignore header and footer clicks
		if (position < 1 || position > apk_list.size()) {
			return;
		}
		// Each field check treats a missing key and a null value alike and gives empty text. A
		// click at position 3, for example, reads apk_list index 2.
		if (apk_list.get(position - 1).containsKey("cardNo") && apk_list.get(position - 1).get("cardNo") != null) {
			str1 = apk_list.get(position - 1).get("cardNo").toString();
		} else {
			str1 = "";
		}
		if (apk_list.get(position - 1).containsKey("bankName") && apk_list.get(position - 1).get("bankName") != null) {
			str2 = apk_list.get(position - 1).get("bankName").toString();
		} else {
			str2 = "";
		}
		if (apk_list.get(position - 1).containsKey("orderStatus") && apk_list.get(position - 1).get("orderStatus") != null) {

			// S gives the success label and F the failure label. Any other non-null status,
			// including empty text, shows as pending.
			if (apk_list.get(position - 1).get("orderStatus").toString().equals("S")) {
				str3 = "交易成功";
			} else if(apk_list.get(position - 1).get("orderStatus").toString().equals("F"))
							{
								str3 = "交易失败";
					}else
					{
						str3="待处理";
					}
		} else {
			str3 = "";
		}
		if (apk_list.get(position - 1).containsKey("transPayType")&& apk_list.get(position - 1).get("transPayType") != null) {
			// Only transPayType 20 adds the upgrade suffix, which is then appended to most of the
			// order-type labels below.
			if(apk_list.get(position - 1).get("transPayType").toString().equals("20"))
			{
				mString_type="  升级";
				
			}else
			{
				mString_type="";
			}
		} else {
		mString_type ="";
		}
		if (apk_list.get(position - 1).containsKey("channelType") && apk_list.get(position - 1).get("channelType") != null) {
			channelType="  "+apk_list.get(position - 1).get("channelType").toString();
			
		} else {
			channelType="";
		}
		
		if (apk_list.get(position - 1).containsKey("orderType") && apk_list.get(position - 1).get("orderType") != null) {
			strtype = apk_list.get(position - 1).get("orderType").toString();
			// Exact codes are tested in order, with two prefix tests in between. For example, 520
			// matches the 52 prefix and gets the small-amount UnionPay label. 5500 matches the 55
			// prefix and gets the app name without the upgrade suffix. A code not listed, such as
			// 999, assigns nothing, so str4 keeps the previous click's label.
			if(strtype.equals("100"))
			{
				str4 = "佣金_代理"+mString_type;
			}
			else if(strtype.equals("200"))
			{
				str4="支付宝_二维码"+mString_type;
			}else if(strtype.equals("300"))
			{
				str4="微信_二维码"+mString_type;
			}else if(strtype.equals("400"))
			{
				str4="NFC"+mString_type;
			}else if(strtype.equals("500"))
			{
				str4="银联在线" +mString_type;
			}else if(strtype.startsWith("52"))
			{
				str4="银联小额"+mString_type;
			}else if(strtype.startsWith("55"))
			{
				str4 = getResources().getString(R.string.app_name);
			}
			else if(strtype.equals("600"))
			{
				str4="卡头 " + mString_type;
			}
			else if(strtype.equals("700"))
			{
				str4="提现_现金" + mString_type;
			}
			else if(strtype.equals("800"))
			{
				str4="转账" + mString_type;
			}
			else if(strtype.equals("110"))
			{
				str4="佣金_流量" + mString_type;
			}
			else if(strtype.equals("210"))
			{
				str4="支付宝_扫码" + mString_type;
			}
			else if(strtype.equals("220"))
			{
				str4="支付宝_服务窗"+ mString_type;
			}
			else if(strtype.equals("310"))
			{
				str4="微信_扫码" + mString_type;
			}
			else if(strtype.equals("320"))
			{
				str4="微信_公众号" + mString_type;
			}
			else if(strtype.equals("710"))
			{
				str4="提现_佣金" + mString_type;
			}else if(strtype.equals("900"))
			{
				str4="京东_二维码" + mString_type;
			}else if(strtype.equals("910"))
			{
				str4="京东_扫码" + mString_type;
			}else if(strtype.equals("1300"))
			{
				str4="QQ钱包_二维码" + mString_type;
			}else if(strtype.equals("1310"))
			{
				str4="QQ钱包_扫码" + mString_type;
			}else if(strtype.equals("1000"))
			{
				str4="百度钱包" + mString_type;
			}else if(strtype.equals("1100"))
			{
				str4="翼支付钱包" + mString_type;
			}else if(strtype.equals("1200"))
			{
				str4="银联钱包" + mString_type;
			}
		
		}else {

			str4 = "";
		}
		if (apk_list.get(position - 1).containsKey("orderAmt") && apk_list.get(position - 1).get("orderAmt") != null) {
			
			str5 = apk_list.get(position - 1).get("orderAmt").toString();
		} else {
			str5 = "";
		}
		if (apk_list.get(position - 1).containsKey("orderNum") && apk_list.get(position - 1).get("orderNum") != null) {
			str_ordernum = apk_list.get(position - 1).get("orderNum").toString();
		}else {
			str_ordernum = "";
		}
		if (apk_list.get(position - 1).containsKey("orderFee") && apk_list.get(position - 1).get("orderFee") != null) {
			// Passing through Float changes the text form, so a fee of 2 becomes 2.0 and 0.50
			// becomes 0.5. Text that is not a number throws NumberFormatException here.
			str6 = ""+Float.valueOf(apk_list.get(position - 1).get("orderFee").toString());
		} else {
			str6 = "";
		}
		if (apk_list.get(position - 1).containsKey("createDateTime") && apk_list.get(position - 1).get("createDateTime") != null) {
			str7 = apk_list.get(position - 1).get("createDateTime").toString();
		} else {
			str7 = "";
		}
		if(apk_list.get(position -1).containsKey("finishStatus") && apk_list.get(position - 1).get("finishStatus") != null){
			apk_list.get(position -1).get("finishStatus").toString();
		}
		
		if (apk_list.get(position - 1).containsKey("couponAmt") && apk_list.get(position - 1).get("couponAmt") != null) {
			apk_list.get(position - 1).get("couponAmt").toString();
		}
		if (apk_list.get(position - 1).containsKey("couponType") && apk_list.get(position - 1).get("couponType") != null) {
			apk_list.get(position - 1).get("couponType").toString();
		}
		
		if (apk_list.get(position - 1).containsKey("finishErrorInfo") && apk_list.get(position - 1).get("finishErrorInfo") != null) {
			apk_list.get(position - 1).get("finishErrorInfo").toString();
		}
		
		if (apk_list.get(position - 1).containsKey("finishDate") && apk_list.get(position - 1).get("finishDate") != null) {
			apk_list.get(position - 1).get("finishDate").toString();
		}
		
		// Unlike the str fields, these locals start empty on every click, so values from an
		// earlier row cannot carry over.
		String withdrawalFeeReturn = "";
		
		if (apk_list.get(position - 1).containsKey("withdrawalFeeReturn") && apk_list.get(position - 1).get("withdrawalFeeReturn") != null) {
			withdrawalFeeReturn = apk_list.get(position - 1).get("withdrawalFeeReturn").toString();
		} else {
			withdrawalFeeReturn = "";
		}
		
		String withdrawalFee = "";
		if (apk_list.get(position - 1).containsKey("withdrawalFee") && apk_list.get(position - 1).get("withdrawalFee") != null) {
			withdrawalFee = apk_list.get(position - 1).get("withdrawalFee").toString();
		} else {
			withdrawalFee = "";
		}
		
		
		if (apk_list.get(position - 1).containsKey("accType") && apk_list.get(position - 1).get("accType") != null) {
			accType = apk_list.get(position - 1).get("accType").toString();
		} else {
			accType = "";
		}
		if (apk_list.get(position - 1).containsKey("orderId") && apk_list.get(position - 1).get("orderId") != null) {
			orderId = apk_list.get(position - 1).get("orderId").toString();
		} else {
			orderId = "";
		}
		if (apk_list.get(position - 1).containsKey("remark") && apk_list.get(position - 1).get("remark") != null) {
			remark = apk_list.get(position - 1).get("remark").toString();
		} else {
			remark = "";
		}
		// Stays empty when the row lacks fullOrderNum or holds null for it.
		String fullOrderNum = "";
		if(apk_list.get(position - 1).containsKey("fullOrderNum")&&apk_list.get(position - 1).get("fullOrderNum")!=null )
		{
			fullOrderNum = apk_list.get(position - 1).get("fullOrderNum").toString();
		}
		Intent apk_intent = new Intent(getActivity(),MessageContentActivity.class);
		apk_intent.putExtra("str1", str1);
		apk_intent.putExtra("str2", str2);
		apk_intent.putExtra("str3", str3);
		apk_intent.putExtra("str4", str4);
		apk_intent.putExtra("str5", str5);
		apk_intent.putExtra("str6", str6);
		apk_intent.putExtra("str7", str7);
		apk_intent.putExtra("orderId", orderId);
		apk_intent.putExtra("ordernum", str_ordernum);
		apk_intent.putExtra("fullOrderNum",fullOrderNum);
		apk_intent.putExtra("accType", accType);
		apk_intent.putExtra("strtype", strtype);
		apk_intent.putExtra("remark", remark);
		
		// These five extras are always sent as empty text, whatever the row contains.
		apk_intent.putExtra("finishDate", "");
		apk_intent.putExtra("finishErrorInfo", "");
		apk_intent.putExtra("finishStatus","");
		apk_intent.putExtra("couponAmt","");
		apk_intent.putExtra("couponType","");
		apk_intent.putExtra("withdrawalFee",withdrawalFee);
		apk_intent.putExtra("withdrawalFeeReturn",withdrawalFeeReturn);
		// Uses the row's cdType when it is non-null, otherwise the field's empty value.
		apk_intent.putExtra("cdType", apk_list.get(position - 1).get("cdType") != null?apk_list.get(position - 1).get("cdType").toString():cdType);
		
		// Sends the raw transPayType code, not the suffix derived from it, or empty text when it
		// is missing.
		apk_intent.putExtra("transPayType", apk_list.get(position -1).get("transPayType") != null ? apk_list.get(position -1).get("transPayType").toString() : "");
		startActivity(apk_intent);
		
	}

	@Override
	public void onClick(View v) {
		// The back button and mImage_transact_kf both close the screen. The filter row opens the
		// search screen with request code 102, which onActivityResult checks.
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.mImage_transact_kf:
			finish();
			break;
		case R.id.mLin_transact_sx:
			Intent intent = new Intent(getActivity(),SearchActivity_merchants.class); 
			startActivityForResult(intent, 102);
			break;
		}
	}
	
	/**
	 * 获取到筛选条件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 111 for request 102 carries filters. Other results, such as backing out
		// of search, leave the current filter and list as they are.
		if(requestCode == 102 && resultCode == 111) {
			Bundle bundle = data.getExtras();
			strtransStat = bundle.getString("transStat");
			type = bundle.getString("orderType");
			startDate = bundle.getString("startDate");
			endDate = bundle.getString("endDate");
			// Refreshing resets page to 1, so filtered results start from the first page.
			onRefresh();
		}
	}
	
	
	/**
	 * 第一次请求
	 */
	public void sendAgentIdRequest() throws JSONException {

		// Both response callbacks dismiss this dialog.
		progressDialog.show();
		String url = UrlConstants.getqueryOrderListUrl();
		JSONObject params = new JSONObject();
		params.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
		params.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
		params.put("transStat", strtransStat);
		params.put("orderType", type);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		// pageNum is whatever page callers set just before calling. pageSize is fixed at 10 and
		// sent as text.
		params.put("pageNum", page);
		params.put("pageSize", "10");
		params.put("appType", "android");
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String response) {
				// Stops both list indicators first, so they clear even when respCode is not 000.
				onLoad();
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(response);
				LogUtil.i("11111"+"queryOrderList：" + response);
				// Any respCode other than 000, or none at all, leaves the current rows and totals
				// on screen.
				if(map.get("respCode") != null && map.get("respCode").toString().equals("000")) {

					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("ordersInfo");
					// Replaces the list and builds a new adapter over it, so rows loaded from
					// later pages are dropped and the list restarts at page 1.
					apk_list = list;
					adapter = new Transact_ListAdapter_merchants(getActivity(), apk_list);
					transactXListView.setAdapter(adapter);
					// An empty first page hides the list entirely; a later non-empty refresh shows
					// it again.
					if(apk_list.size() == 0) {
						transactXListView.setVisibility(View.GONE);
					}else{
						transactXListView.setVisibility(View.VISIBLE);
					}
					// Each total falls back to ¥0.00 only when its key is absent. Otherwise its
					// value's text follows the yen sign.
					if(map.containsKey("tradeAmt")){
						mText_transact_today.setText("¥"+map.get("tradeAmt").toString());
					}else {
						mText_transact_today.setText("¥0.00");
					}
					if(map.containsKey("throughAmt")){
						mText_transact_months.setText("¥"+map.get("throughAmt").toString());
					}else {
						mText_transact_months.setText("¥0.00");
					}
				}
			}
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				onLoad();
				// A network error keeps whatever rows were already shown and only reports the
				// failure.
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.postToken(url, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}
	
	/**
	 * 初始化XListView
	 */
	private void initListView() {
		transactXListView = (XListView) findViewById(R.id.homelistview);
		// Enables both pull-down refresh and pull-up loading; this class handles both through
		// onRefresh and onLoadMore.
		transactXListView.setPullRefreshEnable(true);
		transactXListView.setPullLoadEnable(true);
		transactXListView.setAutoLoadEnable(true);
		transactXListView.setXListViewListener(this);
		transactXListView.setRefreshTime(getTime());
	}
	
	/**
	 * 上拉加载更多请求
	 */
	public void sendAgentIdRequestMore() throws JSONException {
		progressDialog.show();
		String url = UrlConstants.getqueryOrderListUrl();
		JSONObject params = new JSONObject();
		params.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
		params.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
		params.put("transStat", strtransStat);
		params.put("orderType", type);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("pageNum", page);
		params.put("pageSize", "10");
		params.put("appType", "android");
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(response);
				// On a missing or non-000 respCode, page is stepped back so the next pull-up asks
				// for the same page again. For example, a failed page 3 returns page to 2, and the
				// next onLoadMore requests 3 again.
				if(map.get("respCode") != null) {
					if(map.get("respCode").toString().equals("000")) {
						List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("ordersInfo");
						// New rows are added to the existing list, and the existing adapter is
						// told to redraw, so earlier pages stay in place.
						for (int i = 0; i < list.size(); i++) {
							apk_list.add(list.get(i));
						}
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page only shows a toast. page is not stepped back here, so the
						// next pull-up asks for the page after it.
						if(list.size() == 0) {
							showToast(getActivity(), "暂无数据");
						}
					}
					else {
						page--;
						onLoad();
					}
				}
				else {
					page--;
					onLoad();
				}
			}
			@Override
			public void onErrorResponse() {
				// A network error rolls page back just like a rejected response.
				page--;
				onLoad();
				progressDialog.dismiss();
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.postToken(url, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}
	
	/**
	 * 获取刷新时间文本
	 */
	private String getTime() {
		// Month-day hour:minute text in the China locale, shown as the last-refresh time by
		// initListView and onLoad.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// Must be set before the request, because sendAgentIdRequest reads page when building its
		// parameters.
		page = 1;
		try {
			sendAgentIdRequest();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		// Raised before the request, since sendAgentIdRequestMore sends the current page. The
		// failure paths there undo this step.
		page++;
		try {
			sendAgentIdRequestMore();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears both the refresh and the load-more indicators, whichever gesture started the request,
	 * then stamps the new refresh time.
	 */
	private void onLoad() {
		transactXListView.stopRefresh();
		transactXListView.stopLoadMore();
		transactXListView.setRefreshTime(getTime());
	}
}
