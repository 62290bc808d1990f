/*
 * Binds transaction records to message_items rows, turning each record's order type, amount,
 * credit or debit sign, creation time and status into four text fields. getView reuses rows
 * through a ViewHolder held in the view tag, clears every field, and then fills only those whose
 * keys are present with non-null values. onDateChange replaces the backing list by reference and
 * calls notifyDataSetChanged so the view rebuilds its rows.
 */
package com.project.oula.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.oula.R;
import com.project.oula.util.Utils;

import java.util.List;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> apk_list;
	private Activity context;

	public MessageListAdapter(Activity context,
			List<Map<String, Object>> apk_list) {

		this.apk_list = apk_list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void onDateChange(List<Map<String, Object>> apk_list) {
		this.apk_list = apk_list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return apk_list.size();
	}

	@Override
	public Object getItem(int position) {
		return apk_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Map<String, Object> apk = apk_list.get(position);
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();

			view = inflater.inflate(R.layout.message_items, null);
			holder.tv_des = (TextView) view.findViewById(R.id.tv_des);
			holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Blanking all four fields first keeps a recycled row from showing the previous record's
		// values when the current record lacks a key.
		holder.tv_des.setText("");
		holder.tv_money.setText("");
		holder.tv_date.setText("");
		holder.tv_status.setText("");
		if (apk_list.get(position).containsKey("orderType")
				&& apk_list.get(position).get("orderType") != null) {
			// Concatenating with "" turns a numeric value into text, so an Integer 200 and a
			// String "200" both match the "200" branch.
			String orderType = apk_list.get(position).get("orderType") + "";
			// Each known code maps to a fixed label; a code not in this chain leaves the
			// description blank.
			if (orderType.equals("100")) {
				holder.tv_des.setText("佣金_代理");
			} else if (orderType.equals("200")) {
				holder.tv_des.setText("支付宝_二维码");
			} else if (orderType.equals("300")) {
				holder.tv_des.setText("微信_二维码");
			} else if (orderType.equals("400")) {
				holder.tv_des.setText("NFC");
			} else if (orderType.equals("500")) {
				holder.tv_des.setText("银联在线");
			} else if (orderType.equals("600")) {
				holder.tv_des.setText("卡头");
			} else if (orderType.equals("700")) {
				holder.tv_des.setText("提现_现金");
			} else if (orderType.equals("800")) {
				holder.tv_des.setText("转账");
			} else if (orderType.equals("110")) {
				holder.tv_des.setText("佣金_流量");
			} else if (orderType.equals("210")) {
				holder.tv_des.setText("支付宝_扫码");
			} else if (orderType.equals("220")) {
				holder.tv_des.setText("支付宝_服务窗");
			} else if (orderType.equals("310")) {
				holder.tv_des.setText("微信_扫码");
			} else if (orderType.equals("320")) {
				holder.tv_des.setText("微信_公众号");
			} else if (orderType.equals("710")) {
				holder.tv_des.setText("提现_佣金");
			} else if (orderType.equals("900")) {
				holder.tv_des.setText("京东_二维码");
			} else if (orderType.equals("910")) {
				holder.tv_des.setText("京东_扫码");
			}
		}
		if (apk_list.get(position).containsKey("orderAmt") && apk_list.get(position).get("orderAmt") != null) {
			// A cdType of "-1" prefixes a minus sign; any other value, including a missing key
			// that String.valueOf turns into "null", prefixes a plus, so an orderAmt of 12.50
			// shows as -12.50 or +12.50.
			if(String.valueOf(apk_list.get(position).get("cdType")).equals("-1")){
				holder.tv_money.setText("-"+apk_list.get(position).get("orderAmt").toString());
			}else{
				holder.tv_money.setText("+"+apk_list.get(position).get("orderAmt").toString());
			}
		}
		if (apk_list.get(position).containsKey("createDateTime") && apk_list.get(position).get("createDateTime") != null) {
			// The raw createDateTime text is passed to Utils.getDateString and its result is shown
			// as is.
			holder.tv_date.setText(Utils.getDateString(apk_list.get(position).get("createDateTime").toString()));
		}
		if (apk_list.get(position).containsKey("orderStatus") && apk_list.get(position).get("orderStatus") != null) {
			// S shows the success label and F the failure label; any other non-null status falls
			// to the pending label.
			if(apk_list.get(position).get("orderStatus").toString().equals("S")){
				holder.tv_status.setText("成功");
			}else if(apk_list.get(position).get("orderStatus").toString().equals("F")){
				holder.tv_status.setText("失败");
			}else{
				holder.tv_status.setText("待处理");
			}
		}

		return view;
	}

	class ViewHolder {
		TextView tv_des, tv_money, tv_date, tv_status;
	}

}
