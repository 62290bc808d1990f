/*
 * Lists bank cards as rows from the bandcard layout. Each row shows a masked card number, the bank
 * name with an optional credit-card suffix, a marker for the settlement card and a bank icon
 * loaded from the server. Each getView call clears the two text fields, then fills them from
 * cardNo, openBankName and cardType. It also sets the marker from isSettlmentCard and requests the
 * icon through the shared ImageLoader. onDateChange swaps the list and triggers a rebind.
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

public class ListCard2Adapter extends BaseAdapter {

	List<Map<String, Object>> apk_list; // 数据源
	LayoutInflater inflater; // 视图容器
	Activity context;

	public ListCard2Adapter(Activity context,
			List<Map<String, Object>> apk_list) {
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
		return position;
	}

	/**
	 * 返回每个item的view：通过bandcard.xml构造item的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> item = apk_list.get(position);// 获得当前项Map对象

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bandcard, null);
			holder.tv_wallet_bankname = (TextView) convertView.findViewById(R.id.tv_wallet_bankname);
			holder.tv_wallet_bankno = (TextView) convertView.findViewById(R.id.tv_wallet_bankno);
			holder.ivvs = (ImageView) convertView.findViewById(R.id.ivvs);
			holder.leftimgs = (ImageView) convertView.findViewById(R.id.leftimgs);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are cleared, so a recycled row shows nothing rather than the previous card
		// when cardNo or openBankName is missing or empty.
		holder.tv_wallet_bankno.setText("");
		holder.tv_wallet_bankname.setText("");
		boolean flag = apk_list.get(position).containsKey("cardNo");
		// Holds cardType and stays empty when the key is absent, which leaves the bank name
		// without a suffix.
		String s="";
		if (flag) {
			if (!apk_list.get(position).get("cardNo").toString().equals("")) {
				String temp = apk_list.get(position).get("cardNo").toString();
				// The masking works on the value returned by ImportUtil.getDecCardNo, which needs
				// at least four characters or substring throws.
				temp=ImportUtil.getDecCardNo(temp);
				// Keeps the first four and last four characters around a fixed mask. For example,
				// 1234567890123456 displays as "1234    ******    3456".
				temp = temp.substring(0, 4) + "    ******    "
						+ temp.substring(temp.length() - 4, temp.length());
				holder.tv_wallet_bankno.setText(temp);
			}
		}
		if (apk_list.get(position).containsKey("openBankName")) {
			if(apk_list.get(position).containsKey("cardType")){
				s=apk_list.get(position).get("cardType").toString();
			}
			// Only cardType "X" appends "|信用卡" to the bank name; any other value, or none, shows
			// the name alone.
			if (s.equals("X")){
				holder.tv_wallet_bankname.setText(apk_list.get(position).get("openBankName")
						.toString()+"|信用卡");
			}else{
				holder.tv_wallet_bankname.setText(apk_list.get(position).get("openBankName")
						.toString());
			}
		}
		if (apk_list.get(position).containsKey("isSettlmentCard")) {
			// "1" shows the marker. Other values hide it with INVISIBLE, which keeps its space in
			// the layout. When the key is absent, the recycled row's visibility is left unchanged.
			if (apk_list.get(position).get("isSettlmentCard").toString().equals("1")){
				holder.ivvs.setVisibility(View.VISIBLE);
			}else{
				holder.ivvs.setVisibility(View.INVISIBLE);
			}
		}
		if (apk_list.get(position).containsKey("bankIco")) {
			// The URL joins the server base, "/getImage/" and the bankIco value. ImageLoader
			// fetches the image asynchronously into leftimgs using the shared ImageLoadOptions
			// settings.
			String imageUrl=UrlConstants.SERVER_IP+"/getImage/"+apk_list.get(position).get("bankIco").toString();
			ImageLoader.getInstance().displayImage(imageUrl, holder.leftimgs, ImageLoadOptions.getOptions());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView leftimgs, ivvs;
		TextView tv_wallet_bankname;
		TextView tv_wallet_bankno;
	}

}
