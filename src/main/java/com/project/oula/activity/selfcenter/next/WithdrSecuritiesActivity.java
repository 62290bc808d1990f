/*
 * Lists the user's withdrawal coupons fetched from the server and lets the user pick one for a
 * payment-collection flow. Amounts, fee settings and rates arrive as intent extras and are kept in
 * fields. When a usable coupon is chosen, those values go out with the coupon's withdrType. If
 * SK_type is "amt", they return to the caller under result code 120; otherwise they are passed to
 * the next screen, which this one starts. The list reloads on every onResume, and a red dot marks
 * the usage-rules entry until the rules page has been opened once, tracked in the "self"
 * preferences file.
 */
package com.project.oula.activity.selfcenter.next;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.sk.SK_Setting_AmtActivity_new;
import com.project.oula.activity.home.sk.Sk_CodeActivity;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;
import com.project.oula.util.url.getUserState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrSecuritiesActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private ImageButton leftButton;
    private LayoutInflater layoutInflater;
    private ListView mListView_withdr;
    private LinearLayout mLin_withdr_mingxi;
    private RelativeLayout mLin_withdr_sygz;
    private ImageView mIma_withdr_sygz_red;
    private withdrAdaped withdrAdaped_2;
    /**
     * Row data for the adapter. getQueryWithdr replaces this reference with the server's list, and
     * the adapter reads the field on every call, so rows always come from the latest response.
     */
    private List<Map<String, Object>> mList_withdr = new ArrayList<>();
    /**
     * Preferences file "self"; only the "withdrShow" key is used here, to remember whether the
     * usage-rules page has been opened.
     */
    private SharedPreferences sp;

    /**
     * These initial values are overwritten in initLayout. A key missing from the extras leaves
     * null in its field, not these defaults, which is why SK_type and money are null-checked
     * before use.
     */
    private String withdrType = "";
    private String withdrState = "";
    private String couponType = "";
    private String money = "";
    private String remarks = "";
    /**
     * When "amt", the screen works as a picker that hands its choice back through setResult(120,
     * ...). Any other value, including null, makes it launch the next collection screen itself.
     */
    private String SK_type = "";
    private String feeType = "";
    private String rateOtherAdditional="";
    private String sameMin = "";
    private String sameMax = "";
    private String rate = "";
    private String rateOther = "";
    private String MinTran = "0";
    private String couponAmt = "";

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addCodeActivity(this);
        setContentView(R.layout.activity_withdr);

        layoutInflater = LayoutInflater.from(getActivity());

        sp = getSharedPreferences("self", Context.MODE_PRIVATE);


        // getExtras() returns null when the caller sent no extras, so the first getString throws
        // and the catch below fills every field. When extras exist but a key is absent, getString
        // returns null and no exception occurs.
        try {
            money = getIntent().getExtras().getString("money");
            remarks = getIntent().getExtras().getString("remarks");
            SK_type = getIntent().getExtras().getString("SK_type");
            couponType = getIntent().getExtras().getString("couponType");
            feeType = getIntent().getExtras().getString("feeType");
            rateOtherAdditional = getIntent().getExtras().getString("rateOtherAdditional");
            sameMin = getIntent().getExtras().getString("sameMin");
            sameMax = getIntent().getExtras().getString("sameMax");
            rate = getIntent().getExtras().getString("rate");
            rateOther = getIntent().getExtras().getString("rateOther");
            MinTran = getIntent().getExtras().getString("MinTran");
            couponAmt = getIntent().getExtras().getString("couponAmt");
            withdrType =  getIntent().getExtras().getString("withdrType");
        } catch (NullPointerException e) {
            money = "";
            remarks = "";
            SK_type = "";
            couponType = "";
            withdrType = "";
            rateOtherAdditional = "";
            sameMin = "";
            sameMax = "";
            rate = "";
            rateOther = "";
            MinTran = "";
            // These fallbacks differ from the field initialisers: couponAmt becomes "100", feeType
            // "0" and MinTran an empty string instead of "0".
            couponAmt = "100";
            feeType = "0";
        }

        LogUtil.i(TAG, "initLayout:  " + " money:" + money + "   remarks:" + remarks + "   SK_type:" + SK_type + "   couponType:" + couponType + "   withdrType:" + withdrType +
                "   rateOtherAdditional:" + rateOtherAdditional + "   sameMin:" + sameMin + "   sameMax:" + sameMax + "   rate:" + rate + "   rateOther:" + rateOther + "   MinTran:" + MinTran + "   couponAmt:" + couponAmt +
                "   feeType:" + feeType);

    }

    @Override
    public void initView() {

        tv_title = findViewById(R.id.tv_title);
        leftButton = findViewById(R.id.leftButton);
        mListView_withdr = findViewById(R.id.mListView_withdr);
        mLin_withdr_mingxi = findViewById(R.id.mLin_withdr_mingxi);
        mLin_withdr_sygz = findViewById(R.id.mLin_withdr_sygz);
        mIma_withdr_sygz_red = findViewById(R.id.mIma_withdr_sygz_red);


        tv_title.setText("我的提现券");
        leftButton.setOnClickListener(this);
        mLin_withdr_mingxi.setOnClickListener(this);
        mLin_withdr_sygz.setOnClickListener(this);

        // The adapter is attached before any data arrives; getCount reports 0 until a successful
        // response fills mList_withdr.
        withdrAdaped_2 = new withdrAdaped();
        mListView_withdr.setAdapter(withdrAdaped_2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //提现券
        try {
            // Runs on every resume, so returning from the detail or rules page reloads the coupon
            // list.
            getQueryWithdr();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // An empty or missing "withdrShow" value means the rules page has never been opened, so
        // the red dot is shown.
        if (sp.getString("withdrShow", "").equals("")) {//未阅读
            mIma_withdr_sygz_red.setVisibility(View.VISIBLE);
        } else {//已阅读
            mIma_withdr_sygz_red.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                // The toolbar back button returns only money, remarks and type "1", fewer extras
                // than the hardware back path in onKeyDown.
                if (SK_type != null && (SK_type.equals("amt"))) {
                    Intent i = new Intent();
                    i.putExtra("money", money);
                    i.putExtra("remarks", remarks);
                    i.putExtra("type", "1");
                    setResult(120, i);
                }
                finish();
                break;
            case R.id.mLin_withdr_mingxi:
                //交易提现券使用明细
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_withdr_info());
                startActivity(intent);
                break;
            case R.id.mLin_withdr_sygz:
                Intent intent_withdr = new Intent(getActivity(), XYKtActivity.class);
                intent_withdr.putExtra("content", new UrlConstants_html(getActivity()).getUrl_withdr_info_law());
                startActivity(intent_withdr);
                // commit() writes synchronously, so the onResume that follows the rules page reads
                // "1" and keeps the dot hidden; the dot is also hidden right away.
                sp.edit().putString("withdrShow", "1").commit();
                mIma_withdr_sygz_red.setVisibility(View.GONE);
                break;
        }
    }

    public void getQueryWithdr() throws JSONException {
        LogUtil.d(TAG, "getQueryWithdr: ");
        // Shown before the request and dismissed in both onResponse and onErrorResponse.
        progressDialog.show();
        //提现券查询
        //请求地址
        String requestUrl = UrlConstants.getQueryWithdrSecuritiesInfo();
        JSONObject jsonObject = new JSONObject();

        // Tells the server which coupon context to query: "0" for the amount-picker mode, "1"
        // otherwise.
        if (SK_type != null && (SK_type.equals("amt"))) {
            jsonObject.put("type", "0");
        } else {
            jsonObject.put("type", "1");
        }
        //请求结果处理返回
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String jsonString) {
                progressDialog.dismiss();
                Map<String, Object> jsonReturnMap = parseJsonMap(jsonString);
                LogUtil.i(TAG, "onResponse: " + jsonReturnMap.toString());
                // Only respCode "000" updates the list. Any other code dismisses the dialog and
                // leaves the old rows and visibility unchanged, with no message.
                if (jsonReturnMap.get("respCode") != null && jsonReturnMap.get("respCode").toString().equals("000")) {
                    mList_withdr.clear();
                    mList_withdr = (List<Map<String, Object>>) jsonReturnMap.get("withdrInfo");
                    LogUtil.i("mList_admin : " + mList_withdr.toString());

                    if (mList_withdr.size() > 0) {
                        mListView_withdr.setVisibility(View.VISIBLE);
                        mListView_withdr.setFocusable(false);
                        // Setting the same adapter again makes the ListView rebuild its rows from
                        // the new mList_withdr.
                        mListView_withdr.setAdapter(withdrAdaped_2);
                        Utils.getListHeight(mListView_withdr);
                    } else {
                        mListView_withdr.setVisibility(View.GONE);
                        showToast("未查询到信息");
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(requestUrl, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    private BigDecimal getBigDecimal3(String mString) {
        BigDecimal mBigDecimal = null;
        try {
            mBigDecimal = new BigDecimal(mString);
        } catch (Exception e) {
            mBigDecimal = new BigDecimal(0);
        }
        return mBigDecimal.multiply(new BigDecimal(1));
    }


    /**
     * Reads the outer mList_withdr at each call instead of holding its own copy, so replacing that
     * field is enough to change what is shown.
     */
    private class withdrAdaped extends BaseAdapter {
        @Override
        public int getCount() {
            return mList_withdr.size();
        }

        @Override
        public Object getItem(int i) {
            return mList_withdr.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row layout is inflated only when there is no recycled view; recycled views
            // carry their ViewHolder in the tag, which avoids repeated findViewById lookups.
            if (view == null) {
                viewHolder = new ViewHolder();
                //获取inflater
                view = layoutInflater.inflate(R.layout.withdr_item, viewGroup, false);

                viewHolder.mText_withdr_info = (TextView) view.findViewById(R.id.mText_coupon_info);
                viewHolder.mText_withdr_name = (TextView) view.findViewById(R.id.mText_coupon_name);
                // Keeps the layout's original name colours so ShowText can restore them after a
                // type-22 row has recoloured this recycled view.
                viewHolder.mNameColors = viewHolder.mText_withdr_name.getTextColors();
                viewHolder.mText_coupon_number = (TextView) view.findViewById(R.id.mText_coupon_number);
                viewHolder.mText_content = (TextView) view.findViewById(R.id.mText_content);
                viewHolder.mIma_use = (ImageView) view.findViewById(R.id.mIma_use);
                viewHolder.mImage_fgz = (ImageView) view.findViewById(R.id.mImage_fgz);
                viewHolder.mLin_Use = (LinearLayout) view.findViewById(R.id.mLin_Use);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            ShowText(position, viewHolder);

            return view;
        }

        /**
         * Fills one row from its map. withdrType selects the amount, text and look, and
         * withdrNumber gives the remaining count, defaulting to "0" when the key is absent.
         */
        private void ShowText(final int postion, ViewHolder mViewHolder) {
            //withdrType  1,2,3,22
            //		   withdrState  1正常 0暂停
            String withdrType = mList_withdr.get(postion).containsKey("withdrType")?mList_withdr.get(postion).get("withdrType").toString():"";
            LogUtil.i(TAG, "onClick:  withdrType" + withdrType);
            String withdrNumber = mList_withdr.get(postion).containsKey("withdrNumber")?mList_withdr.get(postion).get("withdrNumber").toString():"0";
            LogUtil.i(TAG, "onClick:  withdrNumber" + withdrNumber);
            // Resets the icon, name colour and use area to their defaults first, because a
            // recycled view may still show the type-22 styling from another row.
            mViewHolder.mImage_fgz.setImageResource(R.drawable.img_cuopon_f0);
            mViewHolder.mText_withdr_name.setTextColor(mViewHolder.mNameColors);
            mViewHolder.mLin_Use.setVisibility(View.VISIBLE);


            // Types "1", "2" and "3" are transaction coupons worth 1, 2 and 3 yuan. For example,
            // withdrType "2" with withdrNumber "5" shows "-2.00元" and "5张".
            if (mList_withdr.get(postion).get("withdrType").toString().equals("1")) {
                mViewHolder.mText_withdr_info.setText("-1.00元");
                mViewHolder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
                mViewHolder.mText_coupon_number.setText(withdrNumber + "张");
                mViewHolder.mText_content.setText("每笔交易成功返现1元");
                mViewHolder.mText_withdr_name.setText("交易提现券");
            } else if (mList_withdr.get(postion).get("withdrType").toString().equals("2")) {
                mViewHolder.mText_withdr_info.setText("-2.00元");
                mViewHolder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
                mViewHolder.mText_coupon_number.setText(withdrNumber + "张");
                mViewHolder.mText_content.setText("每笔交易成功返现2元");
                mViewHolder.mText_withdr_name.setText("交易提现券");
            } else if (mList_withdr.get(postion).get("withdrType").toString().equals("3")) {
                mViewHolder.mText_withdr_info.setText("-3.00元");
                mViewHolder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
                mViewHolder.mText_coupon_number.setText(withdrNumber + "张");
                mViewHolder.mText_content.setText("每笔交易成功返现3元");
                mViewHolder.mText_withdr_name.setText("交易提现券");
            } else if (mList_withdr.get(postion).get("withdrType").toString().equals("22")) {
                mViewHolder.mText_withdr_info.setText("-2.00元");
                mViewHolder.mText_coupon_number.setText(withdrNumber + "张");
                mViewHolder.mText_withdr_name.setText("余额提现券");
                mViewHolder.mText_content.setText("余额提现时免提现费2元");
                mViewHolder.mText_withdr_name.setTextColor(getResources().getColor(R.color.themeText));
                mViewHolder.mImage_fgz.setImageResource(R.drawable.img_cuopon_f1);
                mViewHolder.mLin_Use.setVisibility(View.INVISIBLE);
            }

            // A new listener is bound each time the row is shown. It keeps the position and
            // rereads the row's values when clicked, so it acts on the current list contents.
            mViewHolder.mLin_Use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "mLin_Use: position=" + postion);
                    String withdrNumber = mList_withdr.get(postion).containsKey("withdrNumber")?mList_withdr.get(postion).get("withdrNumber").toString():"0";
                    String withdrType = mList_withdr.get(postion).containsKey("withdrType")?mList_withdr.get(postion).get("withdrType").toString():"";
                    String withdrState = mList_withdr.get(postion).containsKey("withdrState")?mList_withdr.get(postion).get("withdrState").toString():"";

                    // Type 22 is ignored here as well, even though its use area is already hidden.
                    if (withdrType.equals("22")) {
                        return;
                    }
                    // If any of the three user-state checks from getUserState fails, the click
                    // stops here without changing screens.
                    if (!getUserState.getInstance(getActivity()).UserAuthState()||!getUserState.getInstance(getActivity()).UserBankState() || !getUserState.getInstance(getActivity()).UserLiveTestState()) {
                        return;
                    }

                    // A count of zero or less, including the "0" default when the key is missing,
                    // shows a toast. For example, "3" with withdrState "1" goes on to the
                    // selection branches.
                    if (Integer.valueOf(withdrNumber).intValue() <= 0) {
                        showToast("该类型无剩余券，请重新选择");
                    } else if (withdrState.equals("0")) {
                        showToast("该类型提现券不可用，请重新选择");
                    } else {
                        //withdrType 1 2 3   22 余额提现券不可用
                        if (SK_type != null && (SK_type.equals("amt"))) {
                            Intent i = new Intent();
                            i.putExtra("type", "2");
                            i.putExtra("sameMax", sameMax);
                            i.putExtra("sameMin", sameMin);
                            i.putExtra("couponType", couponType);
                            i.putExtra("couponAmt", couponAmt);
                            i.putExtra("feeType", feeType);
                            i.putExtra("withdrType", withdrType);
                            i.putExtra("rate", rate);//快捷费率
                            i.putExtra("rateOther", rateOther);//非快捷费率
                            i.putExtra("rateOtherAdditional", rateOtherAdditional);//非快捷附加费用
                            i.putExtra("MinTran",MinTran);//提现最低收提现费
                            i.putExtra("money",money);
                            setResult(120, i);
                            finish();
                        } else {
                            Intent intent=null;
                            // A non-empty money value skips amount entry and goes straight to
                            // Sk_CodeActivity; otherwise the user is sent to
                            // SK_Setting_AmtActivity_new to enter an amount.
                            if(money!=null&&!money.equals("")){
                                intent = new Intent(getActivity(), Sk_CodeActivity.class);
                                intent.putExtra("money",money);
                            }else{
                                intent = new Intent(getActivity(), SK_Setting_AmtActivity_new.class);
                            }
                            // The same extras as in the picker result, so either next screen
                            // receives the chosen coupon together with the fee and rate settings.
                            intent.putExtra("type", "2");
                            intent.putExtra("sameMax", sameMax);
                            intent.putExtra("sameMin", sameMin);
                            intent.putExtra("couponType", couponType);
                            intent.putExtra("couponAmt", couponAmt);
                            intent.putExtra("feeType", feeType);
                            intent.putExtra("withdrType", withdrType);
                            intent.putExtra("rate", rate);//快捷费率
                            intent.putExtra("rateOther", rateOther);//非快捷费率
                            intent.putExtra("rateOtherAdditional", rateOtherAdditional);//非快捷附加费用
                            intent.putExtra("MinTran",MinTran);//提现最低收提现费
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            });
        }

        /**
         * Per-row cache of child views plus the original name colours, stored in the row view's
         * tag.
         */
        private class ViewHolder {
            private TextView mText_withdr_name, mText_coupon_number, mText_content, mText_withdr_info;
            private ImageView mIma_use, mImage_fgz;
            private LinearLayout mLin_Use;
            private ColorStateList mNameColors;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In picker mode, hardware back returns every carried value unchanged with type "1", so
        // the caller keeps its earlier coupon settings.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (SK_type != null && (SK_type.equals("amt"))) {
                Intent i = new Intent();
                i.putExtra("money", money);
                i.putExtra("remarks", remarks);
                i.putExtra("withdrType", withdrType);
                i.putExtra("couponType", couponType);
                i.putExtra("rateOtherAdditional", rateOtherAdditional);
                i.putExtra("feeType", feeType);
                i.putExtra("sameMin", sameMin);
                i.putExtra("sameMax", sameMax);
                i.putExtra("rate", rate);//快捷费率
                i.putExtra("MinTran", MinTran);
                i.putExtra("rateOther", rateOther);//非快捷费率
                i.putExtra("couponAmt",couponAmt);
                i.putExtra("type", "1");
                setResult(120, i);
            }


            // The activity finishes whenever back is pressed; the key event is still passed to
            // super.onKeyDown afterwards.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
