/*
 * Shows a list of string-keyed maps as withdrawal rows in the message_items layout, one map per
 * row. getView recycles rows through a ViewHolder kept as the view tag, resets every text, then
 * fills amount, date and status from the map keys orderAmt, createDateTime and orderStatus.
 * onDateChange swaps the shared list reference and triggers a redraw, after which getCount,
 * getItem and getView read the new list.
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

public class ShareWithDrawAdapter extends BaseAdapter {
    List<Map<String, Object>> apk_list;
    Activity context;
    LayoutInflater inflater;


    public ShareWithDrawAdapter(Activity context, List<Map<String, Object>> apk_list) {
        super();
        this.apk_list = apk_list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list by reference and notifies the view; a null list makes the next getCount
     * fail.
     */
    public void onDateChange(List<Map<String, Object>> apk_list) {
        this.apk_list = apk_list;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final Map<String, Object> map = apk_list.get(position);
        ViewHolder holder;
        // A fresh row is inflated only when the list offers no recycled view; otherwise the cached
        // holder comes from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.message_items, null);
            holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is reset before filling because recycled views carry the previous row's
        // text; a map lacking a key thus shows an empty field, while the description is the same
        // fixed label on every row.
        holder.tv_des.setText("佣金_提现");
        holder.tv_money.setText("");
        holder.tv_date.setText("");
        holder.tv_status.setText("");

        if (apk_list.get(position).containsKey("orderAmt") && apk_list.get(position).get("orderAmt") != null) {
            // The minus is always prepended with no sign check: an orderAmt of 30 shows "-30".
            holder.tv_money.setText("-" + apk_list.get(position).get("orderAmt").toString());
        }

        if (apk_list.get(position).containsKey("createDateTime") && apk_list.get(position).get("createDateTime") != null) {
            holder.tv_date.setText(Utils.getDateString(apk_list.get(position).get("createDateTime").toString()));
        }

        if (apk_list.get(position).containsKey("orderStatus") && apk_list.get(position).get("orderStatus") != null) {
            // "S" and "F" map to success and failure labels, any other non-null value shows the
            // pending label, and a missing status keeps the cleared empty text.
            if(apk_list.get(position).get("orderStatus").toString().equals("S")){
                holder.tv_status.setText("成功");
            }else if(apk_list.get(position).get("orderStatus").toString().equals("F")){
                holder.tv_status.setText("失败");
            }else{
                holder.tv_status.setText("待处理");
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_des;
        TextView tv_money;
        TextView tv_date;
        TextView tv_status;

    }

}
