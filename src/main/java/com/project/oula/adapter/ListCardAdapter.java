/*
 * Binds card records to card_listitem rows, showing each card as its bank name with a savings or
 * credit suffix and the last four digits of its decrypted number. Rows are recycled through a
 * ViewHolder kept in the view tag, and onDateChange swaps the backing list and triggers a redraw.
 */
package com.project.oula.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.oula.R;
import com.project.oula.util.ImportUtil;

import java.util.List;
import java.util.Map;

public class ListCardAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<Map<String, Object>> apk_list;
	Activity context;

	public ListCardAdapter(Activity context,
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

			view = inflater.inflate(R.layout.card_listitem, null);

			holder.tv_cardname = (TextView) view
					.findViewById(R.id.tv_cardname);

			holder.tv_cardno = (TextView) view.findViewById(R.id.tv_cardno);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Recycled rows still hold the previous record's text, so both fields are blanked before
		// the current record fills only the ones it has data for.
		holder.tv_cardno.setText("");
		holder.tv_cardname.setText("");

		if(apk_list.get(position).containsKey("cardNo")&&!apk_list.get(position).get("cardNo").toString().equals("")){
		    // 解密卡号后只显示尾号四位
		    String cardNo = ImportUtil.getDecCardNo(apk_list.get(position).get("cardNo").toString());
		    // Takes the last four characters, so a decrypted 6222021234567890 shows as 尾号7890; the
		    // number must have at least four characters or substring throws.
		    holder.tv_cardno.setText("尾号"+cardNo.substring(cardNo.length()-4, cardNo.length()));
		}
		if(apk_list.get(position).containsKey("openBankName")&&apk_list.get(position).containsKey("cardType")){
			// Both openBankName and cardType must be present; "J" gives the savings-card suffix,
			// and every other type gives the credit-card one.
			if(apk_list.get(position).get("cardType").toString().equals("J")){
				holder.tv_cardname.setText(apk_list.get(position).get("openBankName").toString()+" | 储蓄卡");
			}else{
				holder.tv_cardname.setText(apk_list.get(position).get("openBankName").toString()+" | 信用卡");
			}
		}
		return view;
	}

	class ViewHolder {
		TextView tv_cardname, tv_cardno;
	}

}
