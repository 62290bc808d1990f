/*
 * Binds a list of transaction records, each a map keyed by strings, to rows built from
 * sx_newitems_merchants. getView reuses recycled rows through a ViewHolder kept as the view's tag.
 * It then sets the status text and colours from orderStatus, a channel label and icon from
 * orderType, a signed amount from orderAmt and cdType, and a date from createDateTime. The status
 * string is stored in the field mString, so the orderType step, which runs later in the same call,
 * can choose between the select and normal icons. onDateChange swaps in a new list and asks the
 * list view to rebind.
 */
package com.project.oula.activity_merchants.trading;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtevia.view.RoundImageView;
import com.project.oula.R;
import com.project.oula.util.Utils;

import java.util.List;
import java.util.Map;

public class Transact_ListAdapter_merchants extends BaseAdapter {

    private List<Map<String, Object>> apk_list; // 数据源
    private LayoutInflater inflater; // 视图容器
    private Activity context;
    /**
     * Holds the last non-null orderStatus read by getView and keeps it between calls. A row whose
     * map lacks orderStatus, or holds null there, therefore picks its icon using the status of an
     * earlier bound row. It starts empty, which matches neither "S" nor "F".
     */
    private String mString = "";

    public Transact_ListAdapter_merchants(Activity context,
                                          List<Map<String, Object>> apk_list) {
        this.apk_list = apk_list;
        this.context = context;
        inflater = LayoutInflater.from(context);// 初始化视图容器，用于在getView中创建item
    }

    /**
     * 替换数据源并刷新列表
     */
    public void onDateChange(List<Map<String, Object>> apk_list) {
        // Keeps the new list reference. notifyDataSetChanged makes the attached list call getCount
        // and getView again, so the rows show the new records.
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
        // The position doubles as the id, so an id names a different record once onDateChange
        // replaces or reorders the list.
        return position;
    }

    /**
     * 返回每个item的view：通过sx_newitems_merchants.xml构造item的view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Map<String, Object> item = apk_list.get(position);// 获得当前项Map对象

        ViewHolder holder;
        // A null convertView means no recycled row is available. The code inflates a new row,
        // looks up its child views once and stores them in a ViewHolder on the tag, so later reuse
        // skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sx_newitems_merchants,
                    null);
            holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_des2 = (TextView) convertView.findViewById(R.id.tv_des2);
            holder.tv_des3 = (TextView) convertView.findViewById(R.id.tv_des3);
            holder.iv_arr = (RoundImageView) convertView
                    .findViewById(R.id.iv_arr);
            convertView.setTag(holder);
        } else {
            // A recycled row still shows the previous record's text, colours and icon. Each block
            // below overwrites its fields only when the matching key is present and non-null.
            holder = (ViewHolder) convertView.getTag();
        }
        // Without a non-null orderStatus, tv_des and all the colours keep whatever the recycled
        // row last showed.
        if (apk_list.get(position).containsKey("orderStatus")) {
            if (apk_list.get(position).get("orderStatus") != null) {
                String orderStatus = apk_list.get(position)
                        .get("orderStatus").toString();
                // This is saved before the orderType block, which reads it to pick icons. Moving
                // that block above this one would make icons follow the previous row's status.
                mString = orderStatus;
                // "S" gives the "收款成功" label, with dark 2c2c2c title and amount and grey 999999
                // date and detail lines. "F" and every other value paint all five lines in the
                // lighter bbbbbb and differ only in the label.
                if (orderStatus.equals("S")) {
                    holder.tv_des.setText("收款成功");
                    holder.tv_des.setTextColor(context.getResources().getColor(
                            R.color.color_2c2c2c));
                    holder.tv_date.setTextColor(context.getResources().getColor(
                            R.color.color_999999));
                    holder.tv_des2.setTextColor(context.getResources().getColor(
                            R.color.color_999999));
                    holder.tv_des3.setTextColor(context.getResources().getColor(
                            R.color.color_999999));
                    holder.tv_money.setTextColor(context.getResources().getColor(
                            R.color.color_2c2c2c));
                } else if (orderStatus.equals("F")) {
                    holder.tv_des.setText("收款失败");
                    holder.tv_des.setTextColor(context.getResources().getColor(
                            R.color.color_bbbbbb));
                    holder.tv_date.setTextColor(context.getResources().getColor(
                            R.color.color_bbbbbb));
                    holder.tv_des2.setTextColor(context.getResources().getColor(
                            R.color.color_bbbbbb));
                    holder.tv_des3.setTextColor(context.getResources().getColor(
                            R.color.color_bbbbbb));
                    holder.tv_money.setTextColor(context.getResources().getColor(
                            R.color.color_bbbbbb));
                } else {
                    // Any status other than "S" or "F", including an empty string, gets the
                    // pending label "收款待处理".
                    holder.tv_des.setText("收款待处理");
                    holder.tv_des.setTextColor(context.getResources().getColor(
                            R.color.color_bbbbbb));
                    holder.tv_date.setTextColor(context.getResources().getColor(
                            R.color.color_bbbbbb));
                    holder.tv_des2.setTextColor(context.getResources().getColor(
                            R.color.color_bbbbbb));
                    holder.tv_des3.setTextColor(context.getResources().getColor(
                            R.color.color_bbbbbb));
                    holder.tv_money.setTextColor(context.getResources().getColor(
                            R.color.color_bbbbbb));
                }
            }
        }
        if (apk_list.get(position).containsKey("orderType")) {
            if (apk_list.get(position).get("orderType") != null) {
                // Appending "" turns the value into its string form, so a numeric 200 and the
                // string "200" both match the comparisons below.
                String type = (apk_list.get(position).get("orderType")) + "";
                // Label and icon are cleared first. A recycled row then shows neither when the
                // type matches no branch, and no icon when a branch such as "100", "400", "600" or
                // "110" sets only the label.
                holder.tv_des2.setText("");
                holder.iv_arr.setImageDrawable(null);

                // Each type code maps to a label and, for most codes, an icon pair chosen by
                // status. For example, type "300" with status "S" gives label 二维码 and
                // img_wx_select, while "F" or a pending status gives img_wx_normal.
                if (type.equals("100")) {
                    holder.tv_des2.setText("佣金_代理");
                } else if (type.equals("200")) {
                    holder.tv_des2.setText("二维码");

                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_zfb_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_zfb_normal);
                    }

                } else if (type.equals("300")) {
                    holder.tv_des2.setText("二维码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_wx_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_wx_normal);
                    }

                } else if (type.equals("400")) {
                    holder.tv_des2.setText("NFC");
                } else if (type.equals("500")) {
                    holder.tv_des2.setText("银联在线");
                    // This branch and the next three test for "F" rather than "S". A pending
                    // status therefore shows img_yl_select here, while for types such as "200" a
                    // pending status shows the normal icon.
                    if (mString.equals("F")) {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_normal);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_select);
                    }
                } else if (type.equals("550")) {
                    holder.tv_des2.setText("银联积分");
                    if (mString.equals("F")) {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_normal);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_select);
                    }
                }else if (type.equals("551")){
                    holder.tv_des2.setText("银联积分");
                    if (mString.equals("F")) {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_normal);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_select);
                    }
                } else if (type.equals("520")) {
                    holder.tv_des2.setText("银联小额");
                    if (mString.equals("F")) {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_normal);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_select);
                    }
                } else if (type.equals("600")) {
                    holder.tv_des2.setText("卡头");
                } else if (type.equals("700")) {
                    holder.tv_des2.setText("提现_现金");
                    // Types "700" and "800" always show ic_launcher, whatever the status.
                    holder.iv_arr.setImageResource(R.drawable.ic_launcher);
                } else if (type.equals("800")) {
                    holder.tv_des2.setText("转账");
                    holder.iv_arr.setImageResource(R.drawable.ic_launcher);
                } else if (type.equals("110")) {
                    holder.tv_des2.setText("佣金_流量");
                } else if (type.equals("210")) {
                    holder.tv_des2.setText("扫码");
                    // Type "210" always uses img_zfb_normal, even for a successful order, unlike
                    // "200" and "220".
                    holder.iv_arr.setImageResource(R.drawable.img_zfb_normal);
                } else if (type.equals("220")) {
                    holder.tv_des2.setText("收款码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_zfb_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_zfb_normal);
                    }
                } else if (type.equals("310")) {
                    holder.tv_des2.setText("扫码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_wx_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_wx_normal);
                    }
                } else if (type.equals("320")) {
                    holder.tv_des2.setText("收款码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_wx_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_wx_normal);
                    }
                } else if (type.equals("710")) {
                    holder.tv_des2.setText("提现_佣金");
                    // Both outcomes set the same drawable, so the status makes no visible
                    // difference for type "710".
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.ic_launcher);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.ic_launcher);
                    }
                } else if (type.equals("900")) {
                    holder.tv_des2.setText("二维码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_jd_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_jd_normal);
                    }
                } else if (type.equals("910")) {
                    holder.tv_des2.setText("扫码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_jd_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_jd_normal);
                    }
                } else if (type.equals("1200")) {
                    holder.tv_des2.setText("二维码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_normal);
                    }
                } else if (type.equals("1210")) {
                    holder.tv_des2.setText("扫码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_yl_normal);
                    }
                } else if (type.equals("1300")) {
                    holder.tv_des2.setText("二维码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_qq_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_qq_normal);
                    }
                } else if (type.equals("1310")) {
                    holder.tv_des2.setText("扫码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_qq_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_qq_normal);
                    }
                } else if (type.equals("1000")) {
                    holder.tv_des2.setText("二维码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_baidu_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_baidu_normal);
                    }
                } else if (type.equals("1100")) {
                    holder.tv_des2.setText("二维码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_yzf_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_yzf_normal);
                    }
                } else if (type.equals("1200")) {
                    holder.tv_des2.setText("二维码");
                    if (mString.equals("S")) {
                        holder.iv_arr.setImageResource(R.drawable.img_yl2_select);
                    } else {
                        holder.iv_arr.setImageResource(R.drawable.img_yl2_normal);
                    }
                }
            }
        }
        // The amount is printed with toString, so its format follows the stored value; a Double
        // 12.5, for instance, prints as "12.5".
        if (apk_list.get(position).containsKey("orderAmt")) {
            if (apk_list.get(position).get("orderAmt") != null) {
                // String.valueOf turns a missing or null cdType into "null", so only an explicit
                // "-1" gets the minus sign. orderAmt 12.5 with cdType -1 shows "- ¥12.5"; any
                // other cdType shows "¥12.5".
                if (String.valueOf(apk_list.get(position).get("cdType")).equals("-1")) {
                    holder.tv_money.setText("- ¥" + apk_list.get(position).get("orderAmt").toString());
                } else {
                    holder.tv_money.setText("¥" + apk_list.get(position).get("orderAmt").toString());
                }
            }
        }
        if (apk_list.get(position).containsKey("createDateTime")) {
            if (apk_list.get(position).get("createDateTime") != null) {
                // The raw value is passed to Utils.getDateString as a string. A missing or null
                // createDateTime leaves the recycled row's date in place.
                holder.tv_date.setText(Utils.getDateString(apk_list.get(position)
                        .get("createDateTime").toString()));
            }
        }
        return convertView;
    }

    /**
     * Caches one row's child views. One instance is created per inflated row and stored as that
     * row's tag.
     */
    class ViewHolder {
        TextView tv_date;
        TextView tv_des;
        TextView tv_des2;
        TextView tv_des3;
        TextView tv_money;
        RoundImageView iv_arr;
    }

}
