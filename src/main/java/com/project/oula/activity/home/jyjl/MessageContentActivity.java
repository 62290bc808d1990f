/*
 * Shows the details of one transaction, using only values passed in the launching Intent's extras.
 * initView looks up every view, then fills each detail row from an extra, hides the row when its
 * value is an empty string, and turns coded values (status, coupon type, settlement mode, payment
 * type) into labels or icons. initLayout must have set the content view first, because every
 * findViewById call in initView depends on it. The back button closes the screen, tapping the
 * remark opens the remark screen for this orderId, and the copy link copies the full order number.
 */
package com.project.oula.activity.home.jyjl;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.https.LogUtil;
import com.project.oula.util.Utils;

import java.text.DecimalFormat;

/***
 * 查看交易详情。
 *
 */
public class MessageContentActivity extends BaseActivity {
    /**
     * tv0 shows the order number, tv1 to tv3 and tvtypes show the str1 to str4 extras, tv4 shows
     * the direction label, tv5 the signed amount, tv6 the two-decimal str6 value, and tv7 the date
     * built from str7.
     */
    private TextView tv_title, tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tvtypes, tvttype, mTextRemarks;
    private ImageView iv_types;
    private ImageButton leftButton;
    /**
     * These hold raw extras, and an empty string means the row is hidden. Each one is later
     * compared with equals, so a missing key leaves it null and initView throws
     * NullPointerException.
     */
    private String remark, accType, finishStatus, finishErrorInfo, finishDate, withdrawalFee, withdrawalFeeReturn,
        couponAmt, couponType;
    private LinearLayout line_last, lineyl1, lineyl2, mLin_tvttype, line_finishStatus, mLin_couponAmt, mLin_couponType,
        line_withdrawalFee, line_finishErrorInfo, line_finishDate, line_withdrawalFeeReturn;
    private String orderId;
    private TextView mText_copy_tv0, mText_finishStatus, mText_finishErrorInfo, mText_finishDate, mText_couponType,
        mText_couponAmt, mText_withdrawalFee, mText_withdrawalFeeReturn;
    /**
     * This is what the copy action copies. tv0 shows the separate ordernum extra instead.
     */
    private String fullOrderNum = ""; // 完整订单号
    /**
     * Always gives exactly two decimals, at least one integer digit and no grouping, for example
     * 12 becomes "12.00" and 0.5 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    @Override
    public void initLayout() {
        setContentView(R.layout.message_content);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mTextRemarks = (TextView) findViewById(R.id.mTextRemarks);
        iv_types = (ImageView) findViewById(R.id.iv_types);
        line_last = (LinearLayout) findViewById(R.id.line_last);
        lineyl1 = (LinearLayout) findViewById(R.id.lineyl1);
        lineyl2 = (LinearLayout) findViewById(R.id.lineyl2);
        mLin_tvttype = (LinearLayout) findViewById(R.id.mLin_tvttype);
        line_finishStatus = (LinearLayout) findViewById(R.id.line_finishStatus);
        mText_finishStatus = (TextView) findViewById(R.id.mText_finishStatus);
        mLin_couponAmt = (LinearLayout) findViewById(R.id.mLin_couponAmt);
        mText_couponAmt = (TextView) findViewById(R.id.mText_couponAmt);
        mLin_couponType = (LinearLayout) findViewById(R.id.mLin_couponType);
        mText_couponType = (TextView) findViewById(R.id.mText_couponType);
        line_withdrawalFee = (LinearLayout) findViewById(R.id.line_withdrawalFee);
        mText_withdrawalFee = (TextView) findViewById(R.id.mText_withdrawalFee);

        line_withdrawalFeeReturn = (LinearLayout) findViewById(R.id.line_withdrawalFeeReturn);
        mText_withdrawalFeeReturn = (TextView) findViewById(R.id.mText_withdrawalFeeReturn);

        line_finishErrorInfo = (LinearLayout) findViewById(R.id.line_finishErrorInfo);
        mText_finishErrorInfo = (TextView) findViewById(R.id.mText_finishErrorInfo);
        line_finishDate = (LinearLayout) findViewById(R.id.line_finishDate);
        mText_finishDate = (TextView) findViewById(R.id.mText_finishDate);
        mText_copy_tv0 = (TextView) findViewById(R.id.mText_copy_tv0);
        tv0 = (TextView) findViewById(R.id.tv0);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tvtypes = (TextView) findViewById(R.id.tvtypes);
        tvttype = (TextView) findViewById(R.id.tvttype);
        // Precondition: the Intent must carry extras, since getExtras() is dereferenced directly
        // on every read.
        tv0.setText(getIntent().getExtras().getString("ordernum"));
        fullOrderNum = getIntent().getExtras().getString("fullOrderNum");
        tv1.setText(getIntent().getExtras().getString("str1"));
        tv2.setText(getIntent().getExtras().getString("str2"));
        tv3.setText(getIntent().getExtras().getString("str3"));
        tvtypes.setText(getIntent().getExtras().getString("str4"));
        orderId = getIntent().getExtras().getString("orderId");
        // 交易备注
        remark = getIntent().getExtras().getString("remark");
        // 到账方式
        accType = getIntent().getExtras().getString("accType");
        // 交易状态
        finishStatus = getIntent().getExtras().getString("finishStatus");
        // 交易手续费
        withdrawalFee = getIntent().getExtras().getString("withdrawalFee");
        // 退还手续费
        withdrawalFeeReturn = getIntent().getExtras().getString("withdrawalFeeReturn");
        // 交易失败原因
        finishErrorInfo = getIntent().getExtras().getString("finishErrorInfo");
        // 完成日期
        finishDate = getIntent().getExtras().getString("finishDate");
        // 红包金额
        couponAmt = getIntent().getExtras().getString("couponAmt");
        // 红包类型
        couponType = getIntent().getExtras().getString("couponType");
        LogUtil.i("withdrawalFeeReturn = " + withdrawalFeeReturn);
        // 交易状态
        if (finishStatus.equals("")) {
            line_finishStatus.setVisibility(View.GONE);
        } else {
            switch(finishStatus) {
                default: break;
                case "0": // 交易失败
                    mText_finishStatus.setText("失败");
                    break;
                case "1": // 交易成功
                    mText_finishStatus.setText("成功");
                    break;
                case "2": // 交易退款
                    mText_finishStatus.setText("已退款");
                    break;
            }
        }
        // 交易失败原因
        if (finishErrorInfo.equals("")) {
            line_finishErrorInfo.setVisibility(View.GONE);
        } else {
            mText_finishErrorInfo.setText(finishErrorInfo);
        }
        // 红包金额
        if (couponAmt.equals("")) {
            mLin_couponAmt.setVisibility(View.GONE);
        } else {
            mLin_couponAmt.setVisibility(View.VISIBLE);
            mText_couponAmt.setText(df.format(Double.valueOf(couponAmt)) + "");
        }
        // 交易手续费
        if (withdrawalFee.equals("")) {
            line_withdrawalFee.setVisibility(View.GONE);
        } else {
            line_withdrawalFee.setVisibility(View.VISIBLE);
            mText_withdrawalFee.setText(df.format(Double.valueOf(withdrawalFee)) + "");
        }
        // 返还手续费
        if (withdrawalFeeReturn.equals("")) {
            line_withdrawalFeeReturn.setVisibility(View.GONE);
        } else {
            line_withdrawalFeeReturn.setVisibility(View.VISIBLE);
            mText_withdrawalFeeReturn.setText(df.format(Double.valueOf(withdrawalFeeReturn)) + "");
        }
        // 红包类型
        if (couponType.equals("")) {
            mLin_couponType.setVisibility(View.GONE);
        } else {
            mLin_couponType.setVisibility(View.VISIBLE);
            if (couponType.equals("0")) {
                mText_couponType.setText("新人红包"); // 新人红包
            } else if (couponType.equals("1")) {
                mText_couponType.setText("推荐红包"); // 推荐红包
            } else if (couponType.equals("2")) {
                mText_couponType.setText("会员红包"); // 会员红包
            } else if (couponType.equals("3")) {
                mText_couponType.setText("定额红包"); // 定额红包
            }
        }
        // 完成日期
        if (finishDate.equals("")) {
            line_finishDate.setVisibility(View.GONE);
        } else {
            line_finishDate.setVisibility(View.VISIBLE);
            mText_finishDate.setText(finishDate);
        }
        // 备注
        if (!remark.equals("")) {
            mTextRemarks.setText(remark);
        } else {
            mTextRemarks.setText("添加备注");
        }
        // 到账方式
        if (!accType.equals("")) {
            line_last.setVisibility(View.VISIBLE);
        } else {
            line_last.setVisibility(View.GONE);
        }
        // Each test compares the trimmed code, so " 11 " still reads as T+1. The listed codes are
        // distinct, so at most one setText runs. An unlisted code leaves the row visible with
        // tvttype unchanged.
        if (!accType.equals("")) {
            // 0/10:实时入账  1/11:T+1  5:T+5  8:T+8  100:T+10  101:D+1
            if (accType.trim().equals("0") || accType.trim().equals("10")) {
                tvttype.setText("实时入账");
            }
            if (accType.trim().equals("100")) {
                tvttype.setText("T+10入账");
            }
            if (accType.trim().equals("1") || accType.trim().equals("11")) {
                tvttype.setText("T+1入账");
            }
            if (accType.trim().equals("5")) {
                tvttype.setText("T+5入账");
            }
            if (accType.trim().equals("8")) {
                tvttype.setText("T+8入账");
            }
            if (accType.trim().equals("101")) {
                tvttype.setText("D+1入账");
            }
        }
        // 交易金额
        String cdType = getIntent().getExtras().getString("cdType");
        String str5 = getIntent().getExtras().getString("str5");
        if (cdType != null && cdType.equals("-1")) {
            tv5.setText("-" + str5);
            tv4.setText("付款");
        } else {
            tv5.setText("+" + str5);
            tv4.setText("收款");
        }

        // str6 must be present and numeric: Double.valueOf throws on null or on text that does not
        // parse. For example "0.6" is shown as "0.60".
        String str6 = getIntent().getExtras().getString("str6");
        LogUtil.i("str6:" + str6);
        tv6.setText(df.format(Double.valueOf(str6))); // 小数点两位
        tv7.setText(Utils.getDateString(getIntent().getExtras().getString("str7")));
        // Each branch checks strType for null, so a missing or unmatched code keeps the layout's
        // default icon. The first matching branch wins. Prefix tests take every code that starts
        // with that prefix, for example "210" gets the Alipay icon and "930" gets the JD wallet
        // icon.
        String strType = getIntent().getExtras().getString("strtype");
        // 选择的支付方式（设置支付方式图片）
        if (strType != null && strType.equals("100")) {// 余额
            iv_types.setImageResource(R.drawable.icon_yue);
        } else if (strType != null && strType.startsWith("2")) {// 支付宝
            iv_types.setImageResource(R.drawable.img_zfb_select);
        } else if (strType != null && strType.startsWith("3")) {// 微信
            iv_types.setImageResource(R.drawable.img_wx_select);
        } else if (strType != null && strType.equals("400")) {// NFC
            iv_types.setImageResource(R.drawable.icon_nfc);
        } else if (strType != null && strType.equals("500")) {// 银联
            // The two extra rows are made visible only for 500, 520 and codes that start with
            // "55". Nothing in this class hides them again.
            lineyl1.setVisibility(View.VISIBLE);
            lineyl2.setVisibility(View.VISIBLE);
            iv_types.setImageResource(R.drawable.icon_yinlian);
        } else if (strType != null && strType.equals("520")) {// 银联
            lineyl1.setVisibility(View.VISIBLE);
            lineyl2.setVisibility(View.VISIBLE);
            iv_types.setImageResource(R.drawable.icon_yinlian);
        } else if (strType != null && strType.startsWith("55")) {
            lineyl1.setVisibility(View.VISIBLE);
            lineyl2.setVisibility(View.VISIBLE);
            iv_types.setImageResource(R.drawable.icon_yinlian);
        } else if (strType != null && strType.equals("600")) {
            iv_types.setImageResource(R.drawable.icon_yinlian);
        } else if (strType != null && strType.equals("700")) {
            // Withdrawal codes override two earlier decisions: the settlement row is hidden even
            // if accType was set, and tv4 replaces the receipt or payment label.
            line_last.setVisibility(View.GONE);
            iv_types.setImageResource(R.drawable.icon_yue);
            tv4.setText("提现");
        } else if (strType != null && strType.equals("800")) {
            line_last.setVisibility(View.GONE);
            iv_types.setImageResource(R.drawable.icon_yue);
            tv4.setText("提现");
        } else if (strType != null && strType.equals("110")) {
            iv_types.setImageResource(R.drawable.icon_yue);
            tv4.setText("提现");
        } else if (strType != null && strType.equals("710")) {
            line_last.setVisibility(View.GONE);
            iv_types.setImageResource(R.drawable.icon_yue);
            tv4.setText("提现");
        } else if (strType != null && strType.startsWith("9")) {// 京东钱包
            iv_types.setImageResource(R.drawable.img_jd_select);
        } else if (strType != null && strType.startsWith("13")) {// QQ钱包
            iv_types.setImageResource(R.drawable.img_qq_select);
        } else if (strType != null && strType.equals("1100")) {
            iv_types.setImageResource(R.drawable.img_yzf_select);
        } else if (strType != null && strType.equals("1000")) {// 百度
            iv_types.setImageResource(R.drawable.img_baidu_select);
        } else if (strType != null && strType.equals("1200")) {
            iv_types.setImageResource(R.drawable.img_yl2_select);
        }
        // The back button is looked up here, after the rows are filled. Its only job is to close
        // the screen.
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title.setText("交易详情");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens the remark screen with this transaction's orderId, then finishes this screen.
        // Going back from the remark screen therefore does not return to this detail view.
        mTextRemarks.setOnClickListener(new View.OnClickListener() { // 设置备注
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Setting_Remarks_Activity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }
        });

        // Copies fullOrderNum rather than the text shown in tv0. If the fullOrderNum extra was
        // absent, the field holds null instead of its empty initial value.
        mText_copy_tv0.setOnClickListener(new View.OnClickListener() { // 拷贝订单号
            @Override
            public void onClick(View v) {
                Utils.setCopy_Text(getActivity(), fullOrderNum, 1);
            }
        });
    }
}
