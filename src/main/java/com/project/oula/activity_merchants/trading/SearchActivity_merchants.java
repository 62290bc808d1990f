/*
 * Runs a filter screen where the user picks one collection status, any mix of seven payment
 * channels, and a start and end date and time, then returns them to the calling screen. initView
 * fills a default range of today to tomorrow through getDate and routes every tappable row and the
 * back button to the single onClick handler. onClick keeps all selection state in fields: the
 * status code, one tap counter per channel and the yyyyMMdd date strings that the date pickers
 * overwrite. On confirm the values are checked, packed into a Bundle and handed back with result
 * code 111 before the activity closes.
 */
package com.project.oula.activity_merchants.trading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.TimeUtil;
import com.evtevia.view.wheelview.DatePickerDialog;
import com.evtevia.view.wheelview.TimePickerDialog;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.https.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 筛选界面
 */

public class SearchActivity_merchants extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageButton leftButton;

    /**
     * The three status rows act as a single choice: tapping one gives it the highlighted
     * background and shows its tick, and greys the other two.
     */
    private RelativeLayout mRela_search_sk_S;//收款成功
    private ImageView mImage_search_sk_S;
    private RelativeLayout mRela_search_sk_F;//收款失败
    private ImageView mImage_search_sk_F;
    private RelativeLayout mRela_search_sk_I;//收款处理中
    private ImageView mImage_search_sk_I;

    /**
     * Each channel row pairs a tick image (the _img_r field) with an icon that switches between a
     * selected and a normal drawable.
     */
    private RelativeLayout mRela_search_wx;//微信
    private ImageView mImage_search_wx_img_r;
    private ImageView mImage_search_wx_img;

    private RelativeLayout mRela_search_zfb;//支付宝
    private ImageView mImage_search_zfb_img_r;
    private ImageView mImage_search_zfb_img;

    private RelativeLayout mRela_search_jd;//京东
    private ImageView mImage_search_jd_img_r;
    private ImageView mImage_search_jd_img;

    private RelativeLayout mRela_search_bd;//百度
    private ImageView mImage_search_bd_img_r;
    private ImageView mImage_search_bd_img;

    private RelativeLayout mRela_search_qq;//qq
    private ImageView mImage_search_qq_img_r;
    private ImageView mImage_search_qq_img;

    private RelativeLayout mRela_search_yl;//银联
    private ImageView mImage_search_yl_img_r;
    private ImageView mImage_search_yl_img;

    private RelativeLayout mRela_search_yzf;//云闪付
    private ImageView mImage_search_yzf_img_r;
    private ImageView mImage_search_yzf_img;

    private RelativeLayout mRela_search_clear;//清空
    private RelativeLayout mRela_search_confirm;//确定

    private LinearLayout mLin_search_start_date;//开始时间（日期）
    private LinearLayout mLin_search_end_date;//结束时间（日期）

    private TextView mText_search_start_date;//开始时间（日期）
    private TextView mText_search_end_date;//结束时间（日期）

    private LinearLayout mLin_search_start_time;//开始时间（时间）
    private LinearLayout mLin_search_end_time;//结束时间（时间）

    private TextView mText_search_start_time;//开始时间（时间）
    private TextView mText_search_end_time;//结束时间（时间）

    /**
     * Tap counters for the channel toggles: an odd count means the channel is selected, an even
     * count means it is not. Only parity matters, and the clear action resets them all to 0.
     */
    private int count_wx = 0;
    private int count_zfb = 0;
    private int count_jd = 0;
    private int count_bd = 0;
    private int count_qq = 0;
    private int count_yl = 0;
    private int count_yzf = 0;

    /**
     * Built once in initView as yyyy-MM-dd. getDate depends on it, so it must be set before the
     * first getDate call.
     */
    private SimpleDateFormat format;
    private String current_time;
    /**
     * Today's year, month and day as zero-padded strings, split out of the formatted date by
     * getDate(0). They feed the default label and the value restored by the clear action.
     */
    private String year1;
    private String month1;
    private String day1;
    /**
     * Tomorrow's date parts from getDate(1), used for the default end date in the same way.
     */
    private String year2;
    private String month2;
    private String day2;

    /**
     * Each holds a channel code plus a trailing "|" when that channel is selected, or an empty
     * string. They are only filled while confirm runs.
     */
    private String strpaytype_wx = "";
    private String strpaytype_zfb = "";
    private String strpaytype_jd = "";
    private String strpaytype_bd = "";
    private String strpaytype_qq = "";
    private String strpaytype_yl = "";
    private String strpaytype_yzf = "";
    /**
     * Selected status code: "S", "F" or "I". It starts at "S", and the clear action leaves it and
     * the three status rows unchanged.
     */
    private String transStat = "S";
    /**
     * Dates as eight-digit yyyyMMdd strings. The pickers compare them as integers, and confirm
     * adds the HHmm time to them.
     */
    private String start_date;
    private String end_date;


    @Override
    public void initLayout() {
        setContentView(R.layout.activity_search_merchants);
    }

    /**
     * Order matters here: format is created first, then getDate(0) sets year1/month1/day1, and
     * only then can getDate(1) run, because it reads day1. The date labels below use the fields
     * these calls fill.
     */
    @Override
    public void initView() {

        format = new SimpleDateFormat("yyyy-MM-dd");
        start_date = getDate(0);
        end_date = getDate(1);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("筛选");

        mRela_search_sk_S = findViewById(R.id.mRela_search_sk_S);//收款成功
        mImage_search_sk_S = findViewById(R.id.mImage_search_sk_S);

        mRela_search_sk_F = findViewById(R.id.mRela_search_sk_F);//收款失败
        mImage_search_sk_F = findViewById(R.id.mImage_search_sk_F);

        mRela_search_sk_I = findViewById(R.id.mRela_search_sk_I);//收款处理中
        mImage_search_sk_I = findViewById(R.id.mImage_search_sk_I);

        mRela_search_wx = findViewById(R.id.mRela_search_wx);//微信
        mImage_search_wx_img_r = findViewById(R.id.mImage_search_wx_img_r);
        mImage_search_wx_img = findViewById(R.id.mImage_search_wx_img);

        mRela_search_zfb = findViewById(R.id.mRela_search_zfb);//支付宝
        mImage_search_zfb_img_r = findViewById(R.id.mImage_search_zfb_img_r);
        mImage_search_zfb_img = findViewById(R.id.mImage_search_zfb_img);

        mRela_search_jd = findViewById(R.id.mRela_search_jd);//京东
        mImage_search_jd_img_r = findViewById(R.id.mImage_search_jd_img_r);
        mImage_search_jd_img = findViewById(R.id.mImage_search_jd_img);

        mRela_search_bd = findViewById(R.id.mRela_search_bd);//百度
        mImage_search_bd_img_r = findViewById(R.id.mImage_search_bd_img_r);
        mImage_search_bd_img = findViewById(R.id.mImage_search_bd_img);

        mRela_search_qq = findViewById(R.id.mRela_search_qq);//qq
        mImage_search_qq_img_r = findViewById(R.id.mImage_search_qq_img_r);
        mImage_search_qq_img = findViewById(R.id.mImage_search_qq_img);

        mRela_search_yl = findViewById(R.id.mRela_search_yl);//银联
        mImage_search_yl_img_r = findViewById(R.id.mImage_search_yl_img_r);
        mImage_search_yl_img = findViewById(R.id.mImage_search_yl_img);

        mRela_search_yzf = findViewById(R.id.mRela_search_yzf);//云闪付
        mImage_search_yzf_img_r = findViewById(R.id.mImage_search_yzf_img_r);
        mImage_search_yzf_img = findViewById(R.id.mImage_search_yzf_img);

        mRela_search_clear = findViewById(R.id.mRela_search_clear);//清空
        mRela_search_confirm = findViewById(R.id.mRela_search_confirm);//确定

        mLin_search_start_date = findViewById(R.id.mLin_search_start_date);//开始时间（日期）
        mLin_search_end_date = findViewById(R.id.mLin_search_end_date);//结束时间（日期）

        mText_search_start_date = findViewById(R.id.mText_search_start_date);//开始时间（日期）
        mText_search_end_date = findViewById(R.id.mText_search_end_date);//结束时间（日期）

        mLin_search_start_time = findViewById(R.id.mLin_search_start_time);//开始时间（时间）
        mLin_search_end_time = findViewById(R.id.mLin_search_end_time);//结束时间（时间）

        mText_search_start_time = findViewById(R.id.mText_search_start_time);//开始时间（时间）
        mText_search_end_time = findViewById(R.id.mText_search_end_time);//结束时间（时间）

        // Both time labels start at "00:00", so a range confirmed without touching the pickers
        // goes from midnight today to midnight tomorrow.
        mText_search_start_time.setText("00:00");
        mText_search_end_time.setText("00:00");
        // The labels show the same dates as start_date/end_date in a readable year-month-day form.
        // Confirm sends the strings, not these labels.
        mText_search_start_date.setText(year1 + "年" + month1 + "月" + day1 + "日");
        mText_search_end_date.setText(year2 + "年" + month2 + "月" + day2 + "日");
        mRela_search_sk_S.setOnClickListener(this);//收款成功
        mRela_search_sk_F.setOnClickListener(this);//收款失败
        mRela_search_sk_I.setOnClickListener(this);//收款处理中
        leftButton.setOnClickListener(this);//返回
        mRela_search_wx.setOnClickListener(this);//微信
        mRela_search_zfb.setOnClickListener(this);//支付宝
        mRela_search_jd.setOnClickListener(this);//京东
        mRela_search_qq.setOnClickListener(this);//qq
        mRela_search_bd.setOnClickListener(this);//百度
        mRela_search_yl.setOnClickListener(this);//银联
        mRela_search_yzf.setOnClickListener(this);//云闪付
        mRela_search_clear.setOnClickListener(this);//清空
        mRela_search_confirm.setOnClickListener(this);//确定

        mLin_search_start_date.setOnClickListener(this);//开始时间（日期）
        mLin_search_end_date.setOnClickListener(this);//结束时间（日期）

        mLin_search_start_time.setOnClickListener(this);//开始时间（时间）
        mLin_search_end_time.setOnClickListener(this);//结束时间（时间）
    }

    /**
     * Single click handler for every view registered in initView. Each branch updates the visuals
     * and the field state together, so the labels and the values confirm reads stay in step.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton://返回
                finish();
                break;

            // Selecting a status changes only transStat and the look of the three rows. The old
            // choice is overwritten, not toggled off, so a status is always chosen.
            case R.id.mRela_search_sk_S://收款成功

                mRela_search_sk_S.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                mRela_search_sk_F.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sk_I.setBackgroundResource(R.drawable.drawable_r_f4f4f4);

                mImage_search_sk_S.setVisibility(View.VISIBLE);
                mImage_search_sk_F.setVisibility(View.INVISIBLE);
                mImage_search_sk_I.setVisibility(View.INVISIBLE);
                transStat = "S";
                break;

            case R.id.mRela_search_sk_F://收款失败

                mRela_search_sk_S.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sk_F.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                mRela_search_sk_I.setBackgroundResource(R.drawable.drawable_r_f4f4f4);

                mImage_search_sk_S.setVisibility(View.INVISIBLE);
                mImage_search_sk_F.setVisibility(View.VISIBLE);
                mImage_search_sk_I.setVisibility(View.INVISIBLE);
                transStat = "F";
                break;

            case R.id.mRela_search_sk_I://收款处理中

                mRela_search_sk_S.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sk_F.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sk_I.setBackgroundResource(R.drawable.drawable_sx_bj_bai);

                mImage_search_sk_S.setVisibility(View.INVISIBLE);
                mImage_search_sk_F.setVisibility(View.INVISIBLE);
                mImage_search_sk_I.setVisibility(View.VISIBLE);
                transStat = "I";
                break;

            // Channel toggle: the counter is incremented first and its parity then picks the look.
            // The first tap (count 1) selects the channel and the second (count 2) deselects it,
            // with the same pattern for every channel below.
            case R.id.mRela_search_wx://微信
                count_wx++;

                if (count_wx % 2 == 1) {
                    mImage_search_wx_img_r.setVisibility(View.VISIBLE);
                    mImage_search_wx_img.setImageResource(R.mipmap.img_sx_wx);
                    mRela_search_wx.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                } else {
                    mImage_search_wx_img_r.setVisibility(View.INVISIBLE);
                    mImage_search_wx_img.setImageResource(R.mipmap.img_sx_wx2);
                    mRela_search_wx.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                }
                break;
            case R.id.mRela_search_zfb://支付宝
                count_zfb++;

                if (count_zfb % 2 == 1) {
                    mImage_search_zfb_img_r.setVisibility(View.VISIBLE);
                    mImage_search_zfb_img.setImageResource(R.mipmap.img_sx_zfb);
                    mRela_search_zfb.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                } else {
                    mImage_search_zfb_img_r.setVisibility(View.INVISIBLE);
                    mImage_search_zfb_img.setImageResource(R.mipmap.img_sx_zfb2);
                    mRela_search_zfb.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                }

                break;
            case R.id.mRela_search_jd://京东
                count_jd++;

                if (count_jd % 2 == 1) {
                    mImage_search_jd_img_r.setVisibility(View.VISIBLE);
                    mImage_search_jd_img.setImageResource(R.mipmap.img_sx_jd);
                    mRela_search_jd.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                } else {
                    mImage_search_jd_img_r.setVisibility(View.INVISIBLE);
                    mImage_search_jd_img.setImageResource(R.mipmap.img_sx_jd2);
                    mRela_search_jd.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                }

                break;
            case R.id.mRela_search_bd://百度
                count_bd++;

                if (count_bd % 2 == 1) {
                    mImage_search_bd_img_r.setVisibility(View.VISIBLE);
                    mImage_search_bd_img.setImageResource(R.mipmap.img_sx_bd);
                    mRela_search_bd.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                } else {
                    mImage_search_bd_img_r.setVisibility(View.INVISIBLE);
                    mImage_search_bd_img.setImageResource(R.mipmap.img_sx_bd2);
                    mRela_search_bd.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                }

                break;
            case R.id.mRela_search_qq://qq
                count_qq++;

                if (count_qq % 2 == 1) {
                    mImage_search_qq_img_r.setVisibility(View.VISIBLE);
                    mImage_search_qq_img.setImageResource(R.mipmap.img_sx_qq);
                    mRela_search_qq.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                } else {
                    mImage_search_qq_img_r.setVisibility(View.INVISIBLE);
                    mImage_search_qq_img.setImageResource(R.mipmap.img_sx_qq2);
                    mRela_search_qq.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                }

                break;
            case R.id.mRela_search_yl://银联
                count_yl++;

                if (count_yl % 2 == 1) {
                    mImage_search_yl_img_r.setVisibility(View.VISIBLE);
                    mImage_search_yl_img.setImageResource(R.mipmap.img_sx_sf);
                    mRela_search_yl.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                } else {
                    mImage_search_yl_img_r.setVisibility(View.INVISIBLE);
                    mImage_search_yl_img.setImageResource(R.mipmap.img_sx_sf2);
                    mRela_search_yl.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                }
                break;

            // Unlike the other channels, this one takes its icons from drawable rather than mipmap
            // resources.
            case R.id.mRela_search_yzf://云闪付
                count_yzf++;

                if (count_yzf % 2 == 1) {
                    mImage_search_yzf_img_r.setVisibility(View.VISIBLE);
                    mImage_search_yzf_img.setImageResource(R.drawable.img_yzf_select);
                    mRela_search_yzf.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                } else {
                    mImage_search_yzf_img_r.setVisibility(View.INVISIBLE);
                    mImage_search_yzf_img.setImageResource(R.drawable.img_yzf_normal);
                    mRela_search_yzf.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                }
                break;
            // Resets the channels and dates to their initial state. Zeroing the counters keeps
            // parity in step with the greyed-out visuals, so the next tap on any channel selects
            // it again.
            case R.id.mRela_search_clear://清空

                count_wx = 0;
                count_zfb = 0;
                count_jd = 0;
                count_bd = 0;
                count_qq = 0;
                count_yl = 0;
                count_yzf = 0;
                // Rebuilds the eight-digit values from the parts computed in initView, which gives
                // today and tomorrow as of when the screen opened.
                start_date = year1 + month1 + day1;
                end_date = year2 + month2 + day2;
                mText_search_start_time.setText("00:00");
                mText_search_end_time.setText("00:00");
                mText_search_start_date.setText(year1 + "年" + month1 + "月" + day1 + "日");
                mText_search_end_date.setText(year2 + "年" + month2 + "月" + day2 + "日");
                mImage_search_wx_img_r.setVisibility(View.INVISIBLE);
                mImage_search_wx_img.setImageResource(R.mipmap.img_sx_wx2);
                mRela_search_wx.setBackgroundResource(R.drawable.drawable_r_f4f4f4);

                mImage_search_zfb_img_r.setVisibility(View.INVISIBLE);
                mImage_search_zfb_img.setImageResource(R.mipmap.img_sx_zfb2);
                mRela_search_zfb.setBackgroundResource(R.drawable.drawable_r_f4f4f4);

                mImage_search_jd_img_r.setVisibility(View.INVISIBLE);
                mImage_search_jd_img.setImageResource(R.mipmap.img_sx_jd2);
                mRela_search_jd.setBackgroundResource(R.drawable.drawable_r_f4f4f4);

                mImage_search_qq_img_r.setVisibility(View.INVISIBLE);
                mImage_search_qq_img.setImageResource(R.mipmap.img_sx_qq2);
                mRela_search_qq.setBackgroundResource(R.drawable.drawable_r_f4f4f4);

                mImage_search_bd_img_r.setVisibility(View.INVISIBLE);
                mImage_search_bd_img.setImageResource(R.mipmap.img_sx_bd2);
                mRela_search_bd.setBackgroundResource(R.drawable.drawable_r_f4f4f4);

                mImage_search_yl_img_r.setVisibility(View.INVISIBLE);
                mImage_search_yl_img.setImageResource(R.mipmap.img_sx_sf2);
                mRela_search_yl.setBackgroundResource(R.drawable.drawable_r_f4f4f4);

                mImage_search_yzf_img_r.setVisibility(View.INVISIBLE);
                mImage_search_yzf_img.setImageResource(R.drawable.img_yzf_normal);
                mRela_search_yzf.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                break;
            // Confirm validates in stages: the day span first, then the channel list, then the
            // placeholder labels. Only if every check passes is the result set and the screen
            // closed; any failed check shows a toast and keeps the screen open.
            case R.id.mRela_search_confirm://确定

                // Integer.valueOf expects both dates to be plain digit strings in the yyyyMMdd
                // form set by getDate or the pickers.
                LogUtil.i("mRela_search_confirm:end_date " + Integer.valueOf(end_date));
                LogUtil.i("mRela_search_confirm:start_date " + Integer.valueOf(start_date));

                // 按实际天数计算查询区间
                if (TimeUtil.dayCount(start_date, end_date) > 30) {
                    // Reached when TimeUtil.dayCount reports more than 30 days between the two
                    // yyyyMMdd strings. Nothing is returned and the user can adjust the dates.
                    showToast("查询时间超过一个月，请重新选择！");
                    return;
                }
                // Each selected channel adds its code and a "|" separator, in the fixed order used
                // in the concatenation below, whatever order the taps came in.
                if (count_wx % 2 == 1) {

                    strpaytype_wx = "220" + "|";
                } else {
                    strpaytype_wx = "";
                }
                if (count_zfb % 2 == 1) {
                    strpaytype_zfb = "320" + "|";
                } else {
                    strpaytype_zfb = "";
                }
                if (count_jd % 2 == 1) {
                    strpaytype_jd = "920" + "|";
                } else {
                    strpaytype_jd = "";
                }
                if (count_bd % 2 == 1) {
                    strpaytype_bd = "1020" + "|";
                } else {
                    strpaytype_bd = "";
                }
                if (count_qq % 2 == 1) {
                    strpaytype_qq = "1320" + "|";
                } else {
                    strpaytype_qq = "";
                }
                if (count_yl % 2 == 1) {
                    strpaytype_yl = "520" + "|";
                } else {
                    strpaytype_yl = "";
                }

                if (count_yzf % 2 == 1) {
                    strpaytype_yzf = "1120" + "|";
                } else {
                    strpaytype_yzf = "";
                }
                // Example: WeChat and Alipay selected gives "220|320|", and the trailing "|" is
                // cut to leave "220|320". With no channel selected every part is "", so payTypes
                // stays "" and the cut is skipped.
                String payTypes = strpaytype_wx + strpaytype_zfb + strpaytype_jd + strpaytype_bd + strpaytype_qq + strpaytype_yl + strpaytype_yzf;
                if (payTypes.length() > 1) {
                    payTypes = payTypes.substring(0, payTypes.length() - 1);
                }
                LogUtil.e("方式***", payTypes);
                // "选择日期" and "时间" are compared as the unselected placeholder texts. If either
                // label still shows one, the result is not sent.
                if (mText_search_start_date.getText().toString().equals("选择日期") || mText_search_end_date.getText().toString().equals("选择日期")) {
                    showToast(getActivity(), "请选择日期");
                    return;
                }
                if (mText_search_start_time.getText().toString().equals("时间") || mText_search_end_time.getText().toString().equals("时间")) {
                    showToast(getActivity(), "请选择时间");
                    return;
                }
                // Result bundle keys: orderType (the "|"-joined codes or ""), transStat, startDate
                // and endDate.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("orderType", payTypes);
                bundle.putString("transStat", transStat);
                // The colon is stripped from the time label and the time is appended to the date,
                // so yyyyMMdd plus "09:30" becomes yyyyMMdd0930, a twelve-digit value.
                bundle.putString("startDate", start_date + mText_search_start_time.getText().toString().replace(":", ""));
                bundle.putString("endDate", end_date + mText_search_end_time.getText().toString().replace(":", ""));
                intent.putExtras(bundle);
                // Code 111 is what the caller receives in its activity result, and finish() then
                // returns control to it.
                SearchActivity_merchants.this.setResult(111, intent);
                SearchActivity_merchants.this.finish();
                break;

            // The listener is attached after show() and only runs when a date is picked. number is
            // used as the yyyyMMdd value and name as the label text.
            case R.id.mLin_search_start_date://开始时间（日期）
                DatePickerDialog mDialog1 = new DatePickerDialog(getActivity());
                mDialog1.setDialogMode(1);
                mDialog1.show();
                mDialog1.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
                    @Override
                    public void onClick(String number, String name) {
                        start_date = number;
                        LogUtil.e(TAG, "开始    sdate1: " + start_date + "");
                        LogUtil.e(TAG, "开始    sdate2: " + end_date + "");
                        // The eight-digit yyyyMMdd integers sort in date order. A start later than
                        // the current end is pulled back to equal the end, and the end label is
                        // copied over so the start text matches the value.
                        if (Integer.valueOf(end_date) < Integer.valueOf(start_date)) {
                            start_date = end_date;
                            mText_search_start_date.setText(mText_search_end_date.getText().toString());
                            showToast(getActivity(), "开始时间不得大于结束时间");
                        } else {
                            mText_search_start_date.setText(name);
                            LogUtil.e(TAG, "开始   tv_date: " + mText_search_start_date.getText().toString() + "");
                        }
                    }
                });
                break;
            // Mirror of the start picker: an end date before the start is raised to the start
            // date, and the start label is copied over.
            case R.id.mLin_search_end_date://结束时间（日期）

                DatePickerDialog mDialog2 = new DatePickerDialog(getActivity());
                mDialog2.setDialogMode(1);
                mDialog2.show();
                mDialog2.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
                    @Override
                    public void onClick(String number, String name) {
                        end_date = number;
                        LogUtil.e(TAG, "结束    sdate2: " + end_date + "");
                        LogUtil.e(TAG, "结束    sdate1: " + start_date + "");
                        if (Integer.valueOf(end_date) < Integer.valueOf(start_date)) {
                            end_date = start_date;
                            mText_search_end_date.setText(mText_search_start_date.getText().toString());
                            showToast(getActivity(), "结束时间不得小于开始时间");
                        } else {
                            mText_search_end_date.setText(name);
                            LogUtil.e(TAG, "结束   tv_enddate2: " + mText_search_end_date.getText().toString() + "");
                        }
                    }
                });

                break;
            // The start time only updates the label as "hh:mm". Confirm reads it back from the
            // label, so it keeps no separate field.
            case R.id.mLin_search_start_time://开始时间（时间）

                TimePickerDialog mDialog3 = new TimePickerDialog(getActivity());
                mDialog3.setDialogMode(1);
                mDialog3.show();
                mDialog3.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
                    @Override
                    public void onClick(int hh, int mm, int ss, String timeh, String timem) {
                        mText_search_start_time.setText(timeh + ":" + timem);
                    }
                });

                break;
            // The end time works the same way: the label is the only place it is stored.
            case R.id.mLin_search_end_time://结束时间（时间）

                TimePickerDialog mDialog4 = new TimePickerDialog(getActivity());
                mDialog4.setDialogMode(1);
                mDialog4.show();
                mDialog4.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
                    @Override
                    public void onClick(int hh, int mm, int ss, String timeh, String timem) {
                        mText_search_end_time.setText(timeh + ":" + timem);
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Returns an eight-digit yyyyMMdd string and, as a side effect, stores its parts. Flag 0 gives
     * today into year1/month1/day1, flag 1 gives tomorrow into year2/month2/day2, and any other
     * flag returns "" and changes nothing. Flag 1 reads day1, so flag 0 must be called first.
     */
    private String getDate(int flag) {
        if (flag == 0) {//起始日期为当前日期
            Date date = new Date(System.currentTimeMillis());//当前时间
            current_time = format.format(date);
            LogUtil.e("current_time", current_time);
            String[] dateString = current_time.split("-");
            year1 = dateString[0];
            month1 = dateString[1];
            day1 = dateString[2];
            return year1 + month1 + day1;
        } else if (flag == 1) {//后延一日
            // Setting DAY_OF_MONTH to day1 + 1 on a Calendar that starts at the current moment
            // gives the next day. A lenient Calendar, the default, rolls over month and year ends:
            // on the 31st, day 32 becomes the 1st of the next month, and the formatted string
            // shows the moved year and month.
            int dayd = Integer.parseInt(day1);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, dayd + 1);
            Date date_tom = calendar.getTime();
            String tomorrow = format.format(date_tom);
            // The yyyy-MM-dd output splits into three zero-padded parts, which are joined back
            // without separators for the return value.
            String[] dateString = tomorrow.split("-");
            year2 = dateString[0];
            month2 = dateString[1];
            day2 = dateString[2];
            return year2 + month2 + day2;
        } else {
            return "";
        }
    }
}
