/*
 * Lists cards as rows from card_listitem2, showing an icon, the bank name, the card type, a masked
 * number and, when available, the day's small-transaction count. Each getView call derives boolean
 * flags from the record's keys and fills only the views whose flag holds. Icons come from the
 * server through ImageLoader, with a default drawable when the record has no bankIco. onDateChange
 * replaces the list and triggers a rebind.
 */
package com.project.oula.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.oula.R;
import com.project.oula.util.ImageLoadOptions;
import com.project.oula.util.ImportUtil;
import com.project.oula.util.UrlConstants;

import java.util.List;
import java.util.Map;

public class ListCard3Adapter extends BaseAdapter {

	List<Map<String, Object>> apk_list; // 数据源
	LayoutInflater inflater; // 视图容器
	Activity context;

	public ListCard3Adapter(Activity context, List<Map<String, Object>> apk_list) {
		this.apk_list = apk_list;
		this.context = context;
		inflater = LayoutInflater.from(context);// 初始化视图容器，用于在getView中创建item
	}

	/**
	 * 替换数据源并刷新列表
	 * 
	 * @param apk_list 新的数据源
	 */
	public void onDateChange(List<Map<String, Object>> apk_list) {
		this.apk_list = apk_list;
		this.notifyDataSetChanged();
	}

	/**
	 * 根据数据源的长度，决定adapter（即list控件）的长度
	 */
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
		// The position doubles as the id, so ids change meaning when the list is replaced.
		return position;
	}

	/**
	 * 返回每个item的view：通过card_listitem2.xml构造item的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.card_listitem2, null);
			holder.mImage_card = (ImageView) convertView
					.findViewById(R.id.mImage_card);
			holder.mText_card_name = (TextView) convertView
					.findViewById(R.id.mText_card_name);
			holder.mText_card_type = (TextView) convertView
					.findViewById(R.id.mText_card_type);
			holder.mText_card_number = (TextView) convertView
					.findViewById(R.id.mText_card_number);
			holder.mText_minTran_number = (TextView) convertView
					.findViewById(R.id.mText_minTran_number);
			holder.mText_minTran_number_text = (TextView) convertView
					.findViewById(R.id.mText_minTran_number_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//set card number
		boolean flag = apk_list.size() > 0
				& apk_list.get(position).containsKey("cardNo");
		// The number is set only for a non-empty cardNo. Masking keeps the first and last four
		// characters of the value from ImportUtil.getDecCardNo, so 1234567890123456 becomes "1234
		// ******    3456". That value must be at least four characters long.
		if (flag) {
			if (!apk_list.get(position).get("cardNo").toString().equals("")) {
				String temp = apk_list.get(position).get("cardNo").toString();
				temp=ImportUtil.getDecCardNo(temp);
				temp = temp.substring(0, 4) + "    ******    "
						+ temp.substring(temp.length() - 4, temp.length());
				holder.mText_card_number.setText(temp);
			}
		}
		//set minTran number
		boolean flag1 = apk_list.size() > 0
			& apk_list.get(position).containsKey("number");
		// The label "当日小额交易笔数：" is set only together with a non-empty number. A missing or empty
		// number clears the count, while the label keeps whatever it last held.
		if (flag1) {
			if (!apk_list.get(position).get("number").toString().equals("")) {
				String number = apk_list.get(position).get("number")
						.toString();
				holder.mText_minTran_number_text.setText("当日小额交易笔数：");
				holder.mText_minTran_number.setText(number);
			}else{holder.mText_minTran_number.setText("");}
		}else{holder.mText_minTran_number.setText("");}
		//set cardtype
		boolean flag2 = apk_list.size() > 0
		& String.valueOf(apk_list.get(position).get("cardType"))
		.equals("J");
		// String.valueOf maps a missing cardType to "null". Only "J" is labelled 储蓄卡; every other
		// value, including a missing one, is labelled 信用卡.
		if (flag2) {
			holder.mText_card_type.setText("储蓄卡");
		}else{holder.mText_card_type.setText("信用卡");}
		
		//set bankName
		boolean flag3 = apk_list.size() > 0
		& apk_list.get(position).containsKey("openBankName")
		& apk_list.get(position).containsKey("cardType");
		// The bank name is written only when the record has both openBankName and cardType.
		if (flag3) {
			holder.mText_card_name.setText(apk_list.get(position).get("openBankName")
					.toString());
		}
		boolean flag4 = apk_list.size() > 0
				& apk_list.get(position).containsKey("bankIco");
		// When bankIco is present, the icon is loaded from the server base plus "/getImage/" plus
		// its value. Otherwise img_default_avatar is set, which also replaces any icon left from a
		// recycled row.
		if (flag4&apk_list.get(position).containsKey("bankIco")) {
			String imageUrl=UrlConstants.SERVER_IP+"/getImage/"+apk_list.get(position).get("bankIco").toString();
			ImageLoader.getInstance().displayImage(imageUrl, holder.mImage_card, ImageLoadOptions.getOptions());
		}else{
			holder.mImage_card.setImageResource(R.drawable.img_default_avatar);
		}
		return convertView;
	}

	/**
	 * Caches one row's six child views. It is created once per inflated row and stored as that
	 * row's tag.
	 */
	class ViewHolder {
		ImageView mImage_card;
		TextView mText_card_name;
		TextView mText_card_type;
		TextView mText_card_number;
		TextView mText_minTran_number;
		TextView mText_minTran_number_text;
	}

}
