/*
 * Lets a merchant enter a collection amount on a custom on-screen keypad, choose between the
 * ordinary mode and the small-amount mode (MinTran "1"), pick who bears the fee, and attach a red
 * packet or a withdrawal voucher, then opens Sk_CodeActivity with those values. Intent extras seed
 * the fields in initLayout, and each onResume posts CreateCollectionCode, whose response
 * overwrites the coupon, rate and limit fields and relabels the coupon and voucher rows. Picker
 * screens started with REQUEST_CODE_BACK_AMT return values that onActivityResult normalizes and
 * submits again. Every handler shares the same string fields, so the order of these steps decides
 * what showAmt and the confirm button read.
 */
package com.project.oula.activity.home.sk;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.LimitInputTextWatcher;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.evtevia.view.view.VirtualKeyboardView;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.next.CouponActivity;
import com.project.oula.activity.selfcenter.next.WithdrSecuritiesActivity;
import com.project.oula.activity.share.ShareActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.UmengShareUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置收款金额
 */
public class SK_Setting_AmtActivity_new extends BaseActivity {

    private ImageButton leftButton;

    private Button bt_Determine;
    private ImageView mImage_wenhao, mImage_wenhao_withdr, mImage_FeeType_T, mImage_FeeType_B;

    private CleanableEditText mEditText_sk_setting_amt, mEditText_sk_setting_remarks;
    private TextView tv_title, mText_remarks, mText_jybt, mText_hbbt, mText_type, mText_MinTran_content, mText_type_D, mText_type_X;
    private LinearLayout mLin_remarks, mLin_type_D, mLin_type_X, mLin_check_withdr, mLin_check_coupon, mLin_type_mintype,
            mLin_FeeType, mLin_FeeType_T, mLin_FeeType_B, mLin_FeeType_wen;

    /**
     * These fields are filled from the Intent and later replaced by the CreateCollectionCode
     * response. All of them are compared as strings, so null and "" can take different branches in
     * the checks below.
     */
    private String sameMin = "", sameMax = "", couponType = "", couponTypeTwo = "", withdrType = "", money = "",
            type = "", rate = "", rateOther = "", rateOtherAdditional = "", couponAmt = "", couponMax = "",
            couponMin = "", returnRate = "";

    /**
     * MinTran "1" selects small-amount mode and "0" the ordinary mode. MinTranAmtmin is the lower
     * bound checked in small-amount mode; the server sets it, falling back to "10" when the
     * response lacks the key.
     */
    private String MinTran = "0", MinTranAmtmin = "0";//小额优惠

    /**
     * Only "1" changes behavior: it hides the coupon row, and the request and the confirm button
     * then send couponType 66. onActivityResult turns a returned null or empty value into "0".
     */
    private String feeType = "";//手续费类型 0 表示买家 1表示商家

    private DecimalFormat df = new DecimalFormat("######0.00");

    private Animation enterAnim, exitAnim;

    /**
     * Key labels of the virtual keypad, indexed by GridView position; onItemClickListener reads
     * the "name" entry of each map.
     */
    private ArrayList<Map<String, String>> valueList;

    private UmengShareUtils umengShareUtils;

    private VirtualKeyboardView virtualKeyboardView;

    private GridView gridView;

    /**
     * Reads the launch extras into the fields and then fills any gaps with defaults. With no
     * extras bundle, getExtras() returns null, and the NullPointerException branch applies the
     * full default set. With a bundle that lacks a key, getString returns null, and only the null
     * checks that follow repair it. Those checks give no default to couponType, withdrType or
     * money.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_sk_setting_amt_new);
        BaseApplication.getInstance().addCodeActivity(this);
        try {
            sameMin = getIntent().getExtras().getString("sameMin");
            sameMax = getIntent().getExtras().getString("sameMax");
            couponType = getIntent().getExtras().getString("couponType");
            withdrType = getIntent().getExtras().getString("withdrType");
            money = getIntent().getExtras().getString("money");
            type = getIntent().getExtras().getString("type");

            rate = getIntent().getExtras().getString("rate");
            rateOther = getIntent().getExtras().getString("rateOther");
            rateOtherAdditional = getIntent().getExtras().getString("rateOtherAdditional");
            couponAmt = getIntent().getExtras().getString("couponAmt");
            MinTran = getIntent().getExtras().getString("MinTran");

        } catch (NullPointerException e) {
            // These defaults apply when no extras bundle exists: the amount starts empty and the
            // limits are 10.00 to 50000.
            money = "";
            sameMin = "10.00";
            sameMax = "50000";
            couponType = "";
            withdrType = "";
            type = "0";
            rate = "1";
            rateOther = "1";
            rateOtherAdditional = "1";
            couponAmt = "100.00";
            MinTran = "0";
        }

        //默认参数
        if (MinTran == null)
            MinTran = "0";
        if (couponAmt == null)
            couponAmt = "100.00";
        if (rateOtherAdditional == null)
            rateOtherAdditional = "1";
        if (rateOther == null)
            rateOther = "1";
        if (rate == null)
            rate = "1";
        if (type == null)
            type = "0";
        if (sameMin == null)
            sameMin = "10.00";
        if (sameMax == null)
            sameMax = "50000";

        LogUtil.i(TAG, "initLayout:  "
                + " sameMin:" + sameMin + "   sameMax:" + sameMax + "   couponType:" + couponType
                + "   withdrType:" + withdrType + "   money:" + money
                + "   type:" + type + "   rate:" + rate + "   rateOther:" + rateOther
                + "   rateOtherAdditional:" + rateOtherAdditional
                + "   couponAmt:" + couponAmt
                + "   MinTran:" + MinTran);
        // The enter and exit animations must exist before any focus or click handler shows or
        // hides the keypad, and initLayout runs before those handlers can fire.
        initAnim();

    }

    /**
     * Fee-type switch that onResume reads from preferences. A value of "1" or "2" shows the fee
     * row, and the ordinary-mode click handler reuses the last value read.
     */
    String feeTypeStatus = "";

    /**
     * Posts the collection-code request first, then sets row visibility from the preference
     * switches and MinTran. The response handler later rewrites couponType, withdrType and the
     * labels, so the checks here use whatever the fields hold when they run, such as values from
     * the Intent or from onActivityResult. A merchant-borne fee ("1") finally hides the coupon
     * row, whatever the branches above chose.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            CreateCollectionCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //小额优惠设置
        LogUtil.i("onResume:MinTran " + MinTran);
        LogUtil.i("onResume: " + MinTran.isEmpty());
        feeTypeStatus = PreferencesUtils.getString(getActivity(), PreferencesUtils.FEETYPESTATUS, "0");//手续费类型开关
        LogUtil.i("onResume: feeTypeStatus" + feeTypeStatus);
        LogUtil.i("onResume: money" + money);
        // With the small-amount switch on, the mode selector is shown. An incoming MinTran of "1"
        // then applies that mode's UI again through ButMinTranClick, which also clamps the amount.
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.MINTRANSTATUS, "0").equals("1")) {
            mLin_type_mintype.setVisibility(View.VISIBLE);
            if (MinTran.equals("1"))
                ButMinTranClick();
        } else
            mLin_type_mintype.setVisibility(View.GONE);

        //优惠券、提现券设置
        if (MinTran.equals("0")) {
            // Coupon and voucher rows apply only in ordinary mode. The coupon row shows when its
            // switch is on and couponType is not 66, and refilling the amount box also fires the
            // TextWatcher and showAmt. The voucher row is hidden when couponType is "2".
            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0").equals("1")) {
                if (couponType != null && !couponType.equals("66")) {
                    mLin_check_coupon.setVisibility(View.VISIBLE);
                    mEditText_sk_setting_amt.setText(money);
                    showAmt(money);
                }
            } else
                mLin_check_coupon.setVisibility(View.GONE);
            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.WITHDRSECURITIESSTATUS, "0").equals("1")) {
                if (couponType != null && couponType.equals("2")) {
                    mLin_check_withdr.setVisibility(View.GONE);
                } else {
                    mLin_check_withdr.setVisibility(View.VISIBLE);
                    showAmt(money);
                }
            } else
                mLin_check_withdr.setVisibility(View.GONE);
        } else {
            mLin_check_coupon.setVisibility(View.GONE);
            mLin_check_withdr.setVisibility(View.GONE);
        }

        //手续费
        if (feeTypeStatus.equals("1") || feeTypeStatus.equals("2")) {
            // The fee row needs the switch at "1" or "2" and also ordinary mode.
            if (MinTran.equals("1")) {
                mLin_FeeType.setVisibility(View.GONE);
            } else {
                mLin_FeeType.setVisibility(View.VISIBLE);
            }

        } else
            mLin_FeeType.setVisibility(View.GONE);

        //红包最终判断
        if (feeType.equals("1") && mLin_check_coupon.getVisibility() == View.VISIBLE)
            mLin_check_coupon.setVisibility(View.GONE);
    }

    /**
     * Binds the views and wires every listener. The amount box feeds showAmt on each change, and
     * the confirm button, the row taps and the keypad all read and write the shared fields.
     */
    @Override
    public void initView() {
        mText_jybt = (TextView) findViewById(R.id.mText_jybt);
        mText_hbbt = (TextView) findViewById(R.id.mText_hbbt);
        mImage_wenhao = (ImageView) findViewById(R.id.mImage_wenhao);
        mImage_wenhao_withdr = (ImageView) findViewById(R.id.mImage_wenhao_withdr);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mText_remarks = (TextView) findViewById(R.id.mText_remarks);
        mLin_remarks = (LinearLayout) findViewById(R.id.mLin_remarks);
        mLin_type_mintype = (LinearLayout) findViewById(R.id.mLin_type_mintype);//小额优惠
        mLin_check_withdr = (LinearLayout) findViewById(R.id.mLin_check_withdr);
        mLin_check_coupon = (LinearLayout) findViewById(R.id.mLin_check_coupon);
        mText_type_D = (TextView) findViewById(R.id.mText_type_D);
        mLin_type_D = (LinearLayout) findViewById(R.id.mLin_type_D);
        //小额优惠条款
        mText_MinTran_content = (TextView) findViewById(R.id.mText_MinTran_content);
        mText_type_X = (TextView) findViewById(R.id.mText_type_X);
        mLin_type_X = (LinearLayout) findViewById(R.id.mLin_type_X);
        //手续费选择
        mLin_FeeType_wen = (LinearLayout) findViewById(R.id.mLin_FeeType_wen);
        mImage_FeeType_T = (ImageView) findViewById(R.id.mImage_FeeType_T);
        mImage_FeeType_B = (ImageView) findViewById(R.id.mImage_FeeType_B);
        mLin_FeeType_T = (LinearLayout) findViewById(R.id.mLin_FeeType_T);
        mLin_FeeType_B = (LinearLayout) findViewById(R.id.mLin_FeeType_B);
        mLin_FeeType = (LinearLayout) findViewById(R.id.mLin_FeeType);
        tv_title.setText("设置金额");
        mEditText_sk_setting_amt = (CleanableEditText) findViewById(R.id.mEditText_sk_setting_amt);
        mEditText_sk_setting_remarks = (CleanableEditText) findViewById(R.id.mEditText_sk_setting_remarks);
        mEditText_sk_setting_remarks.addTextChangedListener(new LimitInputTextWatcher(mEditText_sk_setting_remarks));
        leftButton = (ImageButton) findViewById(R.id.leftButton);

        // When the screen was launched with type "0", it returns result code 102 with the
        // couponType and MinTran originally received, not the values edited here. onKeyDown does
        // the same for the hardware back key.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type != null && type.equals("0")) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "0");
                    intent.putExtra("couponType", getIntent().getStringExtra("couponType"));
                    intent.putExtra("MinTran", getIntent().getStringExtra("MinTran"));
                    setResult(102, intent);
                }
                finish();
            }
        });
        bt_Determine = (Button) findViewById(R.id.bt_Determine);

        // Every change to the amount, whether from the keypad or from setText in code, recomputes
        // the red-packet rebate label through showAmt.
        mEditText_sk_setting_amt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                showAmt(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checks the amount against the active mode's limits, then passes the amount, mode, fee
        // type, remarks and the coupon and voucher choices to Sk_CodeActivity and closes this
        // screen.
        bt_Determine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty or missing limits fall back to 10.00 and 50000 before the comparison.
                if (sameMin == null || sameMin.equals("") || sameMax == null
                        || sameMax.equals("")) {
                    sameMin = "10.00";
                    sameMax = "50000";
                }
                String s = mEditText_sk_setting_amt.getText().toString().trim();
                //小额优惠
                if (MinTran.equals("1")) {
                    // In small-amount mode the cap is fixed at 1000 and the floor is
                    // MinTranAmtmin. With MinTranAmtmin "10", both "5" and "1000.50" are rejected.
                    if (s.equals("")) {
                        showToast("请输入金额！");
                        return;
                    } else if (s.length() > 0 && Double.valueOf(s) > 1000) {
                        showToast("超过小额优惠最大金额：1000元");
                        return;
                    } else if (s.length() > 0 && Double.valueOf(s) < Double.valueOf(MinTranAmtmin)) {
                        showToast("小于小额优惠最低金额：" + MinTranAmtmin + "元");
                        return;
                    }
                } else {
                    // Ordinary mode compares as Float against sameMin and sameMax. With the
                    // defaults, "9.99" and "50000.01" are rejected and "10" passes.
                    if (s.equals("")) {
                        showToast("请输入金额！");
                        return;
                    } else if (Float.valueOf(s) < Float.valueOf(sameMin)) {
                        showToast("小于最低金额：" + sameMin + "元");
                        return;
                    } else if (Float.valueOf(s) > Float.valueOf(sameMax)) {
                        showToast("超过最大金额：" + sameMax + "元");
                        return;
                    }
                }
                if (!s.equals("") && s.substring(s.length() - 1, s.length()).equals(".")) {// 判断最后一位是不是“.”，如果是就给后边加“00”
                    // For example, "12." is sent as "12.00", while "12" is sent as typed.
                    s = s + "00";
                }

                // This launch sends type "1" with the amount, while the remarks-hint tap opens the
                // same screen with no type or amount.
                Intent intent = new Intent(getActivity(), Sk_CodeActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("money", s);
                // couponType and withdrType are written here and may be replaced below, because a
                // later putExtra on the same key overwrites the earlier one. The final couponType
                // is 66 in small-amount mode or when feeType is "1"; otherwise it is couponType.
                // The final withdrType depends only on whether the voucher row is visible.
                if (MinTran.equals("1")) {
                    intent.putExtra("couponType", "66");
                    intent.putExtra("withdrType", "66");
                } else {
                    intent.putExtra("couponType", couponType);
                    intent.putExtra("withdrType", withdrType);
                }

                if (feeType.equals("1")) {
                    intent.putExtra("couponType", "66");
                } else if (!MinTran.equals("1")) {
                    intent.putExtra("couponType", couponType);
                }

                if (mLin_check_withdr.getVisibility() == View.GONE)
                    intent.putExtra("withdrType", "66");
                else
                    intent.putExtra("withdrType", withdrType);
                intent.putExtra("MinTran", MinTran);
                intent.putExtra("feeType", feeType);
                intent.putExtra("remarks", mEditText_sk_setting_remarks.getText().toString().trim());
                startActivity(intent);
                // finish() follows startActivity, so going back from the code screen does not
                // return to this one.
                finish();
            }
        });

        // The keypad's own back area hides the keypad with the exit animation.
        virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
        virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                virtualKeyboardView.startAnimation(exitAnim);
                virtualKeyboardView.setVisibility(View.GONE);
            }
        });

        // Key presses on the keypad grid go to onItemClickListener, which edits the amount text
        // directly.
        gridView = virtualKeyboardView.getGridView();
        gridView.setOnItemClickListener(onItemClickListener);
        // Tapping the box reopens the keypad even while the box already has focus; in that case
        // the focus listener does not fire again.
        mEditText_sk_setting_amt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                virtualKeyboardView.setFocusable(true);
                virtualKeyboardView.setFocusableInTouchMode(true);
                virtualKeyboardView.startAnimation(enterAnim);
                virtualKeyboardView.setVisibility(View.VISIBLE);
            }
        });

        // A label starting with 点击 is the one set for couponType "99" or an empty couponType, and
        // it opens the prompt offering the points shop or sharing. Any other label opens
        // CouponActivity with the current amount and remarks, and its choice comes back through
        // onActivityResult.
        mLin_check_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mText_hbbt.getText().toString().startsWith("点击")) {
                    showCouponDialog("暂无可用红包!", "积分兑换", "邀请好友");
                } else {
                    Intent intent = new Intent(getActivity(), CouponActivity.class);
                    intent.putExtra("money", mEditText_sk_setting_amt.getText().toString());
                    intent.putExtra("remarks", mEditText_sk_setting_remarks.getText().toString());
                    intent.putExtra("SK_type", "amt");
                    intent.putExtra("withdrType", withdrType);
                    startActivityForResult(intent, REQUEST_CODE_BACK_AMT);
                }
            }
        });
        // The label 点击兑换 is set for withdrType "99" and opens the points-shop page. Otherwise
        // WithdrSecuritiesActivity receives the full current state, including rates, limits and
        // mode, and reports back through onActivityResult.
        mLin_check_withdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mText_jybt.getText().toString().startsWith("点击兑换")) {
                    Intent intent = new Intent(getActivity(), XYKtActivity.class);
                    intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_jf_shop());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), WithdrSecuritiesActivity.class);
                    intent.putExtra("money", mEditText_sk_setting_amt.getText().toString());
                    intent.putExtra("remarks", mEditText_sk_setting_remarks.getText().toString());
                    intent.putExtra("couponType", couponType);
                    intent.putExtra("feeType", feeType);
                    intent.putExtra("withdrType", withdrType);
                    intent.putExtra("rateOtherAdditional", rateOtherAdditional);
                    intent.putExtra("sameMin", sameMin);
                    intent.putExtra("sameMax", sameMax);
                    intent.putExtra("rate", rate);
                    intent.putExtra("rateOther", rateOther);
                    intent.putExtra("MinTran", MinTran);
                    intent.putExtra("SK_type", "amt");
                    intent.putExtra("couponAmt", couponAmt);
                    startActivityForResult(intent, REQUEST_CODE_BACK_AMT);
                }
            }
        });

        // The remarks hint is visible only while the amount is empty. Tapping it opens
        // Sk_CodeActivity with empty coupon and voucher types and no amount, and this screen stays
        // open.
        mText_remarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), Sk_CodeActivity.class);
                intent.putExtra("MinTran", MinTran);
                intent.putExtra("couponType", "");
                intent.putExtra("withdrType", "");
                startActivity(intent);
            }
        });

        // Focusing the remarks box hides the numeric keypad, so text is entered with the system
        // keyboard instead.
        mEditText_sk_setting_remarks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    virtualKeyboardView.setFocusable(false);
                    virtualKeyboardView.setFocusableInTouchMode(false);
                    virtualKeyboardView.startAnimation(exitAnim);
                    virtualKeyboardView.setVisibility(View.GONE);
                }
            }
        });

        /*金额输入框获得焦点时屏蔽系统键盘，显示自定义键盘*/
        mEditText_sk_setting_amt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On SDK 10 and below, the input type is cleared. Newer versions hide the soft
                // keyboard through the window mode and call setShowSoftInputOnFocus(false) by
                // reflection; a failure there is only printed. Either way, the box takes focus
                // without the system keyboard.
                if (Build.VERSION.SDK_INT <= 10) {
                    mEditText_sk_setting_amt.setInputType(InputType.TYPE_NULL);
                } else {
                    SK_Setting_AmtActivity_new.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    try {
                        Class<EditText> cls = EditText.class;
                        Method setSoftInputShownOnFocus;
                        setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                        setSoftInputShownOnFocus.setAccessible(true);
                        setSoftInputShownOnFocus.invoke(mEditText_sk_setting_amt, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The custom keypad is then shown, and any open system keyboard is closed through
                // hideInputKeyboard.
                virtualKeyboardView.setFocusable(true);
                virtualKeyboardView.setFocusableInTouchMode(true);

                virtualKeyboardView.startAnimation(enterAnim);
                virtualKeyboardView.setVisibility(View.VISIBLE);
                hideInputKeyboard(mEditText_sk_setting_amt);
            }
        });

        // This list is read after the keypad view is bound; onItemClickListener indexes it by grid
        // position.
        valueList = virtualKeyboardView.getValueList();

        // The help text depends on couponType. "2" gives the member formula with
        // rateOtherAdditional, and any other value gives the formula with returnRate, which stays
        // empty until a CreateCollectionCode response supplies it or its default.
        mImage_wenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mess1 = "补贴金额=交易金额×(您的费率-" + returnRate + ")";
                if (couponType.equals("2"))
                    mess1 = "预计返还=交易金额×(您的费率)+" + rateOtherAdditional;
                AuthUtils.showWenhaoDialog(getActivity(), mess1, "交易完成后补贴金额自动放入我的余额");
            }
        });

        mImage_wenhao_withdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mess1 = "补贴金额：“-1”返现1元、“-2”返现2元、“-3”返现3元。";
                AuthUtils.showWenhaoDialog(getActivity(), mess1, "交易完成后补贴金额自动放入我的余额");
            }
        });

        //小额优惠设置
        mLin_type_D.setOnClickListener(new View.OnClickListener() {
            // Switches to ordinary mode: hides the terms link, restores the button and selector
            // styles, sets MinTran "0" and puts the saved money back into the box, which fires
            // showAmt. The coupon, voucher and fee rows follow their preference switches, and the
            // voucher row is hidden for couponType "2". Unlike onResume, this handler does not
            // check for couponType 66 or feeType.
            @Override
            public void onClick(View v) {
                mText_MinTran_content.setVisibility(View.GONE);
                bt_Determine.setBackgroundResource(R.drawable.button_selector_blue);
                //传统
                mLin_type_D.setBackgroundResource(R.drawable.bank_account_sle_l);
                mText_type_D.setTextColor(getResources().getColor(R.color.white));
                //小额
                mLin_type_X.setBackgroundResource(R.drawable.bank_account_not_r);
                mText_type_X.setTextColor(getResources().getColor(R.color.color_fd3a51));

                mEditText_sk_setting_amt.setHint("");
                MinTran = "0";
                if (PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0").equals("1")) {
                    mLin_check_coupon.setVisibility(View.VISIBLE);
                    mEditText_sk_setting_amt.setText(money);
                } else {
                    mLin_check_coupon.setVisibility(View.GONE);
                    mEditText_sk_setting_amt.setText(money);
                }
                if (PreferencesUtils.getString(getActivity(), PreferencesUtils.WITHDRSECURITIESSTATUS, "0").equals("1"))
                    mLin_check_withdr.setVisibility(View.VISIBLE);
                else
                    mLin_check_withdr.setVisibility(View.GONE);
                if (couponType.equals("2"))
                    mLin_check_withdr.setVisibility(View.GONE);
                if (feeTypeStatus.equals("1") || feeTypeStatus.equals("2")) {
                    mLin_FeeType.setVisibility(View.VISIBLE);
                } else
                    mLin_FeeType.setVisibility(View.GONE);
            }
        });
        //小额优惠条款点击
        mText_MinTran_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_minTran_law());
                startActivity(intent);
            }
        });
        //小额优惠按钮点击
        mLin_type_X.setOnClickListener(new View.OnClickListener() {
            // Switches to small-amount mode; onResume also calls this when MinTran arrives as "1".
            @Override
            public void onClick(View v) {
                ButMinTranClick();
            }
        });
        //手续费点击买方
        mLin_FeeType_B.setOnClickListener(new View.OnClickListener() {
            // The payer bears the fee: feeType becomes "0", and the coupon row comes back if its
            // switch is on.
            @Override
            public void onClick(View v) {
                mImage_FeeType_B.setImageResource(R.drawable.icon_checked);
                mImage_FeeType_T.setImageResource(R.drawable.icon_check);
                feeType = "0";
                if (PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0").equals("1")) {
                    mLin_check_coupon.setVisibility(View.VISIBLE);
                } else
                    mLin_check_coupon.setVisibility(View.GONE);
            }
        });
        //手续费点击商家
        mLin_FeeType_T.setOnClickListener(new View.OnClickListener() {
            // The merchant bears the fee: feeType "1" hides the coupon row, and both the
            // collection-code request and the confirm button then send couponType 66.
            @Override
            public void onClick(View v) {
                mImage_FeeType_B.setImageResource(R.drawable.icon_check);
                mImage_FeeType_T.setImageResource(R.drawable.icon_checked);
                feeType = "1";
                if (mLin_check_coupon.getVisibility() == View.VISIBLE)
                    mLin_check_coupon.setVisibility(View.GONE);
            }
        });
        //手续费点击问号
        mLin_FeeType_wen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthUtils.showWenhaoDialog(getActivity(), "手续费说明",
                        "收款方:收款人自己承担手续费\n" +
                                "付款方:付款人承担手续费", "例:A向B支付订单1000元，B的收款费率为0.6%，单笔提现费3元，则A向B实际支付1006.04元，B最终到帐金额为1006.04-6.04-3=997元。");
            }
        });
    }

    /**
     * Applies small-amount mode. It styles the selector, shows the terms link, sets MinTran "1"
     * and hides the coupon and voucher rows. It also clamps an existing amount into the range from
     * MinTranAmtmin to 1000 and stores the result in money: "1500" becomes "1000", and with
     * MinTranAmtmin "10", "5" becomes "10". An empty box is left alone.
     */
    private void ButMinTranClick() {
        LogUtil.i("ButMinTranClick: ");
        mText_MinTran_content.setVisibility(View.VISIBLE);
        bt_Determine.setBackgroundResource(R.drawable.drawable_sx_bj_hui2);
        //传统
        mLin_type_D.setBackgroundResource(R.drawable.bank_account_not_l);
        mText_type_D.setTextColor(getResources().getColor(R.color.themeText));
        //小额
        mLin_type_X.setBackgroundResource(R.drawable.bank_account_sle_r);
        mText_type_X.setTextColor(getResources().getColor(R.color.white));
        // MinTran must become "1" here, because the confirm button and CreateCollectionCode both
        // read it to choose limits and coupon values.
        mEditText_sk_setting_amt.setHint("小额优惠" + "0.38%");
        MinTran = "1";

        mLin_check_coupon.setVisibility(View.GONE);
        mLin_check_withdr.setVisibility(View.GONE);
        if (mEditText_sk_setting_amt.getText().toString().length() > 0 && Double.valueOf(mEditText_sk_setting_amt.getText().toString()) > 1000) {
            money = "1000";
            mEditText_sk_setting_amt.setText(money);
        } else if (mEditText_sk_setting_amt.getText().toString().length() > 0 && Double.valueOf(mEditText_sk_setting_amt.getText().toString()) < Double.valueOf(MinTranAmtmin)) {
            money = MinTranAmtmin;
            mEditText_sk_setting_amt.setText(money);
        }

        // Only a fee switch of "1" keeps the fee row in this mode. Any other value resets feeType
        // to "0" and hides the row, so a switch of "2" shows the row in ordinary mode only.
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.FEETYPESTATUS, "0").equals("1")) {
            //手续费类型开关
            mLin_FeeType.setVisibility(View.VISIBLE);
        } else {
            feeType = "0";
            mLin_FeeType.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the slide-in and slide-out animations used each time the keypad is shown or hidden.
     */
    private void initAnim() {
        // 载入动画
        enterAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        exitAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
    }

    /**
     * Positions 0 to 8 and 10 append their label, 9 adds a decimal point and 11 deletes the last
     * character. The text is rebuilt each time from the trimmed box content, and the cursor is
     * moved to the end.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (position < 11 && position != 9) {

                String originalText = mEditText_sk_setting_amt.getText().toString().trim();


                String abc = valueList.get(position).get("name");
                LogUtil.i("name" + abc);
                LogUtil.i("amount" + originalText);

                String getValue;
                // A "0" pressed while the box is empty is dropped, so the box stays empty.
                if (originalText.length() == 0 && abc.equals("0")) {
                    getValue = originalText;
                } else {
                    getValue = originalText + abc;
                }

                // The candidate text decides whether the key is accepted. "12.3" plus "4" gives
                // "12.34", which is kept; "12.34" plus "5" would give a three-digit fraction, so
                // the key is ignored.
                if (getValue.contains(".")) {
                    String[] strs2 = getValue.split("\\.");
                    LogUtil.i("strs2.length" + strs2.length);
                    LogUtil.i("strs2[0]" + strs2[0]);
                    LogUtil.i("strs2[1]" + strs2[1]);
                    LogUtil.i("strs2[1].length()" + strs2[1].length());

                    if (strs2[1].length() <= 2) {//限制只能输入2位小数
                        originalText = originalText + abc;
                    }

                } else {
                    // Without a point, the same leading-zero rule decides whether the key is
                    // appended.
                    if (originalText.length() != 0 || !abc.equals("0")) {
                        originalText = originalText + abc;
                    }
                }

                // An empty result is not written back, so the TextWatcher does not fire for an
                // ignored key.
                if (originalText.length() > 0) {
                    mEditText_sk_setting_amt.setText(originalText);
                }
                Editable ea = mEditText_sk_setting_amt.getText();
                mEditText_sk_setting_amt.setSelection(ea.length());


            }
            if (position == 9) {//小数按钮
                //先拿到文本上的text
                String originalText = mEditText_sk_setting_amt.getText().toString().trim();
                // A point is added only after at least one digit and only once, so "" and "12.5"
                // are left unchanged.
                if (originalText.length() > 0) {
                    if (!originalText.contains(".")) {
                        //加上小数点
                        originalText = originalText + valueList.get(position).get("name");
                        mEditText_sk_setting_amt.setText(originalText);
                        Editable ea = mEditText_sk_setting_amt.getText();
                        mEditText_sk_setting_amt.setSelection(ea.length());
                    }

                }
            }


            if (position == 11) {// 回退键
                String originalText = mEditText_sk_setting_amt.getText().toString().trim();
                // Backspace does nothing on an empty box; otherwise it removes one character, so
                // "12.3" becomes "12.".
                if (originalText.length() > 0) {
                    originalText = originalText.substring(0, originalText.length() - 1);
                    mEditText_sk_setting_amt.setText(originalText);
                    Editable ea = mEditText_sk_setting_amt.getText();
                    mEditText_sk_setting_amt.setSelection(ea.length());
                }
            }


        }

    };

    /**
     * Posts the current amount, mode, fee type, coupon and voucher choices and location with the
     * stored token. On respCode "000" with a non-empty codeInformation, the handler replaces the
     * limit, coupon and rate fields, uses fixed defaults for most absent keys, relabels the two
     * rows and runs showAmt again. Any other response leaves the fields unchanged. A network error
     * closes the screen.
     */
    public void CreateCollectionCode() throws JSONException {
        String url = UrlConstants.getCreateCollectionCode();
        progressDialog.show();
        JSONObject json = new JSONObject();
        json.put("money", money);
        if (feeType != null && feeType.equals("1"))
            json.put("couponType", "66");//手续费为商家承担 不叠加红包
        else
            json.put("couponType", couponType);
        json.put("MinTran", MinTran);
        // This changes the withdrType field itself, not just the request, so later code also sees
        // 66 for couponType "2".
        if (couponType != null && couponType.equals("2"))
            withdrType = "66";//会员红包时提现券上送66
        json.put("withdrType", withdrType);
        json.put("feeType", feeType);
        // feeType_s holds the stored location. A value shorter than two characters is replaced by
        // Utils.getCSname, and that result is saved only when it contains 市; any other result is
        // looked up again on the next request.
        String feeType_s = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        if (feeType_s.length() < 2) {
            feeType_s = Utils.getCSname(getApplicationContext());
            if (feeType_s.contains("市"))
                PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, feeType_s);
        }
        json.put("location", feeType_s);

        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.i("result:" + result);
                progressDialog.dismiss();
                Map<String, Object> mapResult = parseJsonMap(result);
                if (mapResult.get("respCode") != null
                        && mapResult.get("respCode").toString().equals("000")) {
                    if (mapResult.containsKey("codeInformation")
                            && mapResult.get("codeInformation").toString().length() > 0) {
                        sameMin = mapResult.get("sameMin").toString();
                        couponType = mapResult.containsKey("couponType") ? mapResult.get("couponType").toString() : "";
                        couponTypeTwo = mapResult.containsKey("couponTypeTwo") ? mapResult
                                .get("couponTypeTwo").toString() : "";

                        // Absent keys fall back to fixed values, for example MinTranAmtmin "10",
                        // rateOther "3", couponAmt "100" and returnRate "0.45%".
                        MinTranAmtmin = mapResult.containsKey("MinTranAmtmin") ? mapResult
                                .get("MinTranAmtmin").toString() : "10";

                        if (!couponTypeTwo.equals(""))//有couponTypeTwo时以其为准
                            couponType = couponTypeTwo;
                        rate = mapResult.containsKey("rate") ? mapResult
                                .get("rate").toString() : "1";
                        rateOther = mapResult.containsKey("rateOther") ? mapResult
                                .get("rateOther").toString() : "3";
                        rateOtherAdditional = mapResult.containsKey("rateOtherAdditional") ? mapResult
                                .get("rateOtherAdditional").toString() : "1";
                        couponAmt = mapResult.containsKey("couponAmt") ? mapResult
                                .get("couponAmt").toString() : "100";
                        couponMax = mapResult.containsKey("couponMax") ? mapResult
                                .get("couponMax").toString() : "50000";
                        couponMin = mapResult.containsKey("couponMin") ? mapResult
                                .get("couponMin").toString() : "100";
                        returnRate = mapResult.containsKey("returnRate") ? mapResult
                                .get("returnRate").toString() : "0.45%";
                        withdrType = mapResult.containsKey("withdrType") ? mapResult
                                .get("withdrType").toString() : "";
                        // The label text also serves as state. Names containing 红包 let showSetAmt
                        // append the rebate, and labels starting with 点击 make the coupon row open
                        // the prompt instead of CouponActivity. A non-empty couponType not listed
                        // here keeps the previous label.
                        if (couponType != null && !couponType.equals("")) {
                            if (couponType.equals("0")) {
                                mText_hbbt.setText("新人红包");
                                mText_hbbt.setTextColor(getResources().getColor(R.color.color_FAA267));
                            } else if (couponType.equals("1")) {
                                mText_hbbt.setText("推荐红包");
                                mText_hbbt.setTextColor(getResources().getColor(R.color.color_FAA267));
                            } else if (couponType.equals("2")) {
                                mText_hbbt.setText("会员红包");
                                mText_hbbt.setTextColor(getResources().getColor(R.color.color_00ABEA));
                            } else if (couponType.equals("3")) {
                                mText_hbbt.setText("定额红包");
                                mText_hbbt.setTextColor(getResources().getColor(R.color.color_FAA267));
                            } else if (couponType.equals("4")) {
                                mText_hbbt.setText("积分红包");
                                mText_hbbt.setTextColor(getResources().getColor(R.color.color_FAA267));
                            } else if (couponType.equals("99")) {
                                mText_hbbt.setText("点击获取");
                                mText_hbbt.setTextColor(getResources().getColor(R.color.color_ff5144));
                            }
                        } else {
                            mText_hbbt.setText("点击选择");
                            mText_hbbt.setTextColor(getResources().getColor(R.color.color_ff5144));
                        }

                        //商家承担手续费时不支持红包
                        if (feeType.equals("1") && mLin_check_coupon.getVisibility() == View.VISIBLE)
                            mLin_check_coupon.setVisibility(View.GONE);

                        // withdrType "99" sets the label starting with 点击兑换, which sends the
                        // voucher row to the points shop. Values not listed here keep the previous
                        // label.
                        if (withdrType != null && !withdrType.equals("")) {
                            if (withdrType.equals("1")) {
                                mText_jybt.setText("返现1元");
                            } else if (withdrType.equals("2")) {
                                mText_jybt.setText("返现2元");
                            } else if (withdrType.equals("3")) {
                                mText_jybt.setText("返现3元");
                            } else if (withdrType.equals("99")) {
                                mText_jybt.setText("点击兑换");
                            }
                        } else {
                            mText_jybt.setText("选择提现券");
                        }
                        // Runs again with the new couponType and rates, so the coupon label shows
                        // the rebate for the current amount.
                        showAmt(mEditText_sk_setting_amt.getText().toString());
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        // The request goes out with the stored token, and the onResponse or onErrorResponse
        // override above handles the reply.
        httpRequest.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }

    /**
     * The back key reports the same result as the title-bar back button and then finishes; the
     * event is still passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (type != null && type.equals("0")) {
                Intent intent = new Intent();
                intent.putExtra("type", "0");
                intent.putExtra("couponType", getIntent().getStringExtra("couponType"));
                intent.putExtra("MinTran", getIntent().getStringExtra("MinTran"));
                setResult(102, intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request code used by both the coupon picker and the voucher picker; onActivityResult handles
     * only this code.
     */
    public static final int REQUEST_CODE_BACK_AMT = 120;
    public static final int REQUEST_CODE_BACK_WITH = 130;

    /**
     * Computes the red-packet rebate for an amount string and passes it to showSetAmt. Empty input
     * shows the remarks hint and a 0.00 rebate. No rebate is written when couponType is null,
     * empty or 66, and "99" gives 0.00. Type "2" uses amount × rateOther + rateOtherAdditional,
     * and other types use amount × rate, each capped as traced below.
     */
    public void showAmt(String result) {
        LogUtil.i("showAmt:couponAmts: " + result);
        if (result == null || result.equals("") || result.length() <= 0) {
            mText_remarks.setVisibility(View.VISIBLE);
            showSetAmt("0.00");
        } else {
            mText_remarks.setVisibility(View.GONE);
            LogUtil.i("showAmt couponType: " + couponType);//红包类型
            LogUtil.i("showAmt couponAmt: " + couponAmt);//优惠上限
            if (couponType != null && !couponType.equals("66") && !couponType.equals("")) {
                if (couponType.equals("2")) {
                    // With result "100", rateOther "0.005" and rateOtherAdditional "1", the value
                    // is 100 × 0.005 + 1 = 1.5 before Utils.totalMoney turns it into the string s.
                    String s = Utils.totalMoney(Double.valueOf(result)
                            * Double.valueOf(rateOther)
                            + Double.valueOf(rateOtherAdditional));
                    LogUtil.i("s换算的结果是：" + s);

                    // If couponAmt is above 50, s is still capped at 50.00, so couponAmt "100"
                    // with s "60" gives "50.00". If couponAmt is 50 or less, it is the cap itself,
                    // so couponAmt "20" with s "30" gives "20".
                    if (couponAmt != null) {//加上红包金额上限判断
                        if (Double.valueOf(couponAmt) > 50) {
                            if (Double.valueOf(s) > 50)
                                s = "50.00";
                        } else {
                            if (Double.valueOf(couponAmt) < Double.valueOf(s))
                                s = couponAmt;
                        }
                    }

                    showSetAmt(s);
                } else if (couponType.equals("99")) {
                    showSetAmt("0.00");
                } else {
                    //支付金额* rate(支付费率)
                    String s = Utils.totalMoney(Double.valueOf(result)
                            * Double.valueOf(rate));
                    LogUtil.i("2换算的结果是：" + s);
                    LogUtil.i("2couponAmt" + couponAmt);
                    // Amount "200" with rate "0.01" gives 2, which is below a couponAmt of
                    // "100.00". Amount "20000" gives 200, so "100.00" is shown instead.
                    if (couponAmt != null && Double.valueOf(couponAmt) < Double.valueOf(s)) {
                        s = couponAmt;
                    }
                    showSetAmt(s);
                }
            }
        }
    }

    /**
     * Rewrites the coupon label as type name plus rebate only while the label already contains 红包,
     * so the 点击 prompts set for "99" or an empty type are left as they are. For unlisted
     * couponType values, the name prefix is empty.
     */
    private void showSetAmt(String s) {
        String s_type = "";
        if (couponType != null) {
            if (couponType.equals("0")) {
                s_type = "新人红包";
            } else if (couponType.equals("1")) {
                s_type = "推荐红包";
            } else if (couponType.equals("2")) {
                s_type = "会员红包";
            } else if (couponType.equals("3")) {
                s_type = "定额红包";
            } else if (couponType.equals("4")) {
                s_type = "积分红包";
            }

        }
        if (mText_hbbt.getText().toString().contains("红包")) {
            mText_hbbt.setText(s_type + "返现：¥" + s + "元");
        }
    }

    /**
     * Fetches the merchant's promotion code by merId. When respCode is "000" and tgCodeNo is
     * present, it stores the code and the share text under the "code" preferences, renders the
     * code as a QR bitmap through ShareActivity.createQRImage, and opens the Umeng share with the
     * title, text and code. Any other response only closes the progress dialog.
     */
    public void sendAgentRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.searchRebateMerInfo();
        JSONObject json = new JSONObject();
        json.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        json.put("appType", "android");
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> mapResult = parseJsonMap(result);
                LogUtil.i("数据请求", "onResponse: " + mapResult.toString());
                if (null != mapResult.get("respCode")
                        && mapResult.get("respCode").toString().equals("000") && mapResult.containsKey("tgCodeNo") && null != mapResult.get("tgCodeNo")) {

                    String Sharecontent = "";
                    if (mapResult.containsKey("Sharecontent") && null != mapResult.get("Sharecontent")) {
                        Sharecontent = mapResult.get("Sharecontent").toString();
                    }
                    String Sharetitle = "";
                    if (mapResult.containsKey("Sharetitle") && null != mapResult.get("Sharetitle")) {
                        Sharetitle = mapResult.get("Sharetitle").toString();
                    }

                    SharedPreferences sharedPreferences = getSharedPreferences("code", MODE_PRIVATE);
                    // Each edit is committed separately, so the two keys are written synchronously
                    // one after the other.
                    sharedPreferences.edit().putString("url", "" + mapResult.get("tgCodeNo").toString()).commit();
                    sharedPreferences.edit().putString("Sharecontent", "" + Sharecontent).commit();

                    Bitmap bmp = ShareActivity.createQRImage(mapResult.get("tgCodeNo").toString());
                    umengShareUtils = new UmengShareUtils(getActivity(), Sharecontent, mapResult.get("tgCodeNo").toString(), Sharetitle, bmp, 1);
                    umengShareUtils.share();

                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Handles results for REQUEST_CODE_BACK_AMT that carry data. The fields money, couponType,
     * withdrType, couponAmt and feeType are overwritten before the type check, so they change even
     * when type is not "1". Only type "1" restores the remarks, pads money to two decimals,
     * refills the box and posts CreateCollectionCode; the onResume that follows posts it again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BACK_AMT && data != null) {
            LogUtil.i(TAG, "onActivityResult: 得到返回的数据");
            String type = data.getStringExtra("type");
            money = data.getStringExtra("money");
            String remarks = data.getStringExtra("remarks");
            couponType = data.getStringExtra("couponType");
            withdrType = data.getStringExtra("withdrType");
            couponAmt = data.getStringExtra("couponAmt");
            feeType = data.getStringExtra("feeType");
            // Null and empty both become one value here, with feeType defaulting to "0" and
            // couponAmt to "100.00", so the equals calls that follow never receive null.
            type = (type == null || type.equals("")) ? "" : type;
            feeType = (feeType == null || feeType.equals("")) ? "0" : feeType;

            money = (money == null || money.equals("")) ? "" : money;
            remarks = (remarks == null || remarks.equals("")) ? "" : remarks;
            couponType = (couponType == null || couponType.equals("")) ? "" : couponType;
            couponAmt = (couponAmt == null || couponAmt.equals("")) ? "100.00" : couponAmt;
            withdrType = (withdrType == null || withdrType.equals("")) ? "" : withdrType;
            LogUtil.i("type = ", type);
            LogUtil.i("feeType = ", feeType);
            LogUtil.i("money = ", money);
            LogUtil.i("remarks = ", remarks);
            LogUtil.i("couponType = ", couponType);
            LogUtil.i("couponAmt = ", couponAmt);
            LogUtil.i("withdrType = ", withdrType);

            if (type.equals("1")) {
                if (remarks != null) {
                    LogUtil.i("remarks=", remarks);
                    mEditText_sk_setting_remarks.setText(remarks);
                }

                // Pads the amount to two decimals: "12." becomes "12.00", "12" becomes "12.00",
                // "12.5" becomes "12.50", and "12.34" stays as it is.
                if (money != null && !money.equals("") && money.length() > 0) {
                    String s1 = money.substring(money.length() - 1, money.length());
                    if (s1.equals(".")) {// 判断最后一位是不是“.”，如果是就给后边加“00”
                        money = money + "00";
                    } else {
                        String[] strs2 = money.split("\\.");// 补全为两位小数
                        LogUtil.i("strs2.length" + strs2.length);
                        if (strs2.length == 1) {
                            money = money + ".00";
                        } else {
                            LogUtil.i("strs2[0]" + strs2[0]);
                            LogUtil.i("strs2[1]" + strs2[1]);
                            LogUtil.i("strs2[1].length()" + strs2[1].length());
                            if (strs2[1].length() == 1) {
                                money = money + "0";
                            }
                        }
                    }
                } else {
                    money = "";
                }

                mEditText_sk_setting_amt.setText(money);
                showAmt(money);
                try {
                    CreateCollectionCode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type.equals("0")) {
                LogUtil.i("没有金额信息");
            }

        }
    }

    /**
     * Shows a two-button prompt. The first button opens the points-shop page, and the second
     * dismisses the prompt and calls sendAgentRequest to share the promotion code. The divider and
     * the second button are set visible so that both buttons appear.
     */
    public void showCouponDialog(String message, String btn_bind, String btn_nobind) {

        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_prompt_dialog, null);
        TextView textView_title = (TextView) view.findViewById(R.id.txt_title);
        textView_title.setText(message);

        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText(btn_bind);
        bt_bind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_jf_shop());
                startActivity(intent);
            }
        });

        final View mView = (View) view.findViewById(R.id.mView);

        final TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);

        bt_nobind.setVisibility(View.VISIBLE);
        bt_nobind.setText(btn_nobind);
        mView.setVisibility(View.VISIBLE);

        bt_nobind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    sendAgentRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
