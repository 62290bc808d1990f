/*
 * Shows a paged, pull-to-refresh list of order records fetched from the server, filtered by an
 * order-type code chosen in a popup of seven buttons. `type`, `page` and `apk_list` are shared
 * state: `onRefresh` sets `page` to 1 and `sendAgentIdRequest` replaces the list, while
 * `onLoadMore` increments `page` and `sendAgentIdRequestMore` appends to the list, undoing the
 * increment on failure. `initView` picks the first filter from the "title" extra and issues the
 * first request. Tapping a row copies its map entries into an Intent for `MessageContentActivity`.
 */
package com.project.oula.activity.home.tixian;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.jyjl.MessageContentActivity;
import com.project.oula.adapter.MessageListAdapter;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `IXListViewListener` so the list view calls back into `onRefresh` and `onLoadMore` on
 * pull gestures.
 */
public class MessageListOldActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView homelistview;
	private MessageListAdapter adapter;
	private TextView tv_title, tv_right;
	private RelativeLayout rel_title;
	private ImageButton leftButton;
	/**
	 * Order-type code sent as "orderType" in both requests; the first popup button sets it to an
	 * empty string, and `initView` sets it to "700" or "800".
	 */
	private String type = "";
	private TextView tv_fl1, tv_fl2, tv_fl3, tv_fl4, tv_fl5,tv_fl6,tv_7;
	/**
	 * Rebuilt on every tap of `tv_right`; `setInitTvs` dismisses it, so `pw` and the seven button
	 * fields must have been assigned by that tap first.
	 */
	PopupWindow pw;
	private View views;
	/**
	 * One-based page number sent as "pageNum": reset by `onRefresh`, raised by `onLoadMore`,
	 * lowered again when a load-more request fails.
	 */
	private int page = 1;
	/**
	 * Rows backing the adapter; a first-page response replaces this reference, while a load-more
	 * response adds to it in place.
	 */
	private List<Map<String, Object>> apk_list = new ArrayList<Map<String, Object>>();
	/**
	 * `str1` to `str7` and the other strings below are scratch values for the detail Intent,
	 * cleared at the start of each row tap.
	 */
	private String str1 = "";
	private String str2 = "";
	private String str3 = "";
	private String str4 = "";
	private String str5 = "";
	private String str6 = "";
	private String str7 = "";
	private String str_ordernum = "";
	private String accType = "";
	private String strtype = "";

	@Override
	public void initLayout() {
		setContentView(R.layout.messagelistold);
	}

	/**
	 * Closes the popup and returns all seven filter buttons to the unselected look; each button
	 * handler calls this first and then highlights only itself.
	 */
	public void setInitTvs() {
		pw.dismiss();
		tv_fl1.setBackgroundResource(R.drawable.shape_button_gray);
		tv_fl2.setBackgroundResource(R.drawable.shape_button_gray);
		tv_fl3.setBackgroundResource(R.drawable.shape_button_gray);
		tv_fl4.setBackgroundResource(R.drawable.shape_button_gray);
		tv_fl5.setBackgroundResource(R.drawable.shape_button_gray);
		tv_fl6.setBackgroundResource(R.drawable.shape_button_gray);
		tv_7.setBackgroundResource(R.drawable.shape_button_gray);
		tv_fl1.setTextColor(getResources().getColor(R.color.blues));
		tv_fl2.setTextColor(getResources().getColor(R.color.blues));
		tv_fl3.setTextColor(getResources().getColor(R.color.blues));
		tv_fl4.setTextColor(getResources().getColor(R.color.blues));
		tv_fl5.setTextColor(getResources().getColor(R.color.blues));
		tv_fl6.setTextColor(getResources().getColor(R.color.blues));
		tv_7.setTextColor(getResources().getColor(R.color.blues));
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		initListView();
		views = (View) findViewById(R.id.views);
		rel_title = (RelativeLayout) findViewById(R.id.rel_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		// The "title" extra is required here and is read again when the initial `type` is chosen.
		tv_title.setText(getIntent().getExtras().getString("title"));
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh layout is inflated on every tap and the seven `TextView` fields are
				// rebound to it, so they always point at the newest popup.
				final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final ViewGroup layout = (ViewGroup) inflater
						.inflate(R.layout.fenlei, null, true);
				RelativeLayout views = (RelativeLayout) layout
						.findViewById(R.id.viewalpha);
				LinearLayout liness = (LinearLayout) layout
						.findViewById(R.id.liness);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) liness
						.getLayoutParams();
				// Forces the filter panel to the full screen width, whatever the layout declares.
				params.width = Utils.getScreenWidth(MessageListOldActivity.this);
				liness.setLayoutParams(params);
				tv_fl1 = (TextView) layout.findViewById(R.id.tv_fl1);
				tv_fl2 = (TextView) layout.findViewById(R.id.tv_fl2);
				tv_fl3 = (TextView) layout.findViewById(R.id.tv_fl3);
				tv_fl4 = (TextView) layout.findViewById(R.id.tv_fl4);
				tv_fl5 = (TextView) layout.findViewById(R.id.tv_fl5);
				tv_fl6 = (TextView) layout.findViewById(R.id.tv_fl6);
				tv_7 = (TextView) layout.findViewById(R.id.tv_7);
				// Each button follows the same pattern: set the type code, reset every button and
				// close the popup, highlight itself, then `onRefresh` reloads page 1 under the new
				// filter. The codes are: first button empty, second 200, third 300, fourth 800,
				// fifth 500, sixth 700, seventh 900.
				tv_fl1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						type = "";
						setInitTvs();
						tv_fl1.setBackgroundResource(R.drawable.shape_button_blue);
						tv_fl1.setTextColor(getResources().getColor(
								R.color.white));
						onRefresh();
					}
				});
				tv_fl2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						type = "200";
						setInitTvs();
						tv_fl2.setBackgroundResource(R.drawable.shape_button_blue);
						tv_fl2.setTextColor(getResources().getColor(
								R.color.white));
						onRefresh();
					}
				});
				tv_fl3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						type = "300";
						setInitTvs();
						tv_fl3.setBackgroundResource(R.drawable.shape_button_blue);
						tv_fl3.setTextColor(getResources().getColor(
								R.color.white));
						onRefresh();
					}
				});
				tv_fl4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						type = "800";
						setInitTvs();
						tv_fl4.setBackgroundResource(R.drawable.shape_button_blue);
						tv_fl4.setTextColor(getResources().getColor(
								R.color.white));
						onRefresh();
					}
				});
				tv_fl5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						type = "500";
						setInitTvs();
						tv_fl5.setBackgroundResource(R.drawable.shape_button_blue);
						tv_fl5.setTextColor(getResources().getColor(
								R.color.white));
						onRefresh();
					}
				});
				tv_fl6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						type = "700";
						setInitTvs();
						tv_fl6.setBackgroundResource(R.drawable.shape_button_blue);
						tv_fl6.setTextColor(getResources().getColor(
								R.color.white));
						onRefresh();
					}
				});
				tv_7.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						type = "900";
						setInitTvs();
						tv_7.setBackgroundResource(R.drawable.shape_button_blue);
						tv_7.setTextColor(getResources().getColor(
								R.color.white));
						onRefresh();
					}
				});
				layout.setVisibility(View.VISIBLE);
				// The final `true` makes the popup focusable; the transparent `ColorDrawable`
				// background lets it be dismissed by touch, and `showAsDropDown` anchors it
				// directly under the title bar.
				pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pw.setBackgroundDrawable(new ColorDrawable(0));
				pw.setOutsideTouchable(false);
				pw.showAsDropDown(rel_title, 0, 0);
				ColorDrawable dw = new ColorDrawable(0);
				pw.setBackgroundDrawable(dw);
				pw.update();
			}

		});
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageListOldActivity.this.finish();
			}
		});
		// The first adapter wraps the empty initial list; `sendAgentIdRequest` binds a new one
		// once data arrives.
		adapter = new MessageListAdapter(getActivity(), apk_list);
		homelistview.setAdapter(adapter);
		homelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reset so that a key missing from this row cannot leave behind a value from an
				// earlier tap.
				str1 = str2 = str3 = str4 = str5 = str6 = str7 = str_ordernum = accType = strtype = "";
				// The clicked position is shifted down by one before indexing `apk_list`, so view
				// position 1 reads element 0.
				if (apk_list.get(position - 1).containsKey("cardNo")) {
					if (apk_list.get(position - 1).get("cardNo") != null) {
						str1 = apk_list.get(position - 1).get("cardNo")
								.toString();
					}
				}
				if (apk_list.get(position - 1).containsKey("bankName")) {
					if (apk_list.get(position - 1).get("bankName") != null) {
						str2 = apk_list.get(position - 1).get("bankName")
								.toString();
					}
				}
				// The status code becomes a display label: "S" and "F" get their own labels, any
				// other non-null value a third one, and a missing or null key leaves `str3` empty.
				if (apk_list.get(position - 1).containsKey("orderStatus")) {
					if (apk_list.get(position - 1).get("orderStatus") != null) {
						if (apk_list.get(position - 1).get("orderStatus")
								.toString().equals("S")) {
							str3 = "成功";
						} else if (apk_list.get(position - 1).get("orderStatus")
								.toString().equals("F")) {
							str3 = "失败";
						} else {
							str3 = "待处理";
						}
					}
				}
				// The raw code stays in `strtype` and a matching display label goes into `str4`; a
				// code not in this chain leaves `str4` empty while `strtype` still carries the raw
				// value.
				if (apk_list.get(position - 1).containsKey("orderType")) {
					if (apk_list.get(position - 1).get("orderType") != null) {
						strtype = apk_list.get(position - 1).get("orderType")
								.toString();
						if (strtype.equals("100")) {
							str4 = "佣金_代理";
						} else if (strtype.equals("200")) {
							str4 = "支付宝_二维码";
						} else if (strtype.equals("300")) {
							str4 = "微信_二维码";
						} else if (strtype.equals("400")) {
							str4 = "NFC";
						} else if (strtype.equals("500")) {
							str4 = "银联在线";
						} else if (strtype.equals("600")) {
							str4 = "卡头 ";
						} else if (strtype.equals("700")) {
							str4 = "提现_现金";
						} else if (strtype.equals("800")) {
							str4 = "转账";
						}else if (strtype.equals("110")) {
							str4 = "佣金_流量";
						}else if (strtype.equals("210")) {
							str4 = "支付宝_扫码";
						}else if (strtype.equals("220")) {
							str4 = "支付宝_服务窗";
						}else if (strtype.equals("310")) {
							str4 = "微信_扫码";
						}else if (strtype.equals("320")) {
							str4 = "微信_公众号";
						}else if (strtype.equals("710")) {
							str4 = "提现_佣金";
						}else if (strtype.equals("900")) {
							str4 = "京东_二维码";
						}else if (strtype.equals("910")) {
							str4 = "京东_扫码";
						}
					}
				}
				if (apk_list.get(position - 1).containsKey("orderAmt")) {
					if (apk_list.get(position - 1).get("orderAmt") != null) {
						str5 = apk_list.get(position - 1).get("orderAmt")
								.toString();
					}
				}
				if (apk_list.get(position - 1).containsKey("orderNum")) {
					if (apk_list.get(position - 1).get("orderNum") != null) {
						str_ordernum = apk_list.get(position - 1)
								.get("orderNum").toString();
					}
				}
				if (apk_list.get(position - 1).containsKey("orderFee")) {
					if (apk_list.get(position - 1).get("orderFee") != null) {
						str6 = apk_list.get(position - 1)
								.get("orderFee").toString();
					}
				}
				if (apk_list.get(position - 1).containsKey("createDateTime")) {
					if (apk_list.get(position - 1).get("createDateTime") != null) {
						str7 = apk_list.get(position - 1).get("createDateTime")
								.toString();
					}
				}
				if (apk_list.get(position - 1).containsKey("accType")) {
					if (apk_list.get(position - 1).get("accType") != null) {
						accType = apk_list.get(position - 1).get("accType").toString();
					}
				}
				if (apk_list.get(position - 1).containsKey("withdrawalFee")) {
					if (apk_list.get(position - 1).get("withdrawalFee") != null) {
						String withdrawalFee = apk_list.get(position - 1).get("withdrawalFee").toString();

					}
				}
				// The detail screen gets both the raw and the labelled values; the optional fields
				// after "withdrawalFeeReturn" fall back to an empty string when their key is
				// absent.
				Intent mIntent = new Intent(getActivity(),
						MessageContentActivity.class);
				mIntent.putExtra("str1", str1);
				mIntent.putExtra("str2", str2);
				mIntent.putExtra("str3", str3);
				mIntent.putExtra("str4", str4);
				mIntent.putExtra("str5", str5);
				mIntent.putExtra("str6", "2");
				mIntent.putExtra("str7", str7);
				mIntent.putExtra("ordernum", str_ordernum);
				mIntent.putExtra("accType", accType);
				mIntent.putExtra("strtype", strtype);
				mIntent.putExtra("withdrawalFee", "");
				mIntent.putExtra("withdrawalFeeReturn", "");
				mIntent.putExtra("cdType", apk_list.get(position - 1).get("cdType") != null ?
						apk_list.get(position - 1).get("cdType").toString() :"");
				mIntent.putExtra("remark", apk_list.get(position - 1).containsKey("remark") ?
						apk_list.get(position - 1).get("remark").toString() :"");
				mIntent.putExtra("finishDate", apk_list.get(position - 1).containsKey("finishDate") ?
						apk_list.get(position - 1).get("finishDate").toString() :"");
				mIntent.putExtra("finishErrorInfo", apk_list.get(position - 1).containsKey("finishErrorInfo") ?
						apk_list.get(position - 1).get("finishErrorInfo").toString() :"");
				mIntent.putExtra("finishStatus", apk_list.get(position - 1).containsKey("finishStatus") ?
						apk_list.get(position - 1).get("finishStatus").toString() :"");
				mIntent.putExtra("couponAmt", apk_list.get(position - 1).containsKey("couponAmt") ?
						apk_list.get(position - 1).get("couponAmt").toString() :"");
				mIntent.putExtra("couponType", apk_list.get(position - 1).containsKey("couponType") ?
						apk_list.get(position - 1).get("couponType").toString() :"");
				mIntent.putExtra("cdType", apk_list.get(position - 1).containsKey("cdType") ?
						apk_list.get(position - 1).get("cdType").toString() :"");
				mIntent.putExtra("transPayType", apk_list.get(position - 1).get("transPayType") != null ?
						apk_list.get(position - 1).get("transPayType").toString() :"");
				startActivity(mIntent);
			}
		});

		// If the title extra equals the literal label it is compared with, the initial filter is
		// "700"; any other title gives "800". The first page is then requested with that filter.
		try {
			if (getIntent().getExtras().getString("title").equals("提现记录")) {
				type = "700";
			} else {
				type = "800";
			}
			sendAgentIdRequest();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the current `page` (page size "10") for the merchant ID and `type`, posting the
	 * stored token. On respCode "000" the "ordersInfo" list replaces `apk_list` and a new adapter
	 * is bound to it; any other code leaves the displayed rows unchanged.
	 */
	public void sendAgentIdRequest() throws JSONException {
		progressDialog.show();
		String uriAPI = UrlConstants.getqueryOrderListUrl();
		JSONObject param = new JSONObject();
		param.put("merId",
				PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
		param.put("transStat", "");
		param.put("orderType", type);
		param.put("txType", "1");
		param.put("pageNum", page);
		param.put("pageSize", "10");
		param.put("appType", "android");
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String response) {
				// `onLoad` runs on every outcome so the pull header and the load footer stop
				// spinning even when the response code is not "000".
				onLoad();
				progressDialog.dismiss();
				Map<String, Object> mapdata = parseJsonMap(response);
				LogUtil.i(TAG, "onResponse: mapdata="+mapdata.toString());
				if (mapdata.get("respCode") != null) {
					if (mapdata.get("respCode").toString().equals("000")) {
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> list=(List<Map<String, Object>>)mapdata.get("ordersInfo");
						// `apk_list` now refers to the response list, so later load-more responses
						// append to these rows.
						apk_list=list;
						adapter = new MessageListAdapter(getActivity(), apk_list);
						homelistview.setAdapter(adapter);;
					}
				}
			}
			@Override
			public void onErrorResponse() {
				// A network failure keeps the current rows and only reports the shared error
				// prompt.
				progressDialog.dismiss();
				onLoad();
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}

		}.postToken(uriAPI, param, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}

	/**
	 * Enables pull-to-refresh, load-more and automatic load-more, and registers this activity as
	 * the listener; `initView` calls this before the adapter and click listener are attached.
	 */
	private void initListView() {
		homelistview = (XListView) findViewById(R.id.homelistview);
		homelistview.setPullRefreshEnable(true);
		homelistview.setPullLoadEnable(true);
		homelistview.setAutoLoadEnable(true);
		homelistview.setXListViewListener(this);
		homelistview.setRefreshTime(getTime());
	}

	/**
	 * Sends the same parameters as `sendAgentIdRequest`, but with the `page` already raised by
	 * `onLoadMore`, and appends the results instead of replacing them. A non-"000" code, a missing
	 * code or a network error lowers `page` again, so the next pull asks for the same page. For
	 * example, if loading page 3 fails, `page` returns to 2 and the next `onLoadMore` requests
	 * page 3 again.
	 */
	public void sendAgentIdRequestMore() throws JSONException {
		progressDialog.show();
		String uriAPI = UrlConstants.getqueryOrderListUrl();
		JSONObject param = new JSONObject();
		param.put("merId",
				PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
		param.put("transStat", "");
		param.put("orderType", type);
		param.put("txType", "1");
		param.put("pageNum", page);
		param.put("pageSize", "10");
		param.put("appType", "android");
		new HttpRequest(getApplicationContext()) {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Map<String, Object> mapdata = parseJsonMap(response);
				LogUtil.i(TAG, "onResponse: mapdata="+mapdata.toString());
				if (mapdata.get("respCode") != null) {
					if (mapdata.get("respCode").toString().equals("000")) {
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> list=(List<Map<String, Object>>)mapdata.get("ordersInfo");
						// Rows are appended to the existing list, and `notifyDataSetChanged`
						// redraws it without rebinding the adapter.
						for(int i=0;i<list.size();i++){
							apk_list.add(list.get(i));
						}
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page keeps `page` raised and only shows a toast.
						if(list.size()==0){
							showToast(getActivity(), "暂无数据");
						}
					}else{
						page--;
						onLoad();
					}
				}else{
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

		}.postToken(uriAPI, param, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}

	/**
	 * Formats the current time as month-day hour:minute in the China locale; this is the label
	 * shown as the last refresh time.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Restarts at page 1, so the response replaces the whole list rather than appending to it.
	 */
	@Override
	public void onRefresh() {
		page=1;
		try {
			sendAgentIdRequest();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raises `page` before the request is sent; `sendAgentIdRequestMore` lowers it again if the
	 * request fails.
	 */
	@Override
	public void onLoadMore() {
		page++;
		try {
			sendAgentIdRequestMore();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops both the refresh and load-more indicators, because one helper serves both request
	 * paths, and stamps the current time as the last refresh.
	 */
	private void onLoad() {
		homelistview.stopRefresh();
		homelistview.stopLoadMore();
		homelistview.setRefreshTime(getTime());
	}
}
