/*
 * Lists the merchant's bound settlement bank cards and lets the user add, re-select or delete one.
 * Each resume fetches the list into listmapcard and binds it to the swipe list. Tapping a row
 * posts that card as the new settlement card and reloads. Swiping a row and pressing delete stores
 * its cardId and opens a bottom dialog with a six-key password pad; the sixth digit sends the MD5
 * of key for verification. On success deleteCard removes the stored cardId and reloads the list,
 * so cardId, key and dialog carry state across these asynchronous steps.
 */
package com.project.oula.activity_merchants.selfcenter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.swipemenulistview.SwipeMenu;
import com.evtevia.view.swipemenulistview.SwipeMenuCreator;
import com.evtevia.view.swipemenulistview.SwipeMenuItem;
import com.evtevia.view.swipemenulistview.SwipeMenuListView;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.adapter.ListCard2Adapter;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardListActivity_merchants extends BaseActivity{
	private TextView tv_title;
	private ImageButton leftButton;
	private SwipeMenuListView listview;
	private RelativeLayout rel_addcard;
	/**
	 * Card picked for deletion, set by the swipe handler before the password dialog opens and read
	 * later in getVerifyPassword's success callback.
	 */
	private String cardId;
	/**
	 * Rows from the last successful list response, or null before one arrives; list positions
	 * index straight into it, and each row is read for isSettlmentCard and cardId.
	 */
	private List<Map<String, Object>> listmapcard;
	
	@Override
	public void initLayout() {
		setContentView(R.layout.jsk_list_merchants);
	}

	@Override
	public void initView() {
		tv_title=(TextView) findViewById(R.id.tv_title);
		leftButton=(ImageButton) findViewById(R.id.leftButton);
		listview=(SwipeMenuListView) findViewById(R.id.list_msg);
		rel_addcard=(RelativeLayout) findViewById(R.id.rel_addcard);
		
		tv_title.setText("结算银行卡");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rel_addcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),XYKtActivity.class);
				// The stored real name is appended as "&realName=..." to the parameters of the
				// page URL handed to XYKtActivity.
				UrlConstants_html urlConstants_html = new UrlConstants_html(getActivity(),"&realName="+PreferencesUtils.getString(getActivity(),PreferencesUtils.REALNAME));
				intent.putExtra("content", urlConstants_html.getUrl_bank());
				startActivity(intent);
			}
		});
		// creator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listview.setMenuCreator(creator);
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// delete
					LogUtil.e("position****", position+"");
					// A row whose isSettlmentCard is "1" cannot be deleted here; the user gets an
					// explanatory dialog instead of the password pad.
					if(listmapcard.get(position).get("isSettlmentCard").toString().equals("1")){
						AuthUtils.showSettlementCardNotDeletableDialog(getActivity());
					}else{
						// The id is kept in a field because the delete request is only sent later,
						// after the password check answers.
						cardId = listmapcard.get(position).get("cardId").toString();
						operateDialog();
					}
					break;
				}
			}
		});

		// set SwipeListener
		listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
	}

	@Override
	protected void onResume() {
		// Loading on every resume also refreshes the list after returning from the add-card page.
		super.onResume();
		try {
			sendAgentIdRequest();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取绑定银行卡列表
	 * @throws JSONException 
	 */
	public void sendAgentIdRequest() throws JSONException {
		// The progress dialog shown here is dismissed in both the success and error callbacks.
		progressDialog.show();
		// 创建请求地址
		String finalUrl = UrlConstants.getBindCardList();
		JSONObject jsonData = new JSONObject();
		jsonData.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
		jsonData.put("cardType","J");
		// 发送请求
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(result);
				// A missing respCode or any code other than "000" leaves the current list and
				// adapter unchanged and shows nothing.
				if (map.get("respCode")!=null) {
					String status = map.get("respCode").toString();
					if (status.equals("000")) {
						// ordersInfo is expected to parse into a list of maps; if it is absent the
						// old list stays bound.
						listmapcard = (List<Map<String, Object>>) map.get("ordersInfo");
						if(listmapcard != null ){
							ListCard2Adapter listCard2Adapter = new ListCard2Adapter(getActivity(),listmapcard);
							listview.setAdapter(listCard2Adapter);
							// The click listener reads listmapcard at click time, so it always
							// uses the latest loaded rows.
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									try {
										sendAgentIdRequest2(listmapcard.get(position).get("cardId").toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}

					}
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(getActivity(),getResources().getString(R.string.error_prompt));
			}
		}.postToken(finalUrl,jsonData,PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
	}

	/**
	 * 删除绑定银行卡
	 * @throws JSONException
	 */
	public void deleteCard(String cardId) throws JSONException {
		// Called only from the password check's success path, with the cardId stored at swipe
		// time.
		progressDialog.show();
		// 创建请求地址
		String finalUrl = UrlConstants.deleteBankCard();
		JSONObject jsonData = new JSONObject();
		jsonData.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
		jsonData.put("cardId",cardId);
		jsonData.put("appType","android");
		// 发送请求
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(result);
				if (map.get("respCode")!=null) {
					String status = map.get("respCode").toString();
					if (status.equals("000")) {
						// After a successful delete the list is fetched again so the removed card
						// disappears.
						showToast(getActivity(),"刪除成功");
						try {
							sendAgentIdRequest();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(getActivity(),getResources().getString(R.string.error_prompt));
			}
		}.postToken(finalUrl,jsonData,PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
	}

	/**
	 * 替换默认银行卡
	 * @throws JSONException
	 */
	public void sendAgentIdRequest2(String cardId) throws JSONException {
		// Runs when a row is tapped and sends that row's cardId as the new settlement card.
		progressDialog.show();
		// 创建请求地址
		String finalUrl = UrlConstants.updateSltBankCard();
		JSONObject jsonData = new JSONObject();
		jsonData.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
		jsonData.put("cardId",cardId);
		jsonData.put("roleType","1");
		// 发送请求
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(result);
				if (map.get("respCode")!=null) {
					String status = map.get("respCode").toString();
					if (status.equals("000")) {
						// Reloading after success redraws the list with the updated settlement
						// flag.
						showToast(getActivity(),"替换成功");
						try {
							sendAgentIdRequest();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(getActivity(),getResources().getString(R.string.error_prompt));
			}
		}.postToken(finalUrl,jsonData,PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
	}

	private int dp2px(int dp) {
		// applyDimension multiplies dp by the display density and the cast truncates toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	/** 密码 */
	private TextView t1, t2, t3, t4, t5, t6;
	private LinearLayout line0, line1, line2, line3, line4, line5, line6, line7,line8, line9, linedel;
	private Dialog dialog;
	/**
	 * Digits typed so far in plain text, from 0 to 6 characters; every close path of the dialog
	 * resets it to "".
	 */
	private String key="";
	private ImageButton leftButton2;

	private void operateDialog() {
		
		// A new dialog is built on each delete attempt and replaces the field, which onDestroy
		// later dismisses.
		dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
		
		View buyView = getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null);
		//dialog的布局
		LinearLayout line_inputpaypwd = (LinearLayout) buyView.findViewById(R.id.line_inputpaypwd);
		
		leftButton2 = (ImageButton) buyView.findViewById(R.id.leftButton);
		line1 = (LinearLayout) buyView.findViewById(R.id.line1);
		line2 = (LinearLayout) buyView.findViewById(R.id.line2);
		line3 = (LinearLayout) buyView.findViewById(R.id.line3);
		line4 = (LinearLayout) buyView.findViewById(R.id.line4);
		line5 = (LinearLayout) buyView.findViewById(R.id.line5);
		line6 = (LinearLayout) buyView.findViewById(R.id.line6);
		line7 = (LinearLayout) buyView.findViewById(R.id.line7);
		line8 = (LinearLayout) buyView.findViewById(R.id.line8);
		line9 = (LinearLayout) buyView.findViewById(R.id.line9);
		line0 = (LinearLayout) buyView.findViewById(R.id.line0);
		linedel = (LinearLayout) buyView.findViewById(R.id.linedel);
		TextView title_tips = (TextView) buyView.findViewById(R.id.title_tips);
		TextView tv_tixianmoney = (TextView) buyView.findViewById(R.id.tv_tixianmoney);
		tv_tixianmoney.setText("验证支付密码");
		// The forgot-password link opens the pay-password change flow, closes this screen and
		// calls exitYlPay.
		title_tips.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
				startActivity(intent);
				finish();
				BaseApplication.getInstance().exitYlPay();
			}
		});

		//退出键盘
		leftButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing key here lets the next dialog start empty, since operateDialog itself
				// does not reset it.
				key = "";
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		// The pad sits at the bottom and its container is stretched to the full screen width.
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) line_inputpaypwd.getLayoutParams();
		pp.width = Utils.getScreenWidth(getActivity());
		line_inputpaypwd.setLayoutParams(pp);
		
		t1 = (TextView) buyView.findViewById(R.id.set_trade_passw_1);
		t2 = (TextView) buyView.findViewById(R.id.set_trade_passw_2);
		t3 = (TextView) buyView.findViewById(R.id.set_trade_passw_3);
		t4 = (TextView) buyView.findViewById(R.id.set_trade_passw_4);
		t5 = (TextView) buyView.findViewById(R.id.set_trade_passw_5);
		t6 = (TextView) buyView.findViewById(R.id.set_trade_passw_6);

		//数字键
		line0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showText("0");
			}
		});
		line1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showText("1");
			}
		});
		
		line2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showText("2");
			}
		});

		line3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showText("3");
			}
		});
		line4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showText("4");
			}
		});
		line5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showText("5");
			}
		});
		line6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showText("6");
			}
		});
		line7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showText("7");
			}
		});
		line8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showText("8");
			}
		});
		line8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showText("8");
			}
		});
		line9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showText("9");
			}
		});
		linedel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nuberDel();
			}
		});

		
		// Back does not close the pad, so only the close button or the sixth digit dismiss it, and
		// both clear key.
		dialog.setCancelable(false);//按返回键不消失
		dialog.setContentView(buyView);
		dialog.show();
	}

	/**
	 * Appends a digit, redraws the masks and submits at six digits; e.g. key "12345" plus "6"
	 * gives "123456", which is hashed and sent before key is cleared and the dialog is dismissed.
	 */
	public void showText(String s) {
		
		key = key + s;
		setKey();
		
		if (key.length() == 6) {
			//调取接口
			try {
				getVerifyPassword();
				// Clearing after the call does not change the request, because getVerifyPassword
				// already put the hash into jsonData.
				key = "";
			} catch (JSONException e) {
				e.printStackTrace();
				key = "";
			}
			dialog.dismiss();
		}
	}

	/**
	 * Drops the last digit, e.g. "123" becomes "12"; on an empty key it does nothing.
	 */
	private void nuberDel() {
		if (!key.equals("")) {
			key = key.substring(0, key.length() - 1);
			setKey();
		}
	}
	
	/**
	 * Blanks all six slots, then stars the first key.length of them, e.g. three digits give stars
	 * in t1 to t3.
	 */
	void setKey() {
		char[] key_char = key.toCharArray();
		t1.setText("");
		t2.setText("");
		t3.setText("");
		t4.setText("");
		t5.setText("");
		t6.setText("");
		for (int i = 0; i < key_char.length; i++) {
			if (i == 0) {
				t1.setText("*");
			} else if (i == 1) {
				t2.setText("*");
			} else if (i == 2) {
				t3.setText("*");
			} else if (i == 3) {
				t4.setText("*");
			} else if (i == 4) {
				t5.setText("*");
			} else if (i == 5) {
				t6.setText("*");
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is null if the pad was never opened.
		if (dialog != null) {
			dialog.dismiss();
		}

	}
	/**
	 * 验证支付密码
	 * @throws JSONException 
	 */
	public void getVerifyPassword() throws JSONException{
		
		String finalUrl = UrlConstants.getVerifyPassword();
		
		progressDialog.show();
		JSONObject jsonData = new JSONObject();
		jsonData.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
		// Only the MD5 of the six digits is sent, never the digits themselves.
		jsonData.put("transPwd",MD5Util.md5(key));	
		
		// 发送请求
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(result);
				if (map.get("respCode") == null) {
					return;
				}
				String str = map.get("respCode").toString();
				// Only code "000" goes on to delete the card; other codes show no message.
				if (str.equals("000")) {
					try {
						deleteCard(cardId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				// A network error closes this screen as well as showing the error toast.
				finish();
				showToast(getActivity(),getResources().getString(R.string.error_prompt));
			}
		}.postToken(finalUrl,jsonData,PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN));
	}
}
