/*
 * Shows a paged list of the user's transaction records, fetched by POST from the order-list
 * endpoint, along with two amount totals and a filter screen. initView wires up the list and
 * requests page 1, and onResume, pull-to-refresh and a returned filter each reset page to 1 and
 * request again. Load-more increments page and appends the next page to apk_list. Both request
 * methods share the page counter and the filter fields set in onActivityResult. Tapping a row
 * copies that record's fields into an Intent for MessageContentActivity.
 */
package com.project.oula.activity.home.jyjl;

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
 * 交易记录列表显示
 */
public class TransactActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	private XListView transactXListView;
	private ImageView mImage_transact_kf;
	private LinearLayout mLin_transact_sx;
	// 当前页码
	private int page = 1;
	private TextView mText_transact_today, mText_transact_months;
	/**
	 * Rows shown by the list, one map per order as parsed from the response's ordersInfo. A full
	 * reload replaces this reference, while load-more appends to it.
	 */
	private List<Map<String, Object>> apk_list = new ArrayList<Map<String, Object>>();
	private Transact_ListAdapter adapter;
	/**
	 * The str1..str7, str_ordernum, accType, orderId, remark and strtype fields hold the tapped
	 * record's values for the detail Intent. strtransStat, startDate, endDate, cdType and
	 * couponType hold filter values that both requests send.
	 */
	private String str1 = "", str2 = "", str3 = "", str4 = "", str5 = "", str6 = "", str7 = "", str_ordernum = "",accType="",orderId="",remark="",strtype="",strtransStat="",startDate="",endDate="",cdType="",couponType="",mString_type="",channelType="";
	/**
	 * Holds the orderType filter sent to the server, unlike strtype, which is the orderType of the
	 * tapped row.
	 */
	private String type = "";
	private ImageButton leftButton;

	public void initLayout() {
		setContentView(R.layout.activity_transact);
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		mLin_transact_sx = (LinearLayout) findViewById(R.id.mLin_transact_sx);
		// Runs before setAdapter below, because it looks up transactXListView.
		initListView();
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		mImage_transact_kf = (ImageView) findViewById(R.id.mImage_transact_kf);
		mText_transact_today = (TextView) findViewById(R.id.mText_transact_today);
		mText_transact_months = (TextView) findViewById(R.id.mText_transact_months);
		mImage_transact_kf.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		mLin_transact_sx.setOnClickListener(this);
		// The adapter starts on the empty apk_list so the list exists before the first response
		// arrives.
		adapter = new Transact_ListAdapter(getActivity(), apk_list);
		transactXListView.setAdapter(adapter);
		transactXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				list_OnItemClickListener(position);
			}
		});
		try {
			sendAgentIdRequest();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen reloads from the first page with the current filters,
		// dropping any pages added by load-more.
		page =1;
		try {
			sendAgentIdRequest();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * @param position
	 * @Description 点击条目进入详情内容
	 */
	private void list_OnItemClickListener(int position) {
		// The clicked position is one more than the record's index, so each lookup uses position -
		// 1. For example, a tap at position 1 reads apk_list index 0. Every optional key falls
		// back to an empty string when it is absent or null.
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

		// "S" maps to success and "F" to failure. Any other non-null status shows as pending, and
		// an absent status leaves the text empty.
		if (apk_list.get(position - 1).containsKey("orderStatus")
				&& apk_list.get(position - 1).get("orderStatus") != null) {
			if (apk_list.get(position - 1).get("orderStatus").toString().equals("S")) {
				str3 = "交易成功";
			} else if (apk_list.get(position - 1).get("orderStatus").toString().equals("F")) {
				str3 = "交易失败";
			}else{
				str3 = "待处理";
			}
		} else {
			str3 = "";
		}
		
		
		// Only transPayType "20" adds the "  升级" suffix, which is appended to the type label built
		// below.
		if (apk_list.get(position - 1).containsKey("transPayType") && apk_list.get(position - 1).get("transPayType") != null) {
			if(apk_list.get(position - 1).get("transPayType").toString().equals("20")){
				mString_type="  升级";
			}else{
				mString_type="";
			}
		}else{
			mString_type="";
		}

		// The channel gets a two-space prefix so it can be appended directly to the type label in
		// the Intent extra.
		if (apk_list.get(position - 1).containsKey("channelType") && apk_list.get(position - 1).get("channelType") != null) {
			channelType="  "+apk_list.get(position - 1).get("channelType").toString();
		}else{
			channelType="";
		}

		// Exact codes are tested in order, except for the "52" and "55" prefix branches. A code
		// such as "5210" matches "52" and becomes 银联小额. Any "55..." code shows the app name
		// without the upgrade suffix. For example, orderType "200" with transPayType "20" and
		// channel "X" produces "支付宝_二维码  升级  X" in str4.
		if (apk_list.get(position - 1).containsKey("orderType") && apk_list.get(position - 1).get("orderType") != null) {
			strtype = apk_list.get(position - 1).get("orderType").toString();
			if(strtype.equals("100")){
				str4 = "佣金_代理"+mString_type;
			}else if(strtype.equals("200")){
				str4 = "支付宝_二维码"+mString_type;
			}else if(strtype.equals("300")){
				str4 = "微信_二维码"+mString_type;
			}else if(strtype.equals("400")){
				str4 = "NFC"+mString_type;
			}else if(strtype.equals("500")){
				str4 = "银联在线"+mString_type;
			}else if(strtype.startsWith("52")){
				str4 = "银联小额"+mString_type;
			}else if(strtype.startsWith("55")){
				str4=getResources().getString(R.string.app_name);
			}else if(strtype.equals("600")){
				str4 = "卡头 "+mString_type;
			}else if(strtype.equals("700")){
				str4 = "提现_现金"+mString_type;
			}else if(strtype.equals("800")){
				str4 = "转账"+mString_type;
			}else if(strtype.equals("110")){
				str4 = "佣金_流量"+mString_type;
			}else if(strtype.equals("210")){
				str4 = "支付宝_扫码"+mString_type;
			}else if(strtype.equals("220")){
				str4 = "支付宝_服务窗"+mString_type;
			}else if(strtype.equals("310")){
				str4 = "微信_扫码"+mString_type;
			}else if(strtype.equals("320")){
				str4 = "微信_公众号"+mString_type;
			}else if(strtype.equals("710")){
				str4 = "提现_佣金"+mString_type;
			}else if(strtype.equals("900")){
				str4 = "京东_二维码"+mString_type;
			}else if(strtype.equals("910")){
				str4 = "京东_扫码"+mString_type;
			}else if(strtype.equals("1300")){
				str4 = "QQ钱包_二维码"+mString_type;
			}else if(strtype.equals("1310")){
				str4 = "QQ钱包_扫码"+mString_type;
			}else if(strtype.equals("1000")){
				str4 = "百度钱包"+mString_type;
			}else if(strtype.equals("1100")){
				str4 = "翼支付钱包"+mString_type;
			}else if(strtype.equals("1200")){
				str4 = "银联钱包"+mString_type;
			}
		} else {
			str4 = "";
		}

		if (apk_list.get(position - 1).containsKey("orderAmt") && apk_list.get(position - 1).get("orderAmt") != null) {
			str5 = apk_list.get(position - 1).get("orderAmt").toString();
		} else {
			str5 = "";
		}

		if (apk_list.get(position - 1).containsKey("orderNum") && apk_list.get(position - 1).get("orderNum") != null) {
			str_ordernum = apk_list.get(position - 1).get("orderNum").toString();
		} else {
			str_ordernum = "";
		}

		if (apk_list.get(position - 1).containsKey("orderFee") && apk_list.get(position - 1).get("orderFee") != null) {
			// The fee is parsed as a float and turned back into text, so "2" becomes "2.0" and
			// "1.5" stays "1.5". The stored value must be numeric text.
			str6 = "" + Float.valueOf(apk_list.get(position - 1).get("orderFee").toString());
		} else {
			str6 = "";
		}

		if (apk_list.get(position - 1).containsKey("createDateTime")
				&& apk_list.get(position - 1).get("createDateTime") != null) {
			str7 = apk_list.get(position - 1).get("createDateTime").toString();
		} else {
			str7 = "";
		}
		
		String finishStatus ="";
		if (apk_list.get(position - 1).containsKey("finishStatus")
				&& apk_list.get(position - 1).get("finishStatus") != null) {
			finishStatus = apk_list.get(position - 1).get("finishStatus").toString();
		} else {
			finishStatus = "";
		}
		String couponAmt="";
		if (apk_list.get(position - 1).containsKey("couponAmt")
				&& apk_list.get(position - 1).get("couponAmt") != null) {
			couponAmt = apk_list.get(position - 1).get("couponAmt").toString();
		} else {
			couponAmt = "";
		}
		
		// This local shadows the couponType filter field, so opening a detail never changes the
		// filter sent with later requests.
		String couponType="";
		if (apk_list.get(position - 1).containsKey("couponType")
				&& apk_list.get(position - 1).get("couponType") != null) {
			couponType = apk_list.get(position - 1).get("couponType").toString();
		} else {
			couponType = "";
		}
		
		String finishErrorInfo="";
		if (apk_list.get(position - 1).containsKey("finishErrorInfo")
				&& apk_list.get(position - 1).get("finishErrorInfo") != null) {
			finishErrorInfo = apk_list.get(position - 1).get("finishErrorInfo").toString();
		} else {
			finishErrorInfo = "";
		}
		
		String finishDate="";
		if (apk_list.get(position - 1).containsKey("finishDate")
				&& apk_list.get(position - 1).get("finishDate") != null) {
			finishDate = apk_list.get(position - 1).get("finishDate").toString();
		} else {
			finishDate = "";
		}
		
		String withdrawalFee="";
		if (apk_list.get(position - 1).containsKey("withdrawalFee")
				&& apk_list.get(position - 1).get("withdrawalFee") != null) {
			withdrawalFee = apk_list.get(position - 1).get("withdrawalFee").toString();
		} else {
			withdrawalFee = "";
		}
		
		String withdrawalFeeReturn="";
		if (apk_list.get(position - 1).containsKey("withdrawalFeeReturn")
				&& apk_list.get(position - 1).get("withdrawalFeeReturn") != null) {
			withdrawalFeeReturn = apk_list.get(position - 1).get("withdrawalFeeReturn").toString();
		} else {
			withdrawalFeeReturn = "";
		}
		
		if (apk_list.get(position - 1).containsKey("accType")
				&& apk_list.get(position - 1).get("accType") != null) {
			accType = apk_list.get(position - 1).get("accType").toString();
		} else {
			accType = "";
		}
		
		if (apk_list.get(position - 1).containsKey("orderId")
				&& apk_list.get(position - 1).get("orderId") != null) {
			orderId = apk_list.get(position - 1).get("orderId").toString();
		} else {
			orderId = "";
		}
		
		if (apk_list.get(position - 1).containsKey("remark")
				&& apk_list.get(position - 1).get("remark") != null) {
			remark = apk_list.get(position - 1).get("remark").toString();
		} else {
			remark = "";
		}
		String fullOrderNum="";
		if (apk_list.get(position - 1).containsKey("fullOrderNum")
				&& apk_list.get(position - 1).get("fullOrderNum") != null) {
			fullOrderNum = apk_list.get(position - 1).get("fullOrderNum").toString();
		} else {
			fullOrderNum = "";
		}
		Intent intent = new Intent(getActivity(), MessageContentActivity.class);
		intent.putExtra("str1", str1);
		intent.putExtra("str2", str2);
		intent.putExtra("str3", str3);
		// The detail screen receives the type label with the channel suffix joined on.
		intent.putExtra("str4", str4+channelType);
		intent.putExtra("str5", str5);
		intent.putExtra("str6", str6);
		intent.putExtra("str7", str7);
		intent.putExtra("orderId", orderId);
		intent.putExtra("ordernum", str_ordernum);
		intent.putExtra("fullOrderNum", fullOrderNum);
		intent.putExtra("accType", accType);
		intent.putExtra("strtype", strtype);
		intent.putExtra("remark", remark);
		intent.putExtra("finishDate", finishDate);
		intent.putExtra("finishErrorInfo", finishErrorInfo);
		intent.putExtra("finishStatus", finishStatus);
		intent.putExtra("couponAmt", couponAmt);
		intent.putExtra("couponType", couponType);
		intent.putExtra("withdrawalFee", withdrawalFee);
		intent.putExtra("withdrawalFeeReturn", withdrawalFeeReturn);
		if (apk_list.get(position - 1).containsKey("cdType") && apk_list.get(position - 1).get("cdType") != null){
			intent.putExtra("cdType", apk_list.get(position - 1).get("cdType").toString());
		}else{
			intent.putExtra("cdType", "");
		}
		// Map.get already returns null for a missing key, so a null check alone covers both the
		// absent and the null case.
		if (apk_list.get(position - 1).get("transPayType") != null){
			intent.putExtra("transPayType", apk_list.get(position - 1).get("transPayType").toString());
		}else{
			intent.putExtra("transPayType", "");
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The kf image and the left button both close this screen.
		case R.id.mImage_transact_kf:
			finish();
			break;
		case R.id.leftButton:
			finish();
			break;
		case R.id.mLin_transact_sx:
			// Request code 102 is the one onActivityResult checks before reading filter values.
			startActivityForResult(new Intent(getActivity(), SearchActivity.class), 102);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Filters are applied only when the search screen returns result code 111 for request 102.
		// The values are stored in the fields both request methods read, and onRefresh then
		// reloads page 1.
		if (requestCode == 102 && resultCode == 111) {
			Bundle bundle = data.getExtras();
			strtransStat = bundle.getString("transStat");
			type=bundle.getString("orderType");
			startDate =bundle.getString("startDate");
			endDate=bundle.getString("endDate");
			cdType=bundle.getString("cdType");
			couponType=bundle.getString("couponType");
			onRefresh();
		}
	}

	/**
	 * Loads the current page with all active filters and replaces the whole list. It is used for
	 * the first load, on resume, on pull-to-refresh and after filtering.
	 */
	public void sendAgentIdRequest() throws JSONException {
		progressDialog.show();
		String url = UrlConstants.getqueryOrderListUrl();
		JSONObject params = new JSONObject();
		params.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
		params.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
		params.put("transStat", strtransStat);
		params.put("orderType", type);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("cdType", cdType);
		params.put("couponType", couponType);
		params.put("pageNum", page);
		// The page size is sent as the string "10", not a number.
		params.put("pageSize", "10");
		params.put("appType", "android");
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				LogUtil.i(BaseActivity.TAG, "result: " + result);
				// Stops the pull and load indicators before parsing, so they end even when
				// respCode is not "000".
				onLoad();
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(result);
				// Only respCode "000" changes the screen. Any other code leaves the existing rows
				// and totals as they are, with only the progress dialog dismissed.
				if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
					List<Map<String, Object>> ordersInfo_list = (List<Map<String, Object>>) map.get("ordersInfo");
					// The response list becomes apk_list, and a new adapter is built on it. The
					// old adapter was created with the previous list object, so it would not see
					// the new rows.
					apk_list = ordersInfo_list;
					adapter = new Transact_ListAdapter(getActivity(), apk_list);
					transactXListView.setAdapter(adapter);
					LogUtil.i(BaseActivity.TAG, "onResponse: " + apk_list.toString());
					// An empty result hides the list entirely instead of showing an empty list.
					if (apk_list.size() == 0) {
						transactXListView.setVisibility(View.GONE);
					} else {
						transactXListView.setVisibility(View.VISIBLE);
					}
					// Both totals are shown with a "¥" prefix. If the response has no such key,
					// the label shows ¥0.00.
					if (map.containsKey("tradeAmt")) {
						mText_transact_today.setText("¥" + map.get("tradeAmt").toString());
					} else {
						mText_transact_today.setText("¥0.00");
					}

					if (map.containsKey("throughAmt")) {
						mText_transact_months.setText("¥" + map.get("throughAmt").toString());
					} else {
						mText_transact_months.setText("¥0.00");
					}

				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				onLoad();
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.postToken(url, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}

	/**
	 * Turns on pull-to-refresh, load-more and automatic loading, and registers this activity for
	 * onRefresh and onLoadMore. It must run before the adapter is set in initView.
	 */
	private void initListView() {
		transactXListView = (XListView) findViewById(R.id.homelistview);
		transactXListView.setPullRefreshEnable(true);
		transactXListView.setPullLoadEnable(true);
		transactXListView.setAutoLoadEnable(true);
		transactXListView.setXListViewListener(this);
		transactXListView.setRefreshTime(getTime());
	}

	/**
	 * Requests the page that onLoadMore has already incremented, using the same filters as a full
	 * reload. On success it appends the results, and on failure it rolls page back.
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
		params.put("cdType", cdType);
		params.put("couponType", couponType);
		params.put("pageNum", page);
		params.put("pageSize", "10");
		params.put("appType", "android");
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String result) {
				LogUtil.i(BaseActivity.TAG, "result: " + result);
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(result);
				if (map.get("respCode") != null) {
					if (map.get("respCode").toString().equals("000")) {
						List<Map<String, Object>> ordersInfo_list = (List<Map<String, Object>>) map.get("ordersInfo");
						// Rows are added to the same list object that the current adapter was
						// created with, so notifying the adapter shows the appended page.
						for (int i = 0; i < ordersInfo_list.size(); i++) {
							apk_list.add(ordersInfo_list.get(i));
						}
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page adds nothing and shows a no-data toast, but page stays
						// incremented.
						if (ordersInfo_list.size() == 0) {
							showToast(getActivity(), "暂无数据");
						}
					} else {
						// Undoes onLoadMore's increment so the next attempt requests the same
						// page. For example, if page is raised from 2 to 3 and the request fails,
						// it drops back to 2, and the next load-more requests page 3 again.
						page--;
						onLoad();
					}
				} else {
					page--;
					onLoad();
				}
			}

			@Override
			public void onErrorResponse() {
				page--;
				onLoad();
				progressDialog.dismiss();
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.postToken(url, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}

	private String getTime() {
		// The format is two-digit month and day followed by 24-hour time, and the result is shown
		// as the list's last-refresh label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// A pull-down always restarts from page 1, so sendAgentIdRequest replaces rather than
		// appends.
		page = 1;
		try {
			sendAgentIdRequest();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		// The page is incremented before the request, and sendAgentIdRequestMore lowers it again
		// if the request fails.
		page++;
		try {
			sendAgentIdRequestMore();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends both the refresh and the load-more indicators, whichever was active, and stamps the
	 * current time as the refresh label.
	 */
	private void onLoad() {
		transactXListView.stopRefresh();
		transactXListView.stopLoadMore();
		transactXListView.setRefreshTime(getTime());
	}
}
