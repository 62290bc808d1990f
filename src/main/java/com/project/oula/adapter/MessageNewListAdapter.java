/*
 * Binds transaction records to message_newitems rows, showing a status line, a payment-method
 * label with a matching channel icon, the amount and the creation time. Rows are inflated once and
 * recycled through a ViewHolder stored in the view tag, and onDateChange swaps the backing list by
 * reference and triggers a redraw. Unlike MessageListAdapter, most order types here pair a short
 * label such as 二维码 or 扫码 with an icon drawable, and the status text is phrased as a collection
 * result.
 */
package com.project.oula.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.oula.R;
import com.project.oula.util.Utils;

import java.util.List;
import java.util.Map;

public class MessageNewListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> apk_list;
	private Activity context;

	public MessageNewListAdapter(Activity context,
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

			view = inflater.inflate(R.layout.message_newitems, null);
			holder.tv_des = (TextView) view.findViewById(R.id.tv_des);
			holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_des2 = (TextView) view.findViewById(R.id.tv_des2);
			holder.iv_arr = (ImageView) view.findViewById(R.id.iv_arr);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// 按订单类型显示交易方式和对应图标
		holder.iv_arr.setImageDrawable(null);
		// Because the icon was cleared just above, codes without an icon branch, such as 100 or
		// 400, and records without an orderType show no icon on a recycled row.
		if (apk_list.get(position).containsKey("orderType")
				&& apk_list.get(position).get("orderType") != null) {
			// The value is turned into text by concatenation, so numeric and string codes compare
			// alike.
			String orderType = apk_list.get(position).get("orderType") + "";
			// Codes with a channel icon set both the label and the drawable; for example 210 shows
			// 扫码 with point_rate_zfb, while 220 shows 收款码 with the same icon. A code outside this
			// chain sets neither.
			if (orderType.equals("100")) {
				holder.tv_des2.setText("佣金_代理");
			} else if (orderType.equals("200")) {
				holder.tv_des2.setText("二维码");
				holder.iv_arr.setImageResource(R.drawable.point_rate_zfb);
			} else if (orderType.equals("300")) {
				holder.tv_des2.setText("二维码");
				holder.iv_arr.setImageResource(R.drawable.point_rate_wechat);
			} else if (orderType.equals("400")) {
				holder.tv_des2.setText("NFC");
			} else if (orderType.equals("500")) {
				holder.tv_des2.setText("银联在线");
				holder.iv_arr.setImageResource(R.drawable.point_rate_yl);
			} else if (orderType.equals("600")) {
				holder.tv_des2.setText("卡头");
			} else if (orderType.equals("700")) {
				holder.tv_des2.setText("提现_现金");
			} else if (orderType.equals("800")) {
				holder.tv_des2.setText("转账");
			} else if (orderType.equals("110")) {
				holder.tv_des2.setText("佣金_流量");
			} else if (orderType.equals("210")) {
				holder.tv_des2.setText("扫码");
				holder.iv_arr.setImageResource(R.drawable.point_rate_zfb);
			} else if (orderType.equals("220")) {
				holder.tv_des2.setText("收款码");
				holder.iv_arr.setImageResource(R.drawable.point_rate_zfb);
			} else if (orderType.equals("310")) {
				holder.tv_des2.setText("扫码");
				holder.iv_arr.setImageResource(R.drawable.point_rate_wechat);
			} else if (orderType.equals("320")) {
				holder.tv_des2.setText("收款码");
			} else if (orderType.equals("710")) {
				holder.tv_des2.setText("提现_佣金");
			} else if (orderType.equals("900")) {
				holder.tv_des2.setText("二维码");
				holder.iv_arr.setImageResource(R.drawable.jd_icon);
			} else if (orderType.equals("910")) {
				holder.tv_des2.setText("扫码");
				holder.iv_arr.setImageResource(R.drawable.jd_icon);
			}else if(orderType.equals("1200")){
				holder.tv_des2.setText("二维码");
				holder.iv_arr.setImageResource(R.drawable.point_rate_yl);
			}else if(orderType.equals("1210")){
				holder.tv_des2.setText("扫码");
				holder.iv_arr.setImageResource(R.drawable.point_rate_yl);
			} else if (orderType.equals("1300")) {
				holder.tv_des2.setText("二维码");
				holder.iv_arr.setImageResource(R.drawable.point_rate_qq);
			} else if (orderType.equals("1310")) {
				holder.tv_des2.setText("扫码");
				holder.iv_arr.setImageResource(R.drawable.point_rate_qq);
			}else if (orderType.equals("1000")) {
				holder.tv_des2.setText("二维码");
				holder.iv_arr.setImageResource(R.drawable.img_baidu_select);
			}else if (orderType.equals("1100")) {
				holder.tv_des2.setText("二维码");
				holder.iv_arr.setImageResource(R.drawable.img_yzf_select);
			}else if (orderType.equals("1200")) {
				holder.tv_des2.setText("二维码");
				holder.iv_arr.setImageResource(R.drawable.img_yl2_select);
			}
		}
		if (apk_list.get(position).containsKey("orderStatus") && apk_list.get(position).get("orderStatus") != null) {
			String str_status = apk_list.get(position).get("orderStatus").toString();
			// S and F map to the success and failure labels; any other non-null status, such as an
			// empty string, shows the pending label.
			if(str_status.equals("S")){
				holder.tv_des.setText("收款成功");
			}else if(str_status.equals("F")){
				holder.tv_des.setText("收款失败");
			}else{
				holder.tv_des.setText("收款待处理");
			}
		}
		if (apk_list.get(position).containsKey("orderAmt") && apk_list.get(position).get("orderAmt") != null) {
			// Only a cdType of "-1" adds a sign, so an orderAmt of 12.50 shows as -12.50 and
			// otherwise as 12.50 with no plus; a missing cdType becomes "null" through
			// String.valueOf and takes the unsigned branch.
			if(String.valueOf(apk_list.get(position).get("cdType")).equals("-1")){
				holder.tv_money.setText("-"+apk_list.get(position).get("orderAmt").toString());
			}else{
				holder.tv_money.setText(apk_list.get(position).get("orderAmt").toString());
			}
		}
		if (apk_list.get(position).containsKey("createDateTime") && apk_list.get(position).get("createDateTime") != null) {
			// The raw createDateTime text goes through Utils.getDateString before it is displayed.
			holder.tv_date.setText(Utils.getDateString(apk_list.get(position).get("createDateTime").toString()));
		}

		return view;
	}

	/**
	 * Holds the row's child views so recycled rows skip findViewById; iv_arr shows the channel
	 * icon.
	 */
	class ViewHolder {
		TextView tv_des, tv_money, tv_date, tv_des2;
		ImageView iv_arr;
	}

}
