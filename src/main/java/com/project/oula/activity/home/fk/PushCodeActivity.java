/*
 * Shows the outcome of a payment from a JSON string passed in the intent extra "content".
 * initLayout parses that string and copies each field, using a fixed default when a key is
 * missing. initView reads those fields, so it relies on initLayout having run first. A respCode of
 * "00" shows the success layout with merchant and amount; any other code shows the failure reason
 * from respMsg. Leaving through the button or the back key runs the application's exitFK step and
 * then finishes.
 */
package com.project.oula.activity.home.fk;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;

import java.util.Map;

public class PushCodeActivity extends BaseActivity {
    /**
     * 支付状态  支付类型
     */
    private TextView mText_push_type;
    /**
     * 收款商户
     */
    private TextView mText_push_merName;
    /**
     * 收款金额
     */
    private TextView mText_push_amt;
    /**
     * 查看流水
     */
    private ImageView mIma_push_button;
    /**
     * 支付状态
     */
    private ImageView mImag_sk_resp;
    /**
     * 成功显示相应内容
     */
    private LinearLayout mLin_atm;
    private LinearLayout mLin_amt_discount;
    private TextView mText_push_button;

    private TextView mText_amt_order;
    private TextView mText_amt_discount;

    /**
     * Each field starts as an empty string and is overwritten in initLayout, so none is null when
     * initView reads it.
     */
    private String content = "";
    private String respMsg = "";
    private String merName = "";
    private String respCode = "";
    private String txnAmt = "";
    private String qrNo = "";
    private String cdhdAmt = "";
    private String origTxnAmt = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_push_code);
        content = getIntent().getStringExtra("content");
        LogUtil.i("content:" + content);
        BaseApplication.getInstance().addFKActivity(this);

        // setUtf is applied to the raw string before parsing. Values are read with toString, so
        // numbers in the JSON arrive as their text form.
        Map map = HttpRequest.parseJsonMap(HttpRequest.setUtf(content));
        // A missing respCode defaults to "01", which is not "00", so a reply without it is shown
        // as a failure.
        respMsg = map.containsKey("respMsg") ? map.get("respMsg").toString() : "01";
        merName = map.containsKey("merName") ? map.get("merName").toString() : "支付商户";
        respCode = map.containsKey("respCode") ? map.get("respCode").toString() : "01";
        txnAmt = map.containsKey("txnAmt") ? map.get("txnAmt").toString() : "5678.00";
        qrNo = map.containsKey("qrNo") ? map.get("qrNo").toString() : "123611234565";
        // The two discount fields default to empty, which hides the discount row in initView.
        cdhdAmt = map.containsKey("cdhdAmt") ? map.get("cdhdAmt").toString() : "";
        origTxnAmt = map.containsKey("origTxnAmt") ? map.get("origTxnAmt").toString() : "";

        LogUtil.i("respMsg=" + respMsg);
        LogUtil.i("merName=" + merName);
        LogUtil.i("respCode=" + respCode);
        LogUtil.i("txnAmt=" + txnAmt);
        LogUtil.i("qrNo=" + qrNo);
        LogUtil.i("cdhdAmt=" + cdhdAmt);
        LogUtil.i("origTxnAmt=" + origTxnAmt);
    }

    @Override
    public void initView() {
        mText_push_type = (TextView) findViewById(R.id.mText_push_type);
        mText_push_merName = (TextView) findViewById(R.id.mText_push_merName);
        mText_push_amt = (TextView) findViewById(R.id.mText_push_amt);

        mIma_push_button = (ImageView) findViewById(R.id.mIma_push_button);
        mImag_sk_resp = (ImageView) findViewById(R.id.mImag_sk_resp);
        mLin_atm = (LinearLayout) findViewById(R.id.mLin_atm);
        mLin_amt_discount = (LinearLayout) findViewById(R.id.mLin_amt_discount);
        mText_push_button = (TextView) findViewById(R.id.mText_push_button);

        mText_amt_order = (TextView) findViewById(R.id.mText_amt_order);
        mText_amt_discount = (TextView) findViewById(R.id.mText_amt_discount);

        // The serial-number text is set in both branches below, but this view stays hidden.
        mText_push_button.setVisibility(View.GONE);
        if (respCode.equals("00")) {//支付成功
            mText_push_type.setText("支付成功");
            mImag_sk_resp.setImageResource(R.drawable.img_fk_resp_code);
            mText_push_merName.setText(merName);
            mText_push_amt.setText(txnAmt);
            mText_push_button.setText(qrNo);
            // Example: cdhdAmt "2.00" with origTxnAmt "12.00" shows the order amount 12.00 struck
            // through and a discount line of 2.00. An empty cdhdAmt hides the row.
            if (cdhdAmt != null && cdhdAmt.length() > 0) {
                // setFlags replaces every paint flag, which is why anti-aliasing is turned back on
                // in the next line.
                mText_amt_order.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                mText_amt_order.getPaint().setAntiAlias(true);//抗锯齿
                mText_amt_order.setText("订单金额：¥" + origTxnAmt + "元");
                mText_amt_discount.setText("优惠折扣：¥" + cdhdAmt + "元");
                mLin_amt_discount.setVisibility(View.VISIBLE);
            } else {
                mLin_amt_discount.setVisibility(View.GONE);
            }
            mLin_atm.setVisibility(View.VISIBLE);
        } else {
            mText_push_type.setText("支付失败");
            mImag_sk_resp.setImageResource(R.drawable.img_fk_resp_code2);
            // On failure the merchant line carries the reason on a second line, and the amount
            // block is hidden.
            mText_push_merName.setText("失败原因\n" + respMsg);
            mText_push_button.setText(qrNo);
            mLin_atm.setVisibility(View.GONE);
        }
        mIma_push_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//查看流水
                // This is the same exit as the back key: the application's exitFK step runs, then
                // this screen finishes.
                BaseApplication.getInstance().exitFK();
                finish();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseApplication.getInstance().exitFK();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
