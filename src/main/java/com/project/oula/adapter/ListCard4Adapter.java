/*
 * Binds a list of card records, each a map of string keys to values, to rows of the card_listitem4
 * layout. getView inflates a row once, caches its child views in a ViewHolder stored as the row's
 * tag, and on reuse takes that holder back instead of searching the view tree again. Each row
 * shows the bank name, a card-type label, a masked card number, a bank icon loaded through the
 * shared ImageLoader, and a marker image toggled by the settlement flag. onDateChange swaps in a
 * new list and asks the attached view to redraw.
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

/**
 * 显示卡信息的列表适配器
 */
public class ListCard4Adapter extends BaseAdapter {

    LayoutInflater inflater;
    List<Map<String, Object>> apk_list;
    Activity context;

    public ListCard4Adapter(Activity context,
                             List<Map<String, Object>> apk_list) {
        this.apk_list = apk_list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the passed list by reference, so later changes to it show on the next redraw;
     * notifyDataSetChanged makes the attached view call getCount and getView again.
     */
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
        // The position doubles as the id, so an id follows the row's place in the list and changes
        // when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A null convertView means no recycled row is offered, so a new one is inflated and its
        // child views are looked up once.
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.card_listitem4, null);

            holder.mImage_card = (ImageView) view
                    .findViewById(R.id.mImage_card);
            holder.mText_card_name = (TextView) view
                    .findViewById(R.id.mText_card_name);
            holder.mText_card_type = (TextView) view
                    .findViewById(R.id.mText_card_type);
            holder.mText_card_number = (TextView) view
                    .findViewById(R.id.mText_card_number);
            holder.ivvs =(ImageView) view
                    .findViewById(R.id.ivvs);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        if(apk_list.get(position).containsKey("cardNo")&&!apk_list.get(position).get("cardNo").toString().equals("")){
            // 解密卡号后只显示首尾四位
            String cardno = ImportUtil.getDecCardNo(apk_list.get(position).get("cardNo").toString());
            // Keeps the first and last four characters of the decrypted number, so a decrypted
            // 6222021234567890 shows as 6222    ******    7890; a value shorter than four
            // characters makes substring throw.
            holder.mText_card_number.setText(cardno.substring(0, 4)+"    ******    "+cardno.substring(cardno.length()-4, cardno.length()));
        }
        // String.valueOf turns a missing cardType into "null", which takes the credit-card label;
        // only "J" shows the savings-card label.
        if("J".equals(String.valueOf(apk_list.get(position).get("cardType")))){
            holder.mText_card_type.setText("储蓄卡");
        }else{
            holder.mText_card_type.setText("信用卡");
        }
        if(apk_list.get(position).containsKey("openBankName")&&apk_list.get(position).containsKey("cardType")){
            holder.mText_card_name.setText(apk_list.get(position).get("openBankName").toString());
        }
        // A value of "1" shows the ivvs marker; any other value hides it with INVISIBLE, which
        // keeps its space in the layout.
        if(apk_list.get(position).containsKey("isSettlmentCard")){
            if(apk_list.get(position).get("isSettlmentCard").toString().equals("1")){
                holder.ivvs.setVisibility(View.VISIBLE);
            }else{
                holder.ivvs.setVisibility(View.INVISIBLE);
            }
        }
        // The icon name from the record is appended to the server's getImage path and loaded
        // asynchronously into the card image; without a bankIco key the default drawable is shown.
        if (apk_list.get(position).containsKey("bankIco") && apk_list.get(position).containsKey("bankIco") ) {
            ImageLoader.getInstance().displayImage(
                    UrlConstants.SERVER_IP + "/getImage/"
                            + apk_list.get(position).get("bankIco").toString(),
                    holder.mImage_card, ImageLoadOptions.getOptions());
        } else {
            holder.mImage_card.setImageResource(R.drawable.img_default_avatar);
        }
        return view;
    }

    /**
     * Caches the row's child views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        ImageView mImage_card;
        TextView mText_card_name;
        TextView mText_card_type;
        TextView mText_card_number;
        ImageView ivvs;
    }

}
