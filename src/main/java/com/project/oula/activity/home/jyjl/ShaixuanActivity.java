/*
 * Screen for filtering transaction records: the user picks a start and end date, a start and end
 * time, any number of payment-type rows and one of three status rows, and confirming returns these
 * as Bundle extras with result code 111. initView sets defaults of today and tomorrow as compact
 * yyyyMMdd strings, unless a previously confirmed pair of dates is stored in preferences, in which
 * case those are shown instead. The picker callbacks write into the shared fields sdate1 and
 * sdate2 and into the date labels. The row handlers keep click counters and a status index that
 * the confirm handler later turns into request codes. Confirm also saves the chosen dates back to
 * preferences for the next visit.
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
import android.widget.Toast;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.wheelview.DatePickerDialog;
import com.evtevia.view.wheelview.TimePickerDialog;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.https.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 交易记录筛选
 */
public class ShaixuanActivity extends BaseActivity {
    private static final String TAG = "筛选 ";
    private ImageView iv_pay1, iv_pay2, iv_pay3, iv_pay4, iv_pay5, iv_pay6; //选择图片
    /**
     * One click counter per payment row; only parity matters, with odd meaning selected, and the
     * counters grow without bound until reset sets them back to zero.
     */
    private int count1 = 0, count2 = 0, count3 = 0, count4 = 0, count5 = 0, count6 = 0; //分别判断次数
    private ImageView iv_state1, iv_state2, iv_state3; //状态图片
    private RelativeLayout rel_state1, rel_state2, rel_state3;
    /**
     * Index of the selected status row, 1 to 3; it starts at 1 to match the "S" default held in
     * strstate.
     */
    private int scount1 = 1;
    private TextView tv_date, tv_enddate, tv_time, tv_endtime, tv_title;
    private ImageButton leftButton;
    private LinearLayout line_startdate, line_ensure, line_cz;
    private RelativeLayout line_p1, line_p2, line_p3, line_p4, line_p5, line_p6; //选择按钮
    private String current_time;
    private SimpleDateFormat format;
    /**
     * The year1 group is filled by getDate(0) and the year2 group by getDate(1); they supply the
     * default date labels when nothing was stored.
     */
    private String year1, month1, day1;
    private String year2, month2, day2;
    /**
     * Compact digit-only dates that the pickers compare as integers and that confirm sends as the
     * date part of startDate and endDate.
     */
    private String sdate1, sdate2; //开始结束时间
    /**
     * These are rebuilt from scount1 and the counters on every confirm, so their initial values
     * matter only as defaults.
     */
    private String strstate="S", strpaytype1 = "", strpaytype2 = "", strpaytype3 = "", strpaytype4 = "", strpaytype5 = "", strpaytype6 = ""; //状态方式搜索

    @Override
    public void initLayout() {
        setContentView(R.layout.shaixuan);
    }

    @Override
    public void initView() {
        // The format must exist before getDate runs, because both branches format through it and
        // split the result on "-".
        format = new SimpleDateFormat("yyyy-MM-dd");
        sdate1 = getDate(0);
        // Order matters here: getDate(1) parses day1, which only getDate(0) assigns, so swapping
        // these lines would make parseInt fail on null.
        sdate2 = getDate(1);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_pay1 = (ImageView) findViewById(R.id.iv_pay1);
        iv_pay2 = (ImageView) findViewById(R.id.iv_pay2);
        iv_pay3 = (ImageView) findViewById(R.id.iv_pay3);
        iv_pay4 = (ImageView) findViewById(R.id.iv_pay4);
        iv_pay5 = (ImageView) findViewById(R.id.iv_pay5);
        iv_pay6 = (ImageView) findViewById(R.id.iv_pay6);
        iv_state1 = (ImageView) findViewById(R.id.iv_state1);
        iv_state2 = (ImageView) findViewById(R.id.iv_state2);
        iv_state3 = (ImageView) findViewById(R.id.iv_state3);
        rel_state1 = (RelativeLayout) findViewById(R.id.rel_state1);
        rel_state2 = (RelativeLayout) findViewById(R.id.rel_state2);
        rel_state3 = (RelativeLayout) findViewById(R.id.rel_state3);
        line_p1 = (RelativeLayout) findViewById(R.id.line_p1);
        line_p2 = (RelativeLayout) findViewById(R.id.line_p2);
        line_p3 = (RelativeLayout) findViewById(R.id.line_p3);
        line_p4 = (RelativeLayout) findViewById(R.id.line_p4);
        line_p5 = (RelativeLayout) findViewById(R.id.line_p5);
        line_p6 = (RelativeLayout) findViewById(R.id.line_p6);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        line_startdate = (LinearLayout) findViewById(R.id.line_startdate);
        line_ensure = (LinearLayout) findViewById(R.id.line_ensure);
        line_cz = (LinearLayout) findViewById(R.id.line_cz);
        // Both times default to 00:00, so confirm's time check passes unless reset has replaced
        // them with the placeholder.
        tv_time.setText("00:00");
        tv_endtime.setText("00:00");
        //结束时间
        tv_enddate = (TextView) findViewById(R.id.tv_enddate);
        // A stored end date is restored only when both its display text and its compact form are
        // non-empty; otherwise the label shows tomorrow while sdate2 keeps tomorrow's compact
        // value.
        if (!PreferencesUtils.getString(this, PreferencesUtils.ENDDATA).equals("")
                && !PreferencesUtils.getString(this, PreferencesUtils.ENDDATA1).equals("")) { //取上次记录的值
            tv_enddate.setText(PreferencesUtils.getString(this, PreferencesUtils.ENDDATA));
            sdate2 = PreferencesUtils.getString(this, PreferencesUtils.ENDDATA1);
            // Any 年, 月 or 日 characters are stripped from the stored compact value so that the
            // later Integer.valueOf comparisons see digits only.
            if (sdate2.contains("年")) {
                sdate2 = sdate2.replace("年", "");
            }
            if (sdate2.contains("月")) {
                sdate2 = sdate2.replace("月", "");
            }
            if (sdate2.contains("日")) {
                sdate2 = sdate2.replace("日", "");
            }
            LogUtil.e(TAG, "记录值的结束    sdate2:1 " + sdate2);
            LogUtil.e(TAG, "记录值的结束    tv_enddate:1 " + tv_enddate.getText().toString());
        } else {
            tv_enddate.setText(year2 + "年" + month2 + "月" + day2 + "日");
        }
        //开始时间
        tv_date = (TextView) findViewById(R.id.tv_date);
        // The start date is restored independently of the end date, so one can come from
        // preferences while the other uses its default.
        if (!PreferencesUtils.getString(this, PreferencesUtils.STARTDATA).equals("")
                && !PreferencesUtils.getString(this, PreferencesUtils.STARTDATA1).equals("")) { //取上次记录的值
            tv_date.setText(PreferencesUtils.getString(this, PreferencesUtils.STARTDATA));
            sdate1 = PreferencesUtils.getString(this, PreferencesUtils.STARTDATA1);
            if (sdate1.contains("年")) {
                sdate1 = sdate1.replace("年", "");
            }
            if (sdate1.contains("月")) {
                sdate1 = sdate1.replace("月", "");
            }
            if (sdate1.contains("日")) {
                sdate1 = sdate1.replace("日", "");
            }
            LogUtil.e(TAG, "记录值的开始   sdate1:1 " + sdate1);
            LogUtil.e(TAG, "记录值的开始   tv_date:1 " + tv_date.getText().toString());
        } else {
            tv_date.setText(year1 + "年" + month1 + "月" + day1 + "日");
        }
        tv_title.setText("筛选");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //日期时间选择框
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and the listener is attached after show();
                // only its callback changes state.
                DatePickerDialog datePickerDialog = new DatePickerDialog(ShaixuanActivity.this);
                datePickerDialog.setDialogMode(1);
                datePickerDialog.show();
                datePickerDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
                    @Override
                    public void onClick(String datetime, String showDateTime) {
                        // sdate1 is overwritten before the check, so on a rejected pick it is
                        // clamped back to sdate2 rather than kept at its earlier value.
                        sdate1 = datetime;
                        LogUtil.e(TAG, "开始    sdate1: " + sdate1);
                        LogUtil.e(TAG, "开始    sdate2: " + sdate2);
                        // The comparison is skipped while the end label still shows the reset
                        // placeholder. Fixed-width yyyyMMdd values compare as integers in calendar
                        // order, and both strings must be digit-only or Integer.valueOf throws. A
                        // start later than the end is replaced by the end date and its label.
                        if (!tv_enddate.getText().toString().equals("选择日期")
                                && Integer.valueOf(sdate2) < Integer.valueOf(sdate1)) { //日期不能大于结束日期
                            sdate1 = sdate2;
                            tv_date.setText(tv_enddate.getText().toString());
                            showToast(getActivity(), "开始时间不得大于结束时间");
                        } else {
                            tv_date.setText(showDateTime);
                            LogUtil.e(TAG, "开始   tv_date: " + tv_date.getText().toString());
                        }

                    }
                });
            }
        });
        //结束时间
        tv_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(ShaixuanActivity.this);
                datePickerDialog.setDialogMode(1);
                datePickerDialog.show();
                datePickerDialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
                    @Override
                    public void onClick(String datetime, String showDateTime) {
                        // Mirror of the start picker: sdate2 is set first and falls back to sdate1
                        // when it would be earlier, with the end label copying the start label.
                        sdate2 = datetime;
                        LogUtil.e(TAG, "结束    sdate2: " + sdate2);
                        LogUtil.e(TAG, "结束    sdate1: " + sdate1);
                        // Reset changes only the labels, so sdate1 may still hold an old value;
                        // the placeholder check stops the comparison in that state.
                        if (!tv_date.getText().toString().equals("选择日期")
                                && Integer.valueOf(sdate2) < Integer.valueOf(sdate1)) { //结束日期不能小于开始日期
                            sdate2 = sdate1;
                            tv_enddate.setText(tv_date.getText().toString());
                            showToast(getActivity(), "结束时间不得小于开始时间");
                        } else {
                            tv_enddate.setText(showDateTime);
                            LogUtil.e(TAG, "结束   tv_enddate2: " + tv_enddate.getText().toString());
                        }
                    }
                });
            }
        });
        //开始时间点
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Time picks only change the label text; confirm later strips the colon from that
                // text and appends the digits to the compact date.
                TimePickerDialog timePickerDialog = new TimePickerDialog(ShaixuanActivity.this);
                timePickerDialog.setDialogMode(1);
                timePickerDialog.show();
                timePickerDialog.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
                    @Override
                    public void onClick(int hourOfDay, int minute, int second, String showHour, String showMinite) {  //开始时间选择点
                        tv_time.setText(showHour + ":" + showMinite);
                    }
                });
            }
        });
        //结束时间点
        tv_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(ShaixuanActivity.this);
                timePickerDialog.setDialogMode(1);
                timePickerDialog.show();
                timePickerDialog.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
                    @Override
                    public void onClick(int hourOfDay, int minute, int second, String showHour, String showMinite) { //结束时间选择点
                        tv_endtime.setText(showHour + ":" + showMinite);
                    }
                });
            }
        });
        //交易方式
        line_p1.setOnClickListener(new View.OnClickListener() {
            // Each payment row toggles its check mark on alternate clicks: the first click shows
            // it, the second hides it, and so on.
            @Override
            public void onClick(View v) {
                count1++;
                if (count1 % 2 == 1) {
                    iv_pay1.setVisibility(View.VISIBLE);
                } else {
                    iv_pay1.setVisibility(View.INVISIBLE);
                }
            }
        });
        line_p2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count2++;
                if (count2 % 2 == 1) {
                    iv_pay2.setVisibility(View.VISIBLE);
                } else {
                    iv_pay2.setVisibility(View.INVISIBLE);
                }
            }
        });
        line_p3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count3++;
                if (count3 % 2 == 1) {
                    iv_pay3.setVisibility(View.VISIBLE);
                } else {
                    iv_pay3.setVisibility(View.INVISIBLE);
                }
            }
        });
        line_p4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count4++;
                if (count4 % 2 == 1) {
                    iv_pay4.setVisibility(View.VISIBLE);
                } else {
                    iv_pay4.setVisibility(View.INVISIBLE);
                }
            }
        });
        line_p5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count5++;
                if (count5 % 2 == 1) {
                    iv_pay5.setVisibility(View.VISIBLE);
                } else {
                    iv_pay5.setVisibility(View.INVISIBLE);
                }
            }
        });
        line_p6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count6++;
                if (count6 % 2 == 1) {
                    iv_pay6.setVisibility(View.VISIBLE);
                } else {
                    iv_pay6.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The three status rows behave like radio buttons: each handler shows its own check mark,
        // hides the other two and records its index in scount1.
        rel_state1.setOnClickListener(new View.OnClickListener() { //状态
            @Override
            public void onClick(View v) {
                scount1 = 1;
                iv_state1.setVisibility(View.VISIBLE);
                iv_state2.setVisibility(View.INVISIBLE);
                iv_state3.setVisibility(View.INVISIBLE);

            }
        });
        rel_state2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scount1 = 2;
                iv_state1.setVisibility(View.INVISIBLE);
                iv_state2.setVisibility(View.VISIBLE);
                iv_state3.setVisibility(View.INVISIBLE);

            }
        });
        rel_state3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scount1 = 3;
                iv_state1.setVisibility(View.INVISIBLE);
                iv_state2.setVisibility(View.INVISIBLE);
                iv_state3.setVisibility(View.VISIBLE);
            }
        });
        //重置
        line_cz.setOnClickListener(new View.OnClickListener() {
            // Reset returns the counters, check marks and status to their defaults and puts
            // placeholder text in the date and time labels. Confirm then refuses to proceed until
            // every date and time is picked again. sdate1, sdate2 and the stored preferences are
            // left unchanged.
            @Override
            public void onClick(View v) {
                count1 = 0;
                count2 = 0;
                count3 = 0;
                count4 = 0;
                count5 = 0;
                count6 = 0;
                iv_pay1.setVisibility(View.INVISIBLE);
                iv_pay2.setVisibility(View.INVISIBLE);
                iv_pay3.setVisibility(View.INVISIBLE);
                iv_pay4.setVisibility(View.INVISIBLE);
                iv_pay5.setVisibility(View.INVISIBLE);
                iv_pay6.setVisibility(View.INVISIBLE);
                tv_date.setText("选择日期");
                tv_enddate.setText("选择日期");
                tv_time.setText("时间");
                tv_endtime.setText("时间");
                scount1 = 1;
                iv_state1.setVisibility(View.VISIBLE);
                iv_state2.setVisibility(View.INVISIBLE);
                iv_state3.setVisibility(View.INVISIBLE);
            }
        });
        //确定
        line_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 maps to "S" and 2 to "F"; any other value, in practice 3, maps to "I".
                if (scount1 == 1) {
                    strstate = "S";
                } else if (scount1 == 2) {
                    strstate = "F";
                } else {
                    strstate = "I";
                }
                // Each selected row contributes its code followed by a pipe, in fixed row order
                // regardless of the order of the clicks.
                if (count1 % 2 == 1) {
                    strpaytype1 = "200|";
                } else {
                    strpaytype1 = "";
                }
                if (count2 % 2 == 1) {
                    strpaytype2 = "300|";
                } else {
                    strpaytype2 = "";
                }
                if (count3 % 2 == 1) {
                    strpaytype3 = "900|";
                } else {
                    strpaytype3 = "";
                }
                if (count4 % 2 == 1) {
                    strpaytype4 = "500|";
                } else {
                    strpaytype4 = "";
                }
                if (count5 % 2 == 1) {
                    strpaytype5 = "1300|";
                } else {
                    strpaytype5 = "";
                }
                if (count6 % 2 == 1) {
                    strpaytype6 = "1000|";
                } else {
                    strpaytype6 = "";
                }
                // With rows 1 and 3 selected this gives "200|900|", which the trim below turns
                // into "200|900". With nothing selected the string stays empty, because the trim
                // needs a length above 1.
                String strpay = strpaytype1 + strpaytype2 + strpaytype3 + strpaytype4 + strpaytype5 + strpaytype6;
                if (strpay.length() > 1) {
                    strpay = strpay.substring(0, strpay.length() - 1);
                }
                LogUtil.e("方式***", strpay);
                // Placeholder text, not the sdate fields, decides whether a date or time counts as
                // chosen, since only reset and the initial defaults set those labels.
                if (tv_date.getText().toString().equals("选择日期") || tv_enddate.getText().toString().equals("选择日期")) {
                    Toast.makeText(ShaixuanActivity.this, "请选择日期", Toast.LENGTH_SHORT).show();
                } else if (tv_time.getText().toString().equals("时间") || tv_endtime.getText().toString().equals("时间")) {
                    Toast.makeText(ShaixuanActivity.this, "请选择时间", Toast.LENGTH_SHORT).show();
                } else {
                    Intent in = new Intent();
                    Bundle b = new Bundle();
                    b.putString("orderType", strpay);
                    b.putString("transStat", strstate);
                    // With the default 00:00 start time, "0000" is appended to the compact start
                    // date; endDate is built the same way from sdate2 and the end time.
                    b.putString("startDate", sdate1 + tv_time.getText().toString().replace(":", ""));
                    b.putString("endDate", sdate2 + tv_endtime.getText().toString().replace(":", ""));
                    in.putExtras(b);
                    // Each date is stored both in compact form and as display text; initView
                    // restores a date only when both stored values are non-empty.
                    PreferencesUtils.putString(ShaixuanActivity.this, PreferencesUtils.ENDDATA1, sdate2);
                    PreferencesUtils.putString(ShaixuanActivity.this, PreferencesUtils.ENDDATA, tv_enddate.getText().toString());
                    PreferencesUtils.putString(ShaixuanActivity.this, PreferencesUtils.STARTDATA1, sdate1);
                    PreferencesUtils.putString(ShaixuanActivity.this, PreferencesUtils.STARTDATA, tv_date.getText().toString());
                    // The caller receives the Bundle under result code 111; nothing is stored or
                    // returned when validation fails above.
                    setResult(111, in);
                    finish();
                }

            }
        });

    }

    //0: 今天的日期，1: 明天的日期（yyyyMMdd）
    private String getDate(int type) {
        // Type 0 formats the current time, splits it into year1, month1 and day1, and returns them
        // joined without separators; it must run before type 1.
        if (type == 0) {
            current_time = format.format(new Date(System.currentTimeMillis()));
            LogUtil.e("current_time", current_time);
            String[] start = current_time.split("-");
            year1 = start[0];
            month1 = start[1];
            day1 = start[2];
            return year1 + month1 + day1;
        }
        if (type == 1) {
            // The day number is set on a Calendar for now, and Calendar's default lenient handling
            // rolls past the month end, so day 31 becomes 32 and lands on the first of the next
            // month, with the year also changing at December's end.
            int d = Integer.parseInt(day1);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DATE, d + 1);
            String d2 = format.format(c.getTime());
            String[] end = d2.split("-");
            year2 = end[0];
            month2 = end[1];
            day2 = end[2];
            return year2 + month2 + day2;
        } else {
            // Any type other than 0 or 1 yields an empty string and leaves every date field
            // untouched.
            return "";
        }
    }
}
