/*
 * Shows a list of bank records as single-line rows from bank_listitem, each displaying the
 * record's bankName. Rows are recycled through a ViewHolder kept on the view tag, and onDateChange
 * replaces the list and triggers a redraw.
 */
package com.project.oula.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.oula.R;

import java.util.List;
import java.util.Map;

public class BankListAdapter extends BaseAdapter {

    List<Map<String, Object>> apk_list; // 数据源
    LayoutInflater inflater; // 视图容器
    Activity context;

    public BankListAdapter(Activity context,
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
        // notifyDataSetChanged makes the list call getView again, so the visible rows are rebuilt
        // from the new data.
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
        // The position serves as the id, so the same id can name a different bank after
        // onDateChange.
        return position;
    }

    /**
     * 返回每个item的view：通过bank_listitem.xml构造item的view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Map<String, Object> item = apk_list.get(position);// 获得当前项Map对象

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bank_listitem, null);
            holder.tv_msgtitle = (TextView) convertView.findViewById(R.id.tv_msgtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title is cleared first, so a recycled row does not keep an earlier bank name when
        // this record has no bankName key.
        holder.tv_msgtitle.setText("");
        if (apk_list.get(position).containsKey("bankName")) {
            // A bankName key mapped to null would throw on toString here, so a key that is present
            // must carry a non-null value.
            holder.tv_msgtitle.setText(apk_list.get(position).get("bankName")
                    .toString());
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_msgtitle;
    }
}
