/*
 * Binds a list of order records, each a string-keyed map, to list rows that show a status label, a
 * source label, an amount, a date and an icon. getView first reads transPayType and channelType
 * from the row's map into instance fields. It then uses orderStatus to pick the status wording and
 * text colors, and orderType to pick the source text and icon. mString_type and channelType are
 * reassigned on every getView call, so they only ever describe the row being bound. Callers pass a
 * new list through onDateChange, which swaps the reference and asks the list view to redraw.
 */
package com.project.oula.activity.home.jyjl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtevia.view.RoundImageView;
import com.project.oula.R;
import com.project.oula.https.LogUtil;
import com.project.oula.util.Utils;

import java.util.List;
import java.util.Map;

public class Transact_ListAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Backing rows, read in place and never copied, so the list must be non-null whenever getCount
	 * runs. Edits the caller makes to it appear only after a redraw is requested.
	 */
	private List<Map<String, Object>> apk_list;

	/**
	 * Last orderStatus read. "S" selects the success style, "F" the failure style and anything
	 * else the pending style. "F" is also the only status that picks the _normal icon variants.
	 */
	private String mString = "";
	/**
	 * Two spaces plus 升级 when transPayType is "20", otherwise empty. An empty value makes the
	 * status text use the payment or receipt wording instead of the upgrade wording.
	 */
	private String mString_type = "";
	/**
	 * Two spaces plus the channelType value, or empty when the key is missing or null. Only some
	 * orderType labels append it.
	 */
	private String channelType = "";


	/**
	 * The activity is kept both for inflating rows and for resolving color resources in getView.
	 */
	public Transact_ListAdapter(Activity context, List<Map<String, Object>> apk_list) {
		this.apk_list = apk_list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the backing list and notifies observers, so the list view calls getCount and
	 * getView again against the new rows.
	 */
	public void onDateChange(List<Map<String, Object>> list) {
		this.apk_list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.apk_list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.apk_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so the same record gets a different id if it moves to
		// another position after onDateChange.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Map<String, Object> orderMap = this.apk_list.get(position);
		// A row is inflated only when the list view has none to recycle. Its child views are
		// looked up once and cached in the tag, and a recycled row gets its holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the layout_ attributes on the item's root are not applied
			// against the list view.
			convertView = inflater.inflate(R.layout.sx_newitems, null);

			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_des2 = (TextView) convertView.findViewById(R.id.tv_des2);
			holder.tv_des3 = (TextView) convertView.findViewById(R.id.tv_des3);
			holder.iv_arr = (RoundImageView) convertView.findViewById(R.id.iv_arr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both checks are needed because a key can map to null, and calling toString on that would
		// throw. Example: transPayType "20" gives "  升级", and any other value gives "".
		if (apk_list.get(position).containsKey("transPayType") && apk_list.get(position).get("transPayType") != null) {

			if (apk_list.get(position).get("transPayType").toString().equals("20")) {
				mString_type = "  升级";
			} else {
				mString_type = "";
			}
		} else {
			mString_type = "";
		}
		if (apk_list.get(position).containsKey("channelType") && apk_list.get(position).get("channelType") != null) {
			channelType = "  " + apk_list.get(position).get("channelType").toString();
		} else {
			channelType = "";
		}
		LogUtil.i("", "getView: " + mString_type);
		if (apk_list.get(position).containsKey("orderStatus") && apk_list.get(position).get("orderStatus") != null) {

			mString = apk_list.get(position).get("orderStatus").toString();
			if (mString.equals("S")) {

				if (mString_type.equals("")) {
					// String.valueOf turns a missing or null cdType into the text "null", which is
					// not "-1", so such rows get the 收款 wording.
					if (String.valueOf(apk_list.get(position).get("cdType")).equals("-1")) {
						holder.tv_des.setText("付款成功");
					} else {
						holder.tv_des.setText("收款成功");
					}
				} else {
					holder.tv_des.setText("升级成功");
				}

				// Success keeps the dark color for the status and amount and gray for the date and
				// the two secondary lines.
				holder.tv_des.setTextColor(context.getResources().getColor(R.color.color_2c2c2c));
				holder.tv_date.setTextColor(context.getResources().getColor(R.color.color_999999));
				holder.tv_des2.setTextColor(context.getResources().getColor(R.color.color_999999));
				holder.tv_des3.setTextColor(context.getResources().getColor(R.color.color_999999));
				holder.tv_money.setTextColor(context.getResources().getColor(R.color.color_2c2c2c));

			} else if (mString.equals("F")) {

				if (mString_type.equals("")) {
					if (String.valueOf(apk_list.get(position).get("cdType")).equals("-1")) {
						holder.tv_des.setText("付款失败");
					} else {
						holder.tv_des.setText("收款失败");
					}
				} else {

					holder.tv_des.setText("升级失败");
				}

				// Failure grays out all five text views with the same lighter color.
				holder.tv_des.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
				holder.tv_date.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
				holder.tv_des2.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
				holder.tv_des3.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
				holder.tv_money.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));

			} else {
				// Any status other than S or F, including an empty string, is shown as pending and
				// uses the same colors as success.
				if (mString_type.equals("")) {
					if (String.valueOf(apk_list.get(position).get("cdType")).equals("-1")) {
						holder.tv_des.setText("付款待处理");
					} else {
						holder.tv_des.setText("收款待处理");
					}
				} else {

					holder.tv_des.setText("升级待处理");
				}

				holder.tv_des.setTextColor(context.getResources().getColor(R.color.color_2c2c2c));
				holder.tv_date.setTextColor(context.getResources().getColor(R.color.color_999999));
				holder.tv_des2.setTextColor(context.getResources().getColor(R.color.color_999999));
				holder.tv_des3.setTextColor(context.getResources().getColor(R.color.color_999999));
				holder.tv_money.setTextColor(context.getResources().getColor(R.color.color_2c2c2c));
			}
		}

		// Cleared first because the row may be recycled. Codes whose branch sets no image (100,
		// 110, 400 and 600) and unknown codes therefore show no icon.
		holder.iv_arr.setImageDrawable(null);
		if (apk_list.get(position).containsKey("orderType") && apk_list.get(position).get("orderType") != null) {

			// String.valueOf lets a numeric orderType match the string codes below, for example
			// Integer 200 becomes "200".
			String transType = String.valueOf(apk_list.get(position).get("orderType"));

			if (transType.equals("100")) {
				holder.tv_des2.setText("佣金_代理" + mString_type);

			} else if (transType.equals("200")) {

				// Suffixes are concatenated in order. With orderType "200", transPayType "20" and
				// channelType "X", the label is 二维码 followed by "  升级" and then "  X".
				holder.tv_des2.setText("二维码" + mString_type + channelType);

				// Only status "F" picks the _normal icon. "S", pending and any other status pick
				// the _select icon.
				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_zfb_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_zfb_select);
				}

			} else if (transType.equals("300")) {

				holder.tv_des2.setText("二维码" + mString_type + channelType);

				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_wx_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_wx_select);
				}

			} else if (transType.equals("400")) {

				holder.tv_des2.setText("NFC" + mString_type);
			} else if (transType.equals("500")) {

				holder.tv_des2.setText("银联在线" + mString_type + channelType);
				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.ic_launcher512);
				} else {
					holder.iv_arr.setImageResource(R.drawable.ic_launcher);
				}

			} else if (transType.startsWith("55")) {

				holder.tv_des2.setText("银联积分" + mString_type + channelType);

				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.ic_launcher512);
				} else {
					holder.iv_arr.setImageResource(R.drawable.ic_launcher);
				}

			} else if (transType.equals("520")) {

				holder.tv_des2.setText("银联小额" + mString_type + channelType);
				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.ic_launcher512);
				} else {
					holder.iv_arr.setImageResource(R.drawable.ic_launcher);
				}

			} else if (transType.equals("600")) {

				holder.tv_des2.setText("卡头" + mString_type);

			} else if (transType.equals("700")) {

				// Withdrawal and transfer rows always get the same icon, whatever the status.
				holder.tv_des2.setText("提现_现金" + mString_type);
				holder.iv_arr.setImageResource(R.drawable.ic_launcher);
			} else if (transType.equals("800")) {

				holder.tv_des2.setText("转账" + mString_type);
				holder.iv_arr.setImageResource(R.drawable.ic_launcher);
			} else if (transType.equals("110")) {

				holder.tv_des2.setText("佣金_流量" + mString_type);
			} else if (transType.equals("210")) {

				holder.tv_des2.setText("扫码" + mString_type);

				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_zfb_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_zfb_select);
				}

			} else if (transType.equals("220")) {

				holder.tv_des2.setText("收款码" + mString_type);

				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_zfb_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_zfb_select);
				}

			} else if (transType.equals("310")) {

				holder.tv_des2.setText("扫码" + mString_type + channelType);

				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_wx_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_wx_select);
				}

			} else if (transType.equals("320")) {

				holder.tv_des2.setText("收款码" + mString_type);

				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_wx_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_wx_select);
				}

			} else if (transType.equals("710")) {

				holder.tv_des2.setText("提现_佣金" + mString_type);
				holder.iv_arr.setImageResource(R.drawable.ic_launcher);
			} else if (transType.equals("900")) {

				holder.tv_des2.setText("二维码" + mString_type);

				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_jd_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_jd_select);
				}

			} else if (transType.equals("910")) {

				holder.tv_des2.setText("扫码" + mString_type + channelType);

				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_jd_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_jd_select);
				}

			} else if (transType.equals("1200")) {

				holder.tv_des2.setText("二维码" + mString_type + channelType);
				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.ic_launcher512);
				} else {
					holder.iv_arr.setImageResource(R.drawable.ic_launcher);
				}

			} else if (transType.equals("1210")) {

				holder.tv_des2.setText("扫码" + mString_type + channelType);
				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.ic_launcher512);
				} else {
					holder.iv_arr.setImageResource(R.drawable.ic_launcher);
				}

			} else if (transType.equals("1300")) {

				holder.tv_des2.setText("二维码" + mString_type + channelType);

				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_qq_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_qq_select);
				}

			} else if (transType.equals("1310")) {

				holder.tv_des2.setText("扫码" + mString_type + channelType);

				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_qq_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_qq_select);
				}

			} else if (transType.equals("1000")) {

				holder.tv_des2.setText("二维码" + mString_type + channelType);
				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_baidu_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_baidu_select);
				}

			} else if (transType.equals("1100")) {

				holder.tv_des2.setText("二维码" + mString_type + channelType);
				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_yzf_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_yzf_select);
				}

			} else if (transType.equals("1200")) {

				holder.tv_des2.setText("二维码" + mString_type + channelType);
				if (mString.equals("F")) {
					holder.iv_arr.setImageResource(R.drawable.img_yl2_normal);
				} else {
					holder.iv_arr.setImageResource(R.drawable.img_yl2_select);
				}

			}
		}

		// Runs after the orderType branch and always sets tv_des2, either to the remark or to an
		// empty string. The text left in tv_des2 therefore comes from this step.
		if (apk_list.get(position).containsKey("remark") && apk_list.get(position).get("remark") != null) {
			holder.tv_des2.setText(apk_list.get(position).get("remark").toString());
		} else {
			holder.tv_des2.setText("");
		}

		// cdType "-1" marks an outgoing amount. For example, orderAmt 12.5 with cdType -1 shows "-
		// ¥12.5", and any other cdType shows "¥12.5".
		if (apk_list.get(position).containsKey("orderAmt") && apk_list.get(position).get("orderAmt") != null) {
			String result = String.valueOf(apk_list.get(position).get("cdType"));
			if (result.equals("-1")) {
				holder.tv_money.setText("- \u00A5" + apk_list.get(position).get("orderAmt").toString());
			} else {
				holder.tv_money.setText("\u00A5" + apk_list.get(position).get("orderAmt").toString());
			}
		}
		if (apk_list.get(position).containsKey("createDateTime") && apk_list.get(position).get("createDateTime") != null) {
			// The raw createDateTime text is passed to Utils.getDateString, whose result is the
			// date that is displayed.
			holder.tv_date.setText(Utils.getDateString(apk_list.get(position).get("createDateTime").toString()));
		}

		return convertView;

	}


	/**
	 * Holds a row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById. getView sets only the color of tv_des3, never its text.
	 */
	class ViewHolder {
		TextView tv_des;
		TextView tv_money;
		TextView tv_date;
		TextView tv_des2;
		TextView tv_des3;
		RoundImageView iv_arr;
	}

}
