/*
 * Binds message records to messages_listitem rows, each showing a title, a formatted date and a
 * body. The type string passed at construction stays fixed for the adapter's life and changes how
 * the title and body are filled. Rows are recycled through a ViewHolder in the view tag, and
 * onDateChange swaps the list by reference and redraws.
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

/**
 * 消息列表适配器，type 为 "N" 时按佣金消息显示
 */
public class MsgListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<Map<String, Object>> apk_list;
    Activity context;
    /**
     * Set once by the constructor; getView compares it with "N" for any row that has a non-empty
     * title or content, so it must be non-null.
     */
    String type = null;

    public MsgListAdapter(Activity context,
                          List<Map<String, Object>> apk_list, String type) {
        this.apk_list = apk_list;
        this.context = context;
        this.type = type;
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

            view = inflater.inflate(R.layout.messages_listitem, null);

            holder.tv_msgtitle = (TextView) view
                    .findViewById(R.id.tv_msgtitle);

            holder.tv_msgdate = (TextView) view.findViewById(R.id.tv_msgdate);

            holder.tv_msgcontent = (TextView) view
                    .findViewById(R.id.tv_msgcontent);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Blanking the three fields first stops a recycled row from keeping text from the record
        // it showed before.
        holder.tv_msgtitle.setText("");
        holder.tv_msgdate.setText("");
        holder.tv_msgcontent.setText("");

        // This branch runs only when the record has a non-empty title, even in "N" mode, where the
        // fixed commission label is shown in place of that title.
        if (apk_list.get(position).containsKey("title")
                && !apk_list.get(position).get("title").toString().equals("")) {
            if (type.equals("N")) {
                holder.tv_msgtitle.setText("佣金消息");
            } else {
                holder.tv_msgtitle.setText(apk_list.get(position).get("title")
                        .toString());
            }

        }
        // The key alone decides whether a date is shown; its value is passed as text to
        // Utils.getDateString.
        if (apk_list.get(position).containsKey("createDateTime")) {
            holder.tv_msgdate.setText(Utils.getDateString(apk_list
                    .get(position).get("createDateTime").toString()));
        }
        // A non-empty content value is required before either branch fills the body.
        if (apk_list.get(position).containsKey("content")
                && !apk_list.get(position).get("content").toString().equals("")) {
            if (type.equals("N")) {
                holder.tv_msgcontent.setText(apk_list.get(position).get("title")
                        .toString());
            } else {
                holder.tv_msgcontent.setText(apk_list.get(position).get("content")
                        .toString());
            }

        }
        return view;
    }

    class ViewHolder {
        TextView tv_msgtitle, tv_msgdate, tv_msgcontent;
    }

}
