/*
 * Lists the user's coupons fetched from the server and lets the user apply one to a payment
 * collection. Optional extras money, remarks and SK_type come in at creation. With SK_type "amt"
 * the screen acts as a picker and returns result code 120 to its caller: type "1" on back, or type
 * "2" with the chosen coupon and rates. Otherwise, picking a coupon opens Sk_CodeActivity when
 * money is present, or SK_Setting_AmtActivity_new when it is not. The list is refetched on every
 * onResume into mList_admin, which the adapter reads directly. A red dot on the usage-rules row
 * stays until the rules are opened once, tracked in SharedPreferences "self".
 */
package com.project.oula.activity.selfcenter.next;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.sk.SK_Setting_AmtActivity_new;
import com.project.oula.activity.home.sk.Sk_CodeActivity;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;
import com.project.oula.util.url.getUserState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 我的红包 </p>
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton leftButton;
	private TextView tv_title;
	private ListView mListView_coupon;
	private CouponListAdapter couponListAdapter;
	private LayoutInflater layoutInflater;
	private LinearLayout mLin_coupon_mingxi;
	private RelativeLayout mLin_coupon_sygz;
	/**
	 * The response handler replaces this list wholesale; the adapter always reads the current
	 * field.
	 */
	private List<Map<String, Object>> mList_admin = new ArrayList<>();
	/**
	 * Cleared and refilled with "0" for each coupon index on every successful query.
	 */
	private Map<Integer, String> mList = new HashMap<>();
	private ImageView mIma_coupon_sygz_red;
	private SharedPreferences sp;
	/**
	 * Empty until a response succeeds; after that, "1" for any rate key the response lacks.
	 */
	private String rate = "", rateOther = "", rateOtherAdditional = "";
	/**
	 * Holds the coupon picked last; each is "" until a pick completes.
	 */
	private String couponType = "", couponAmt = "", couponMin = "", couponMax = "";
	private String money = "";//金额
	private String remarks = "";//备注
	private String SK_type = "";

	@Override
	public void initLayout() {
		BaseApplication.getInstance().addCodeActivity(this);
		setContentView(R.layout.activity_coupon_two);
		layoutInflater = LayoutInflater.from(getActivity());
		sp = getSharedPreferences("self", Context.MODE_PRIVATE);

		// With no extras at all, getExtras() returns null and the resulting NPE resets all three
		// fields to "". An individual missing key still yields null, which is why later code
		// null-checks SK_type and money.
		try {
			money = getIntent().getExtras().getString("money");
			remarks = getIntent().getExtras().getString("remarks");
			SK_type = getIntent().getExtras().getString("SK_type");

		} catch (NullPointerException e) {
			money = "";
			remarks = "";
			SK_type = "";
		}
		LogUtil.i(TAG, "initLayout:   money:" + money + "   remarks:" + remarks + "   SK_type:" + SK_type);

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		mListView_coupon = (ListView) findViewById(R.id.mListView_coupon);
		mLin_coupon_mingxi = (LinearLayout) findViewById(R.id.mLin_coupon_mingxi);
		mLin_coupon_sygz = (RelativeLayout) findViewById(R.id.mLin_coupon_sygz);
		mIma_coupon_sygz_red = (ImageView) findViewById(R.id.mIma_coupon_sygz_red);

		tv_title.setText("我的红包");

		leftButton.setOnClickListener(this);
		mLin_coupon_mingxi.setOnClickListener(this);
		mLin_coupon_sygz.setOnClickListener(this);

		// Starts with an empty list; rows appear after the query response replaces mList_admin.
		couponListAdapter = new CouponListAdapter();
		mListView_coupon.setAdapter(couponListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {

			// Refetching on every resume refreshes the list after returning from the detail or
			// rules pages.
			getQueryCoupon();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No stored "couponShow" value means the rules were never opened, so the red dot shows.
		if (sp.getString("couponShow", "").equals("")) {
			mIma_coupon_sygz_red.setVisibility(View.VISIBLE);
		} else {
			mIma_coupon_sygz_red.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			// Same result as the hardware back key in onKeyDown: in picker mode, type "1" returns
			// the incoming money and remarks unchanged.
			case R.id.leftButton:
				if (SK_type != null && SK_type.equals("amt")) {
					intent = new Intent();
					intent.putExtra("money", money);
					intent.putExtra("remarks", remarks);
					intent.putExtra("couponAmt", couponAmt);
					intent.putExtra("type", "1");
					setResult(120, intent);
				}
				finish();

				break;
			case R.id.mLin_coupon_mingxi:
				intent = new Intent(getActivity(), XYKtActivity.class);
				intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_coupon_info());
				startActivity(intent);
				break;
			case R.id.mLin_coupon_sygz:
				intent = new Intent(getActivity(), XYKtActivity.class);
				intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_coupon_info_law());
				startActivity(intent);
				// commit() writes synchronously, so the next onResume already sees the flag and
				// keeps the dot hidden.
				sp.edit().putString("couponShow", "1").commit();
				mIma_coupon_sygz_red.setVisibility(View.GONE);
				break;
		}
	}

	public void getQueryCoupon() throws JSONException {
		LogUtil.d(TAG, "sendUserInfoRequest: ");
		progressDialog.show();

		String str_url = UrlConstants.getQueryCouponTwo();
		// The body is empty; the user is identified only by the stored token passed to postToken.
		final JSONObject jsonObject = new JSONObject();
		HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Map map = parseJsonMap(response);
				LogUtil.i(TAG, "onResponse: " + map.toString());
				// Non-"000" codes only close the dialog; the previous list stays on screen.
				if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
					mList_admin.clear();
					mList.clear();
					mList_admin = map.get("couponInfo") != null ? (List<Map<String, Object>>) map.get("couponInfo")
							: new ArrayList<Map<String, Object>>();
					LogUtil.i("mList_admin : " + mList_admin.toString());
					LogUtil.i("rate : " + map.get("rate"));
					// Missing rate keys default to "1". These values are forwarded with whichever
					// coupon is picked.
					rate = map.containsKey("rate") ? map.get("rate").toString() : "1";
					rateOther = map.containsKey("rateOther") ? map.get("rateOther").toString() : "1";
					rateOtherAdditional = map.containsKey("rateOtherAdditional") ? map.get("rateOtherAdditional").toString() : "1";
					// Each coupon index gets a "0" entry in mList, so both collections stay the
					// same size.
					if (mList_admin.size() >0) {
						for (int i = 0; i < mList_admin.size(); i++) {
							mList.put(i, "0");
						}
						mListView_coupon.setVisibility(View.VISIBLE);
                        mListView_coupon.setFocusable(false);
						// Re-setting the adapter makes the ListView rebuild its rows from the new
						// list.
						mListView_coupon.setAdapter(couponListAdapter);
						Utils.getListHeight(mListView_coupon);
					} else {
						// An empty coupon list hides the ListView entirely and shows a toast.
						mListView_coupon.setVisibility(View.GONE);
						showToast("未查询到信息");
					}

				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		};

		httpRequest.postToken(str_url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}

	private class CouponListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList_admin.size();
		}

		@Override
		public Object getItem(int position) {
			return mList_admin.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Only new rows inflate and look up child views; recycled rows reuse the holder stored
			// in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.coupon_item_two, parent, false);

				holder.mText_coupon_info = (TextView) convertView.findViewById(R.id.mText_coupon_info);
				holder.mText_coupon_name = (TextView) convertView.findViewById(R.id.mText_coupon_name);
				holder.mIma_use = (ImageView) convertView.findViewById(R.id.mIma_use);
				holder.mLin_Use = (LinearLayout) convertView.findViewById(R.id.mLin_Use);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rebinding runs for recycled rows as well, so the click listener always captures the
			// current position.
			ShowText(position, holder);

			return convertView;
		}

		private void ShowText(final int position, ViewHolder holder) {


			// Shows the amount with a 元 suffix, for example "20" becomes "20元"; a missing amount
			// leaves the text blank.
			holder.mText_coupon_info.setText(mList_admin.get(position).containsKey("couponAmt") ? mList_admin.get(position).get("couponAmt").toString() + "元" : "");
			// Codes 0 to 3 set a label and button image. Any other code leaves a recycled row
			// showing its previous label and image.
			if (mList_admin.get(position).containsKey("couponType")) {
				if (mList_admin.get(position).get("couponType").toString().equals("0")) {
					holder.mText_coupon_name.setText("新人红包");
					holder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
				} else if (mList_admin.get(position).get("couponType").toString().equals("1")) {
					holder.mText_coupon_name.setText("推荐红包");
					holder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
				}else if (mList_admin.get(position).get("couponType").toString().equals("2")) {
					holder.mText_coupon_name.setText("会员红包");
					holder.mIma_use.setImageResource(R.drawable.img_cuopon_but1);
				}else if (mList_admin.get(position).get("couponType").toString().equals("3")) {
					holder.mText_coupon_name.setText("定额红包");
					holder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
				}
			}

			holder.mLin_Use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent;
					LogUtil.i(TAG, "mLin_Use: position=" + position);
					// The authentication, bank and liveness checks must all pass; otherwise the
					// click does nothing here.
					if (getUserState.getInstance(getActivity()).UserAuthState()) {
						if (getUserState.getInstance(getActivity()).UserBankState()) {
							if (getUserState.getInstance(getActivity()).UserLiveTestState()) {
								couponType = mList_admin.get(position).containsKey("couponType") ? mList_admin.get(position).get("couponType").toString() : "";
								// Missing keys fall back to amount 100, minimum 10 and maximum
								// 1000000.
								couponAmt = mList_admin.get(position).containsKey("couponAmt") ? mList_admin.get(position).get("couponAmt").toString() : "100";
								couponMin = mList_admin.get(position).containsKey("couponMin") ? mList_admin.get(position).get("couponMin").toString() : "10";
								couponMax = mList_admin.get(position).containsKey("couponMax") ? mList_admin.get(position).get("couponMax").toString() : "1000000";
								LogUtil.i(TAG, "onClick:  couponType" + couponType);
								if (SK_type != null && SK_type.equals("amt")) {
									intent = new Intent();
									intent.putExtra("type", "2");
									intent.putExtra("sameMax", couponMax);
									intent.putExtra("sameMin", couponMin);
									intent.putExtra("couponType", couponType);
									intent.putExtra("couponAmt", couponAmt);
									intent.putExtra("rate", rate);
									intent.putExtra("rateOther", rateOther);
									intent.putExtra("rateOtherAdditional", rateOtherAdditional);
									// Money above couponMax is capped, so money "5000" with max
									// "2000" sends "2000". Money must parse as a number, or
									// Double.valueOf throws NumberFormatException.
									if (money != null && !money.equals("")) {
										if (Double.valueOf(money) > Double.valueOf(couponMax)) {
											intent.putExtra("money", couponMax);
										} else {
											intent.putExtra("money", money);
										}
										// A fixed-amount coupon (type 3) replaces the capped money
										// with Utils.totalMoney applied to couponAmt × 1000, for
										// example totalMoney(5000.0) for couponAmt "5".
										if (couponType.equals("3")) {
											intent.putExtra("money",Utils.totalMoney(Float.valueOf(couponAmt) * 1000.0F)+ "");
										}
									}
									// The picker path returns to the caller instead of starting a
									// new screen.
									setResult(120, intent);
									finish();
								} else {
									// Without a money amount, the user is sent to set one first;
									// with one, they go straight to the code screen.
									if (money != null && !money.equals("")) {
										intent = new Intent(getActivity(), Sk_CodeActivity.class);
										if (Double.valueOf(money) > Double.valueOf(couponMax)) {
											intent.putExtra("money", couponMax);
										} else {
											intent.putExtra("money", money);
										}
										if (couponType.equals("3")) {
											intent.putExtra("money",Utils.totalMoney(Float.valueOf(couponAmt) * 1000.0F)+ "");
										}
									} else {
										intent = new Intent(getActivity(), SK_Setting_AmtActivity_new.class);
									}
									intent.putExtra("type", "2");
									intent.putExtra("sameMax", couponMax);
									intent.putExtra("sameMin", couponMin);
									intent.putExtra("couponType", couponType);
									intent.putExtra("couponAmt", couponAmt);
									intent.putExtra("rate", rate);
									intent.putExtra("rateOther", rateOther);
									intent.putExtra("rateOtherAdditional", rateOtherAdditional);
									startActivity(intent);
									// This screen closes after starting the next one in both
									// branches.
									finish();
								}
							}
						}
					}


				}
			});
		}

		private class ViewHolder {
			private TextView mText_coupon_info, mText_coupon_name;
			private ImageView mIma_use;
			private LinearLayout mLin_Use;
		}
	}

	/**
	 * Parses Je as a BigDecimal; null or unparsable input gives 0. The multiplication by 1 keeps
	 * the value, so "12.50" returns 12.50 and "abc" returns 0.
	 */
	private BigDecimal getBigDecimal3(String Je){
		BigDecimal b = null;
		try{
			b = new BigDecimal(Je);
		}catch(Exception e){
			b = new BigDecimal(0);
		}
		b = b.multiply(new BigDecimal(1));
		return b;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mList.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before finish() so that a caller in picker mode receives type "1" with
		// the original money and remarks.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			if (SK_type != null && SK_type.equals("amt")) {
				Intent intent = new Intent();
				intent.putExtra("money", money);
				intent.putExtra("remarks", remarks);
				intent.putExtra("couponAmt", couponAmt);
				intent.putExtra("type", "1");
				setResult(120, intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
