/*
 * Collects filter criteria on a screen and returns them to the calling activity in a result Intent
 * with code 111. initView fills the default date range by calling getDate(0) and then getDate(1),
 * which fill the year, month and day fields. It then replaces either end of the range with the
 * dates saved by the last confirm, if present. onClick keeps the selected status, the toggle
 * counters, the dates and the times in fields. The confirm branch reads those fields, builds the
 * extras, writes the chosen dates back to preferences and finishes.
 */
package com.project.oula.activity.home.jyjl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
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
 * A single click listener serves every view on the screen, so onClick branches on the view id.
 * Every choice lives in instance fields until confirm reads them, and nothing is sent anywhere
 * before then.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton leftButton;
    private TextView tv_title;

    private LinearLayout mLin_couponType;
    private RelativeLayout mRela_search_sfType_S, mRela_search_sfType_F;
    private ImageView mImage_search_sfType_S, mImage_search_sfType_F;
    private RelativeLayout mRela_search_couponType_N, mRela_search_couponType_0;
    private ImageView mImage_search_couponType_N, mImage_search_couponType_0;
    private RelativeLayout mRela_search_sk_S, mRela_search_sk_F, mRela_search_sk_I;
    private ImageView mImage_search_sk_S, mImage_search_sk_F, mImage_search_sk_I;
    private RelativeLayout mRela_search_wx, mRela_search_zfb, mRela_search_jd, mRela_search_qq, mRela_search_bd, mRela_search_yl, mRela_search_yzf, mRela_search_clear, mRela_search_confirm;
    private ImageView mImage_search_wx_img_r, mImage_search_wx_img, mImage_search_zfb_img_r, mImage_search_zfb_img, mImage_search_jd_img_r, mImage_search_jd_img, mImage_search_bd_img_r, mImage_search_bd_img, mImage_search_qq_img_r, mImage_search_qq_img, mImage_search_yl_img_r, mImage_search_yl_img, mImage_search_yzf_img_r, mImage_search_yzf_img;
    private TextView mText_search_start_date, mText_search_end_date, mText_search_start_time, mText_search_end_time;
    private LinearLayout mLin_search_start_date, mLin_search_end_date, mLin_search_start_time, mLin_search_end_time;

    /**
     * Created in initView before getDate runs; getDate needs it to turn a Date into yyyy-MM-dd
     * text.
     */
    private SimpleDateFormat format;

    /**
     * Each counter goes up by one per tap on its channel row, and its parity is the selection
     * state: odd means selected, even means not. For example, three taps give 3, so the row is
     * selected. Reset sets every counter back to 0, which means unselected.
     */
    private int count_wx = 0;//微信
    private int count_zfb = 0;//支付宝
    private int count_jd = 0;//京东
    private int count_bd = 0;//百度
    private int count_qq = 0;//qq
    private int count_yl = 0;//银联
    private int count_yzf = 0;//翼支付


    /**
     * These hold each channel's code plus a "|" separator, or "". They are only filled in the
     * confirm branch, from the parity of the matching counter.
     */
    private String strpaytype_wx = "";//微信
    private String strpaytype_zfb = "";//支付宝
    private String strpaytype_jd = "";//京东
    private String strpaytype_bd = "";//百度
    private String strpaytype_qq = "";//qq
    private String strpaytype_yl = "";//银联
    private String strpaytype_yzf = "";//翼支付

    /**
     * Starts at "S", the same option that reset highlights. The three status rows set it to "S",
     * "F" or "I".
     */
    private String transStat = "S";//交易状态  S:支付成功
    /**
     * Stays "" until one of the two sfType rows is tapped, which sets it to "1" or "-1". Reset
     * clears it back to "".
     */
    private String cdType = "";//收款方式
    private String current_time;
    /**
     * Filled by getDate(0) from today's date as zero-padded strings. Reset uses them to rebuild
     * the start label and the start_date digits.
     */
    private String year1;
    private String month1;
    private String day1;
    /**
     * Filled by getDate(1) from the day after today. getDate(1) reads day1, so these can only be
     * set after getDate(0) has run.
     */
    private String year2;
    private String month2;
    private String day2;
    /**
     * Held as eight digits, yyyyMMdd, without separators. This lets Integer.valueOf compare them
     * in date order, and on confirm the four digits HHmm are appended to each.
     */
    private String start_date, end_date;//开始时间   结束时间
    /**
     * Stays "" until a coupon row is tapped. N sets it to "1" and 0 sets it to "2".
     */
    private String couponType = "";//优惠券状态；  1---券非0   2--券0
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initView() {
        // Must be assigned before getDate is called, because both branches of getDate format with
        // it.
        format = new SimpleDateFormat("yyyy-MM-dd");
        // The order matters here: getDate(1) parses day1, which only getDate(0) assigns.
        start_date=getDate(0);
        end_date=getDate(1);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("筛选");
        mRela_search_sk_S = (RelativeLayout) findViewById(R.id.mRela_search_sk_S);
        mImage_search_sk_S = (ImageView) findViewById(R.id.mImage_search_sk_S);
        mRela_search_sk_F = (RelativeLayout) findViewById(R.id.mRela_search_sk_F);
        mImage_search_sk_F = (ImageView) findViewById(R.id.mImage_search_sk_F);
        mRela_search_sk_I = (RelativeLayout) findViewById(R.id.mRela_search_sk_I);
        mImage_search_sk_I = (ImageView) findViewById(R.id.mImage_search_sk_I);

        mRela_search_wx = (RelativeLayout) findViewById(R.id.mRela_search_wx);
        mImage_search_wx_img_r = (ImageView) findViewById(R.id.mImage_search_wx_img_r);
        mImage_search_wx_img = (ImageView) findViewById(R.id.mImage_search_wx_img);
        mRela_search_zfb = (RelativeLayout) findViewById(R.id.mRela_search_zfb);
        mImage_search_zfb_img_r = (ImageView) findViewById(R.id.mImage_search_zfb_img_r);
        mImage_search_zfb_img = (ImageView) findViewById(R.id.mImage_search_zfb_img);
        mRela_search_jd = (RelativeLayout) findViewById(R.id.mRela_search_jd);
        mImage_search_jd_img_r = (ImageView) findViewById(R.id.mImage_search_jd_img_r);
        mImage_search_jd_img = (ImageView) findViewById(R.id.mImage_search_jd_img);
        mRela_search_bd = (RelativeLayout) findViewById(R.id.mRela_search_bd);
        mImage_search_bd_img_r = (ImageView) findViewById(R.id.mImage_search_bd_img_r);
        mImage_search_bd_img = (ImageView) findViewById(R.id.mImage_search_bd_img);
        mRela_search_qq = (RelativeLayout) findViewById(R.id.mRela_search_qq);
        mImage_search_qq_img_r = (ImageView) findViewById(R.id.mImage_search_qq_img_r);
        mImage_search_qq_img = (ImageView) findViewById(R.id.mImage_search_qq_img);
        mRela_search_yl = (RelativeLayout) findViewById(R.id.mRela_search_yl);
        mImage_search_yl_img_r = (ImageView) findViewById(R.id.mImage_search_yl_img_r);
        mImage_search_yl_img = (ImageView) findViewById(R.id.mImage_search_yl_img);
        mRela_search_yzf = (RelativeLayout) findViewById(R.id.mRela_search_yzf);
        mImage_search_yzf_img_r = (ImageView) findViewById(R.id.mImage_search_yzf_img_r);
        mImage_search_yzf_img = (ImageView) findViewById(R.id.mImage_search_yzf_img);

        mRela_search_clear = (RelativeLayout) findViewById(R.id.mRela_search_clear);
        mRela_search_confirm = (RelativeLayout) findViewById(R.id.mRela_search_confirm);


        mLin_search_start_date = (LinearLayout) findViewById(R.id.mLin_search_start_date);
        mLin_search_end_date = (LinearLayout) findViewById(R.id.mLin_search_end_date);
                mText_search_start_date = (TextView) findViewById(R.id.mText_search_start_date);
        mText_search_end_date = (TextView) findViewById(R.id.mText_search_end_date);
        mLin_search_start_time = (LinearLayout) findViewById(R.id.mLin_search_start_time);
        mLin_search_end_time = (LinearLayout) findViewById(R.id.mLin_search_end_time);
        mText_search_start_time = (TextView) findViewById(R.id.mText_search_start_time);
        mText_search_end_time = (TextView) findViewById(R.id.mText_search_end_time);
        mRela_search_sfType_F = (RelativeLayout) findViewById(R.id.mRela_search_sfType_F);
        mImage_search_sfType_F = (ImageView) findViewById(R.id.mImage_search_sfType_F);
        mRela_search_sfType_S = (RelativeLayout) findViewById(R.id.mRela_search_sfType_S);
        mImage_search_sfType_S = (ImageView) findViewById(R.id.mImage_search_sfType_S);
        mLin_couponType = (LinearLayout) findViewById(R.id.mLin_couponType);
        mRela_search_couponType_N = (RelativeLayout) findViewById(R.id.mRela_search_couponType_N);
        mImage_search_couponType_N = (ImageView) findViewById(R.id.mImage_search_couponType_N);
        mRela_search_couponType_0 = (RelativeLayout) findViewById(R.id.mRela_search_couponType_0);
        mImage_search_couponType_0 = (ImageView) findViewById(R.id.mImage_search_couponType_0);

        // Writes the default labels first. The preference checks below can then overwrite the date
        // labels with the values saved by the last confirm.
        mText_search_start_time.setText("00:00");
        mText_search_end_time.setText("00:00");
        mText_search_start_date.setText(year1 + "年" + month1 + "月" + day1 + "日");
        mText_search_end_date.setText(year2 + "年" + month2 + "月" + day2 + "日");
        // A saved start date is restored only when both keys hold non-empty strings: the label key
        // STARTDATA and the digit key STARTDATA1. If either is empty, the label and start_date
        // keep today's values.
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.STARTDATA).equals("") || PreferencesUtils.getString(getActivity(), PreferencesUtils.STARTDATA1).equals("")) {
            mText_search_start_date.setText(year1 + "年" + month1 + "月" + day1 + "日");
        } else {
            mText_search_start_date.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.STARTDATA));
            start_date = PreferencesUtils.getString(getActivity(), PreferencesUtils.STARTDATA1);
            // Strips any year, month or day characters in case the stored value is a label.
            // Integer.valueOf later needs start_date to hold only digits.
            if (start_date.contains("年")) {
                start_date = start_date.replace("年", "");
            }
            if (start_date.contains("月")) {
                start_date = start_date.replace("月", "");
            }
            if (start_date.contains("日")) {
                start_date = start_date.replace("日", "");
            }
            LogUtil.e(TAG, "记录值的开始   " + start_date);
            LogUtil.e(TAG, "记录值的开始   " + mText_search_start_date.getText().toString());
        }
        // Uses the same rule for the end date. ENDDATA and ENDDATA1 must both be non-empty, or
        // end_date keeps the next-day value from getDate(1).
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.ENDDATA).equals("") || PreferencesUtils.getString(getActivity(), PreferencesUtils.ENDDATA1).equals("")) {
            mText_search_end_date.setText(year2 + "年" + month2 + "月" + day2 + "日");
        } else {
            mText_search_end_date.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.ENDDATA));
            end_date = PreferencesUtils.getString(getActivity(), PreferencesUtils.ENDDATA1);
            // Removes the same characters so that end_date stays numeric for the comparisons in
            // the date pickers and in confirm.
            if (end_date.contains("年")) {
                end_date = end_date.replace("年", "");
            }
            if (end_date.contains("月")) {
                end_date = end_date.replace("月", "");
            }
            if (end_date.contains("日")) {
                end_date = end_date.replace("日", "");
            }
            LogUtil.e(TAG, "记录值的结束   " + end_date);
            LogUtil.e(TAG, "记录值的结束   " + mText_search_end_date.getText().toString());
        }
        mRela_search_sk_S.setOnClickListener(this);
        mRela_search_sk_F.setOnClickListener(this);
        mRela_search_sk_I.setOnClickListener(this);
        mRela_search_sfType_F.setOnClickListener(this);
        mRela_search_sfType_S.setOnClickListener(this);

        mRela_search_couponType_N.setOnClickListener(this);
        mRela_search_couponType_0.setOnClickListener(this);
        // The coupon filter row is shown only when the stored COUPONSTATUS is exactly "1". If the
        // key is absent, the passed default "0" applies, and the row is hidden with GONE so it
        // takes no space.
        if(PreferencesUtils.getString(getActivity(),PreferencesUtils.COUPONSTATUS,"0").equals("1")){
            mLin_couponType.setVisibility(View.VISIBLE);
        }else{
            mLin_couponType.setVisibility(View.GONE);
        }

        leftButton.setOnClickListener(this);
        mRela_search_wx.setOnClickListener(this);
        mRela_search_zfb.setOnClickListener(this);
        mRela_search_jd.setOnClickListener(this);
        mRela_search_qq.setOnClickListener(this);
        mRela_search_bd.setOnClickListener(this);
        mRela_search_yl.setOnClickListener(this);
        mRela_search_yzf.setOnClickListener(this);
        mRela_search_clear.setOnClickListener(this);
        mRela_search_confirm.setOnClickListener(this);

        mLin_search_start_date.setOnClickListener(this);
        mLin_search_end_date.setOnClickListener(this);
        mLin_search_start_time.setOnClickListener(this);
        mLin_search_end_time.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                finish();
                break;
            // The three status rows act as a single choice. The tapped row gets the highlighted
            // background and a visible check image, the other two get the plain background, and
            // transStat records the letter.
            case R.id.mRela_search_sk_S://成功
                mRela_search_sk_S.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                mRela_search_sk_F.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sk_I.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_search_sk_S.setVisibility(View.VISIBLE);
                mImage_search_sk_F.setVisibility(View.INVISIBLE);
                mImage_search_sk_I.setVisibility(View.INVISIBLE);

                transStat = "S";
                break;
            case R.id.mRela_search_sk_F://失败
                mRela_search_sk_S.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sk_F.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                mRela_search_sk_I.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_search_sk_S.setVisibility(View.INVISIBLE);
                mImage_search_sk_F.setVisibility(View.VISIBLE);
                mImage_search_sk_I.setVisibility(View.INVISIBLE);
                transStat = "F";
                break;
            case R.id.mRela_search_sk_I://处理中
                mRela_search_sk_S.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sk_F.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sk_I.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                mImage_search_sk_S.setVisibility(View.INVISIBLE);
                mImage_search_sk_F.setVisibility(View.INVISIBLE);
                mImage_search_sk_I.setVisibility(View.VISIBLE);
                transStat = "I";
                break;
            // Two rows that act as a single choice for cdType. Neither is highlighted at first, so
            // cdType stays "" unless one of them is tapped.
            case R.id.mRela_search_sfType_S:
                mRela_search_sfType_S.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                mRela_search_sfType_F.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_search_sfType_S.setVisibility(View.VISIBLE);
                mImage_search_sfType_F.setVisibility(View.INVISIBLE);
                cdType="1";
                break;
            case R.id.mRela_search_sfType_F:
                mRela_search_sfType_S.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sfType_F.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                mImage_search_sfType_S.setVisibility(View.INVISIBLE);
                mImage_search_sfType_F.setVisibility(View.VISIBLE);
                cdType="-1";
                break;
            // Works like the two sfType rows. couponType becomes "1" for the N row and "2" for the
            // 0 row, and both stay unselected until one is tapped.
            case R.id.mRela_search_couponType_N:
                mRela_search_couponType_N.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                mImage_search_couponType_N.setVisibility(View.VISIBLE);
                mRela_search_couponType_0.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_search_couponType_0.setVisibility(View.INVISIBLE);
                couponType="1";
                break;
            case R.id.mRela_search_couponType_0:
                mRela_search_couponType_N.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_search_couponType_N.setVisibility(View.INVISIBLE);
                mRela_search_couponType_0.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                mImage_search_couponType_0.setVisibility(View.VISIBLE);
                couponType="2";
                break;
            // This branch toggles the row rather than choosing it. The counter is incremented, and
            // an odd value shows the corner mark, the active icon and the highlight. An even value
            // restores the inactive icon and the plain background.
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
            // Toggles the same way as the count_wx row, keyed on count_zfb.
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
            // Toggles on count_jd by the same odd and even rule.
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
            // Toggles on count_bd by the same odd and even rule.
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
            // Toggles on count_qq by the same odd and even rule.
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
            // Toggles on count_yl. Its icons use the img_sx_sf resources, not names built from yl.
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
            // Toggles on count_yzf. Unlike the other channel rows, its icons come from drawable,
            // not mipmap.
            case R.id.mRela_search_yzf://翼支付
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
            // Zeroing the counters makes every channel count as unselected on the next tap and on
            // confirm. The views are repainted to match further down.
            case R.id.mRela_search_clear://重置
                count_wx = 0;
                count_zfb = 0;
                count_jd = 0;
                count_bd = 0;
                count_qq = 0;
                count_yl = 0;
                count_yzf = 0;
                count_yzf = 0;
                mRela_search_sfType_S.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sfType_F.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_search_sfType_S.setVisibility(View.INVISIBLE);
                mImage_search_sfType_F.setVisibility(View.INVISIBLE);
                cdType = "";

                mRela_search_couponType_N.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_search_couponType_N.setVisibility(View.INVISIBLE);
                mRela_search_couponType_0.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_search_couponType_0.setVisibility(View.INVISIBLE);
                couponType="";

                // The status selection goes back to "S" with its highlight, matching the initial
                // value of transStat.
                mRela_search_sk_S.setBackgroundResource(R.drawable.drawable_sx_bj_bai);
                mRela_search_sk_F.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_search_sk_I.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_search_sk_S.setVisibility(View.VISIBLE);
                mImage_search_sk_F.setVisibility(View.INVISIBLE);
                mImage_search_sk_I.setVisibility(View.INVISIBLE);
                transStat = "S";
                mText_search_start_time.setText("00:00");
                mText_search_end_time.setText("00:00");

                // The dates go back to the values computed in initView, today and the next day,
                // not to the saved preference values. The preferences are left untouched here;
                // only confirm rewrites them.
                mText_search_start_date.setText(year1+"年"+month1+"月"+day1+"日");
                mText_search_end_date.setText(year2+"年"+month2+"月"+day2+"日");
                start_date = year1 + month1 + day1;
                end_date = year2 + month2 + day2;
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
            case R.id.mRela_search_confirm://确认
                // Both values are parsed as integers here, so start_date and end_date must hold
                // only digits when confirm is tapped.
                LogUtil.i("mRela_search_confirm:end_date " +Integer.valueOf(end_date));
                LogUtil.i("mRela_search_confirm:start_date " + Integer.valueOf(start_date));
                // Confirm stops with a toast, and without setting a result, when TimeUtil.dayCount
                // gives more than 30 for the chosen range.
                if (TimeUtil.dayCount(start_date, end_date) > 30){
                    showToast("查询时间超过一个月，请重新选择！");
                    return;
                }

                // Each selected channel adds its code followed by "|". The result is assembled in
                // a fixed order, wx, zfb, jd, bd, qq, yl, yzf, no matter which order the rows were
                // tapped in.
                if (count_wx % 2 == 1) {
                    strpaytype_wx = "200" + "|";
                } else {
                    strpaytype_wx = "";
                }
                if (count_zfb % 2 == 1) {
                    strpaytype_zfb = "300" + "|";
                } else {
                    strpaytype_zfb = "";
                }
                if (count_jd % 2 == 1) {
                    strpaytype_jd = "900" + "|";
                } else {
                    strpaytype_jd = "";
                }
                if (count_yl % 2 == 1) {
                    strpaytype_yl = "500" + "|";
                } else {
                    strpaytype_yl = "";
                }
                if (count_bd % 2 == 1) {
                    strpaytype_bd = "1000" + "|";
                } else {
                    strpaytype_bd = "";
                }
                if (count_qq % 2 == 1) {
                    strpaytype_qq = "1300" + "|";
                } else {
                    strpaytype_qq = "";
                }
                if (count_yzf % 2 == 1) {
                    strpaytype_yzf = "1100" + "|";
                } else {
                    strpaytype_yzf = "";
                }
                String str = strpaytype_wx + strpaytype_zfb + strpaytype_jd + strpaytype_bd + strpaytype_qq + strpaytype_yl + strpaytype_yzf;
                // Removes the trailing separator. For example, with wx and jd selected, "200|900|"
                // becomes "200|900". With nothing selected, str stays "" because its length is 0.
                if (str.length() > 1) {
                    str = str.substring(0, str.length() - 1);
                }
                LogUtil.e("方式***", str);

              // The result is built only when neither date label and neither time label still
              // shows its placeholder text. Otherwise a toast asks for the missing date or time.
              if (!(mText_search_start_date.getText().toString().equals("选择日期") || mText_search_end_date.getText().toString().equals("选择日期"))){
                  if (!(mText_search_start_time.getText().toString().equals("时间") || mText_search_end_time.getText().toString().equals("时间"))) {
                      Intent intent = new Intent();
                      Bundle bundle = new Bundle();
                      bundle.putString("orderType", str);
                      bundle.putString("transStat", transStat);
                      // The time label loses its colon and is appended to the eight date digits,
                      // giving yyyyMMddHHmm. For example, start time "09:30" adds "0930", and the
                      // default "00:00" adds "0000".
                      bundle.putString("startDate", start_date + mText_search_start_time.getText().toString().replace(":", ""));
                      bundle.putString("endDate", end_date + mText_search_end_time.getText().toString().replace(":", ""));
                      bundle.putString("cdType", cdType);
                      bundle.putString("couponType", couponType);
                      intent.putExtras(bundle);
                      // Saves both the digit form and the label form of each date. The next
                      // initView needs both keys non-empty to restore them.
                      PreferencesUtils.putString(getActivity(), PreferencesUtils.ENDDATA1, end_date);
                      PreferencesUtils.putString(getActivity(), PreferencesUtils.ENDDATA, mText_search_end_date.getText().toString());
                      PreferencesUtils.putString(getActivity(), PreferencesUtils.STARTDATA1, start_date);
                      PreferencesUtils.putString(getActivity(), PreferencesUtils.STARTDATA, mText_search_start_date.getText().toString());
                      // Result code 111 carries the Bundle back to whichever activity started this
                      // screen for a result; finish then closes the screen.
                      setResult(111, intent);
                      finish();
                  }else{
                      showToast(getActivity(),"请选择时间");
                  }
              }else{
                  showToast(getActivity(),"请选择日期");
              }
                break;
            case R.id.mLin_search_start_date:
                // The listener is attached after show(). It only fires when the user picks a date,
                // so attaching it late still catches the pick.
                final DatePickerDialog datePickerDialog1 = new DatePickerDialog(getActivity());
                datePickerDialog1.setDialogMode(1);
                datePickerDialog1.show();
                datePickerDialog1.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
                    @Override
                    public void onClick(String paramString, String paramString2) {
                        // The callback gets two strings: paramString becomes the digit form
                        // compared below, and paramString2 is only used as the label.
                        start_date = paramString;
                        LogUtil.e(TAG, "开始    sdate1: " + start_date);
                        LogUtil.e(TAG, "开始    sdate2: " + end_date);
                        // Compares two eight-digit yyyyMMdd values as numbers, which orders them
                        // by date. If the new start is after the end date, the start snaps to the
                        // end, taking both its label and its digits, and a toast explains why.
                        if (Integer.valueOf(end_date) < Integer.valueOf(start_date)) {
                            mText_search_start_date.setText(mText_search_end_date.getText().toString());
                            start_date = end_date;
                            showToast(getActivity(), "开始时间不得大于结束时间");
                        } else {
                            mText_search_start_date.setText(paramString2);
                            LogUtil.e(TAG, "开始   tv_date: " + mText_search_start_date.getText().toString());
                        }
                    }
                });
                break;
            case R.id.mLin_search_end_date:
                final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity());
                datePickerDialog.setDialogMode(1);
                datePickerDialog.show();
                datePickerDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
                    @Override
                    public void onClick(String paramString, String paramString2) {

                        // This mirrors the start picker. The new end is stored first, then checked
                        // against start_date.
                        end_date = paramString;
                        LogUtil.e(TAG, "结束    sdate2: " + end_date);
                        LogUtil.e(TAG, "结束    sdate1: " + start_date);
                        // If the picked end is before the start, the end takes the start label and
                        // digits, so the range can shrink to a single day but never turns
                        // backwards.
                        if (Integer.valueOf(end_date) < Integer.valueOf(start_date)) {
                            mText_search_end_date.setText(mText_search_start_date.getText().toString());
                            end_date = start_date;
                            showToast(getActivity(), "结束时间不得小于开始时间");
                        } else {
                            mText_search_end_date.setText(paramString2);
                            LogUtil.e(TAG, "结束   tv_enddate2: " + mText_search_end_date.getText().toString());
                        }

                    }
                });
                break;
            case R.id.mLin_search_start_time:
                // The year, month and day passed to the time callback are ignored. Only the hour
                // and minute strings are joined with ":" into the label that confirm later strips.
                final TimePickerDialog timePickerDialog1 = new TimePickerDialog(getActivity());
                timePickerDialog1.setDialogMode(1);
                timePickerDialog1.show();
                timePickerDialog1.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
                    @Override
                    public void onClick(int year, int month, int day, String paramString1, String paramString2) {
                        // No check is made against the end time, so on the same day the start time
                        // can be later than the end time.
                        mText_search_start_time.setText(paramString1 + ":" + paramString2);
                    }

                });
                break;
            case R.id.mLin_search_end_time:
                final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity());
                timePickerDialog.setDialogMode(1);
                timePickerDialog.show();
                timePickerDialog.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
                    @Override
                    public void onClick(int year, int month, int day, String paramString1, String paramString2) {
                        // Sets the end time label in the same "HH:mm" shape. Confirm reads it back
                        // from the view rather than from a field.
                        mText_search_end_time.setText(paramString1 + ":" + paramString2);
                    }
                });
                break;
        }
    }
    /**
     * Type 0 returns today as yyyyMMdd and stores its parts in year1, month1 and day1. Type 1
     * returns the following day and stores its parts in year2, month2 and day2. Any other type
     * returns "" and changes no field.
     */
    private String getDate(int type) {
        String date;
        if (type == 0) {
            Date currentDate = new Date(System.currentTimeMillis());
            current_time = format.format(currentDate);
            LogUtil.e("current_time", current_time);
            // format always yields three parts joined by "-", so indexes 0 to 2 are year, month
            // and day. Joining them removes the dashes, for example yyyy-MM-dd becomes yyyyMMdd.
            String[] date_split = current_time.split("-");
            year1 = date_split[0];
            month1 = date_split[1];
            day1 = date_split[2];
            date = year1 + month1 + day1;
            return date;
        } else if (type == 1) {
            // day1 is only set by the type 0 branch, so calling type 1 first would give parseInt
            // nothing to parse.
            int day = Integer.parseInt(day1);
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient by default, so a day past the end of the month rolls over. For
            // example, day1 "31" in a 31-day month sets DATE to 32, which becomes day 1 of the
            // next month, and the year rolls over at the end of the last month.
            calendar.set(Calendar.DATE, day + 1);
            String newDate = format.format(calendar.getTime());
            String[] date_split = newDate.split("-");
            year2 = date_split[0];
            month2 = date_split[1];
            day2 = date_split[2];
            date = year2 + month2 + day2;
            return date;
        }
        return "";

    }
}
