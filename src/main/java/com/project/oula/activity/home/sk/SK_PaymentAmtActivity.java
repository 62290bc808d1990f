/*
 * Collects a payment amount and an optional remark for a scanned collection code, then hands the
 * payer on to the next payment step. The code's details arrive as Intent extras, and the amount is
 * typed on an in-app keypad rather than the system keyboard. On confirm the amount is checked
 * against a minimum and maximum chosen by MinTran, then posted. The server reply sends the user to
 * a user-info screen, to a wallet SDK payment (after a preorder request), or to a bank
 * payment-method screen. Back, from the button or the key, posts a cancellation of the code and
 * closes the payment activity stack. The content string ties all three requests together, and the
 * sxy flag blocks further confirms once a wallet payment has been started.
 */
package com.project.oula.activity.home.sk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.evtevia.view.RoundImageView;
import com.evtevia.view.util.LimitInputTextWatcher;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.evtevia.view.view.VirtualKeyboardView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.ImageLoadOptions;
import com.project.oula.util.UrlConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SK_PaymentAmtActivity  extends BaseActivity{
    private ImageButton leftButton;
    private Button  bt_Determine;
    private TextView mText_remarks, mText_Name, tv_title;

    /**
     * Keypad shown in place of the soft keyboard. Its grid positions line up with valueList
     * entries: position 9 is the decimal point, 11 is backspace and the lower positions are
     * digits.
     */
    private VirtualKeyboardView virtualKeyboardView;
    
    private CleanableEditText mEditText_sk_payment_amt;
    private CleanableEditText mEditText_sk_payment_remarks;
    private GridView gridView;
    private Animation enterAnim,exitAnim;
    private View mView;

    /**
     * Label for each keypad position under the key "name", indexed by grid position in
     * onItemClickListener.
     */
    private ArrayList<Map<String, String>> valueList;

    private String realName="";
    private String content="";
    private String iconPath="";
    /**
     * Minimum amount used when MinTran is not "1"; parsed with Float.valueOf on confirm.
     */
    private String sameMin="";
    /**
     * Compared with "1" to choose the button style, the limits (MinTranAmtmin and 1000, or sameMin
     * and 100000) and the value forwarded to the server and to the next screens.
     */
    private String MinTran="";
    private String feeType="";

    /**
     * Minimum amount used when MinTran is "1".
     */
    private String MinTranAmtmin="";
    private RoundImageView iv_head;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_payment_amt);
        BaseApplication.getInstance().addYlActivity(this);
        // Each of these fields is overwritten by getStringExtra, so its "" default only lasts
        // until here, and an absent extra leaves it null.
        realName=getIntent().getStringExtra("realName");
        content=getIntent().getStringExtra("content");
        iconPath=getIntent().getStringExtra("iconPath");
        sameMin=getIntent().getStringExtra("sameMin");
        MinTran=getIntent().getStringExtra("MinTran");
        feeType=getIntent().getStringExtra("feeType");
        MinTranAmtmin=getIntent().getStringExtra("MinTranAmtmin");
        LogUtil.i(TAG, "initLayout:   realName:"+realName+"   content:"+content+"   sameMin:"+sameMin+"   iconPath:"+iconPath+"   MinTranAmtmin:"+MinTranAmtmin
                +"   MinTran:"+MinTran +"   feeType:"+feeType );

    }

    @Override
    public void initView() {
        initAnim();
        iv_head = (RoundImageView) findViewById(R.id.iv_head);
        bt_Determine= (Button) findViewById(R.id.bt_Determine);
        mText_remarks= (TextView) findViewById(R.id.mText_remarks);
        mView=(View)findViewById(R.id.mView);
        tv_title= (TextView) findViewById(R.id.tv_title);
        mText_Name= (TextView) findViewById(R.id.mText_Name);
        tv_title.setText("付款");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        mEditText_sk_payment_amt= (CleanableEditText) findViewById(R.id.mEditText_sk_payment_amt);
        mEditText_sk_payment_remarks= (CleanableEditText) findViewById(R.id.mEditText_sk_payment_remarks);
        mEditText_sk_payment_remarks.addTextChangedListener(new LimitInputTextWatcher(mEditText_sk_payment_remarks));
        mText_Name.setText(realName);
        // Only paths longer than one character are loaded from the server's getImage endpoint;
        // null, empty or one-character values show the launcher icon.
        if(iconPath!=null&&iconPath.length()>1){
            ImageLoader.getInstance().displayImage(UrlConstants.SERVER_IP +"/getImage/"+iconPath, iv_head, ImageLoadOptions.getOptions());
        }else{
            iv_head.setImageResource(R.drawable.ic_launcher);
        }
        // MinTran "1" gets the grey button background and the 1000 cap below; any other value gets
        // the blue selector and the 100000 cap.
        if(MinTran.equals("1")){
            bt_Determine.setBackgroundResource(R.drawable.drawable_sx_bj_hui2);
        }else{
            bt_Determine.setBackgroundResource(R.drawable.button_selector_blue);
        }

        bt_Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sxy becomes true once startSXY has started a wallet payment, and from then on
                // every tap only shows the in-progress toast.
                if(sxy){//正在支付
                    showToast("支付中");
                }else if (MinTran.equals("1")) {
                    String amtString=mEditText_sk_payment_amt.getText().toString().trim();
                    String mm1=mEditText_sk_payment_amt.getText().toString().trim();
                    if(amtString.equals("")){
                        showToast("请输入金额！");
                    } else{
                        // Example with MinTranAmtmin "10": "5" gives the minimum toast, "1500" the
                        // 1000 cap toast, and "200" sends the amount.
                        if(Float.valueOf(mm1)<Float.valueOf(MinTranAmtmin)){
                            showToast("最小金额为"+MinTranAmtmin+"元");
                        }else if(Float.valueOf(mm1)>1000){
                            showToast("超过最大限额1000元");
                        } else{
                            try {
                                sendAddMoneyCollection();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    String amtString=mEditText_sk_payment_amt.getText().toString().trim();
                    String mm1=mEditText_sk_payment_amt.getText().toString().trim();
                    if(amtString.equals("")){
                        showToast("请输入金额！");
                    } else{
                        // Same checks as the branch above, with sameMin as the floor and 100000 as
                        // the cap, so "150000" gives the cap toast.
                        if(Float.valueOf(mm1)<Float.valueOf(sameMin)){
                            showToast("最小金额为"+sameMin+"元");
                        }else if(Float.valueOf(mm1)>100000){
                            showToast("超过最大限额100000元");
                        }else{
                            try {
                                sendAddMoneyCollection();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // Back cancels the scanned code on the server instead of finishing at once; the screen
        // closes when the cancel request answers.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重新返回二维码
                try {
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        mText_remarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the remark label for the remark field and hides the keypad so the remark
                // can be typed with the system keyboard.
                mText_remarks.setVisibility(View.GONE);
                virtualKeyboardView.setFocusable(false);
                virtualKeyboardView.setVisibility(View.GONE);

                mEditText_sk_payment_remarks.setVisibility(View.VISIBLE);
                mView.setVisibility(View.VISIBLE);
            }
        });

        // On API level 10 and below, TYPE_NULL keeps the soft keyboard off the amount field. On
        // newer levels the window keyboard is hidden and setShowSoftInputOnFocus(false) is called
        // through reflection. If the call fails, the exception is only printed and the system
        // keyboard may still open on focus.
        if (Build.VERSION.SDK_INT <= 10) {
            mEditText_sk_payment_amt.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mEditText_sk_payment_amt, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Assigned only here, after the remark label's listener is set up; that listener reads the
        // field only when it is clicked, and by then the field is set.
        virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
        virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit animation starts before the view is hidden, so it plays as the keypad
                // leaves.
                virtualKeyboardView.startAnimation(exitAnim);
                virtualKeyboardView.setVisibility(View.GONE);
            }
        });
        mEditText_sk_payment_amt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the keypad focusable again, since the remark label and remark focus
                // handlers turn that off.
                virtualKeyboardView.setFocusable(true);
                virtualKeyboardView.setFocusableInTouchMode(true);
                virtualKeyboardView.startAnimation(enterAnim);
                virtualKeyboardView.setVisibility(View.VISIBLE);

            }
        });
        gridView = virtualKeyboardView.getGridView();
        gridView.setOnItemClickListener(onItemClickListener);

        // When the remark field gains focus the keypad is hidden, so only one input method is
        // shown at a time.
        mEditText_sk_payment_remarks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    virtualKeyboardView.setFocusable(false);
                    virtualKeyboardView.setFocusableInTouchMode(false);
                    virtualKeyboardView.startAnimation(exitAnim);
                    virtualKeyboardView.setVisibility(View.GONE);
                }
            }
        });

        mEditText_sk_payment_amt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Runs on focus loss as well as gain, because hasFocus is not checked. Each run
            // applies the keyboard suppression again, shows the keypad and calls
            // hideInputKeyboard.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (Build.VERSION.SDK_INT <= 10) {
                    mEditText_sk_payment_amt.setInputType(InputType.TYPE_NULL);
                } else {
                    getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    try {
                        Class<EditText> cls = EditText.class;
                        Method setShowSoftInputOnFocus;
                        setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                        setShowSoftInputOnFocus.setAccessible(true);
                        setShowSoftInputOnFocus.invoke(mEditText_sk_payment_amt, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                virtualKeyboardView.setFocusable(true);
                virtualKeyboardView.setFocusableInTouchMode(true);
                virtualKeyboardView.startAnimation(enterAnim);
                virtualKeyboardView.setVisibility(View.VISIBLE);
                hideInputKeyboard(mEditText_sk_payment_amt);
            }
        });
        // Read after the grid listener is set up, but before any click can reach
        // onItemClickListener, which indexes it.
        valueList = virtualKeyboardView.getValueList();

    }
    /**
     * Called first in initView so that both animations exist before any listener plays them.
     */
    private void initAnim() {
        //弹出动画
        enterAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        //消失动画
        exitAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);


    }
    /**
     * Rebuilds the amount string on each key press. Digits are appended with a no-leading-zero
     * rule and at most two decimals, position 9 adds one decimal point, and position 11 deletes
     * the last character. Positions above 11 do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String amount = "";
            if ((position < 11 && position != 9)) { // 点击数字按钮

                // 获取字符串
                amount = mEditText_sk_payment_amt.getText().toString().trim();
                // 输入框为空时不能以0开头
                String name=	valueList.get(position).get("name");
                LogUtil.i("name"+name);
                LogUtil.i("amount"+amount);
                String str2;
                // An empty amount plus "0" stays empty, so the amount cannot start with zero:
                // pressing 0 first leaves "", while "1" then "0" gives "10".
                if(amount.length()==0&&name.equals("0")){
                    str2 = amount;
                }else {
                    str2 = amount + name;
                }
                // str2 is the amount as it would be after this press. A digit is accepted only
                // while the part after the point stays at most two digits long. Example: "12.3"
                // plus "4" becomes "12.34", but "12.34" plus "5" would leave "345" after the
                // point, so the amount stays "12.34".
                if(str2.contains(".")){
                    String[] strs2 = str2.split("\\.");
                    LogUtil.i("strs2.length"+strs2.length);
                    LogUtil.i("strs2[0]"+strs2[0]);
                    LogUtil.i("strs2[1]"+strs2[1]);
                    LogUtil.i("strs2[1].length()"+strs2[1].length());
                    // 最多保留两位小数
                    if(strs2[1].length()<=2){
                        amount=amount+name;
                    }

                }else {
                    // Repeats the leading-zero rule for amounts without a point, so only a
                    // non-empty amount or a non-zero digit is appended.
                    if(amount.length()==0&&name.equals("0")){

                    }else {
                        amount=amount+name;
                    }

                }

                // Writes the new text back and moves the cursor to the end, so later presses and
                // the field's display stay in step.
                mEditText_sk_payment_amt.setText(amount);
                Editable ea = mEditText_sk_payment_amt.getText();
                mEditText_sk_payment_amt.setSelection(ea.length());
            } else {
                if (position == 9) { // 点击.
                    amount = mEditText_sk_payment_amt.getText()
                            .toString().trim();
                    // The point is added only to a non-empty amount without one already: "" stays
                    // "", "12" becomes "12.", and "12.5" is left unchanged.
                    if (amount.length() > 0) {
                        if(!amount.contains(".")){
                            amount = amount + valueList.get(position).get("name");
                            mEditText_sk_payment_amt.setText(amount);
                            Editable ea = mEditText_sk_payment_amt.getText();
                            mEditText_sk_payment_amt.setSelection(ea.length());
                        }

                    }
                }
                if (position == 11) { // 点击退格键
                    amount = mEditText_sk_payment_amt.getText()
                            .toString().trim();
                    if (amount.length() > 0) {
                        // Removes one character from the end, for example "12." becomes "12"; an
                        // empty amount is left as it is.
                        amount = amount.substring(0, amount.length() - 1);
                        mEditText_sk_payment_amt.setText(amount);
                        Editable ea = mEditText_sk_payment_amt.getText();
                        mEditText_sk_payment_amt.setSelection(ea.length());
                    }
                }
            }

        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the default finish does not run; the cancel
        // response closes the screen instead.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                sendCancelCollection();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //返回当前付款  重新再扫码
    public void sendCancelCollection() throws JSONException {
        progressDialog.show();
        String uriLogin = UrlConstants.getCancelCollection();
        JSONObject dataJson = new JSONObject();
        dataJson.put("codeInformation", content);
        HttpRequest loginRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> dataMap = parseJsonMap(response);
                LogUtil.i(""+dataMap.toString());

                if(dataMap.get("respCode")!=null){
                    finish();
                    BaseApplication.getInstance().exitYlPay();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                BaseApplication.getInstance().exitYlPay();

            }
        };
        loginRequest.postToken(uriLogin, dataJson, PreferencesUtils.getString(
                getActivity(),PreferencesUtils.TOKEN));

    }
    //提交本次付款金额
    public void sendAddMoneyCollection() throws JSONException {
        // Sends the code content, the remark, the amount and MinTran. The confirm handler only
        // calls this with a non-empty amount, so the last-character substring below has at least
        // one character to read.
        progressDialog.show();
        String uriLogin = UrlConstants.getAddMoneyCollection();
        JSONObject dataJson = new JSONObject();
        dataJson.put("codeInformation", content);
        String mm =mEditText_sk_payment_amt.getText().toString().trim();
       String mmLast=mm.substring(mm.length()-1,mm.length());
        // An amount ending in a point is padded so the server gets two decimals, for example "12."
        // is sent as "12.00".
        if(	mmLast.equals(".")){
            mm=mm+"00";
        }

        dataJson.put("reason", mEditText_sk_payment_remarks.getText().toString().trim());
        dataJson.put("money", mm);
        dataJson.put("MinTran", MinTran);

        HttpRequest loginRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> dataMap = parseJsonMap(response);
                if(dataMap.get("respCode")!=null){

                    // Only respCode "000" moves on. After that, type "1" is checked first, then
                    // shouxinyi "1", and everything else goes to the bank payment-method screen.
                    if(dataMap.get("respCode").toString().equals("000")){
                        if(dataMap.containsKey("type")&&dataMap.get("type").toString().equals("1")){
                            Intent intent = new Intent(getActivity(),UserInfoActivity.class);
                            intent.putExtra("content", content);
                            // This branch forwards the reason and money echoed in the response,
                            // not the local fields, and each becomes "" when its key is absent.
                            intent.putExtra("commodityInfo", dataMap.containsKey("reason")?dataMap.get("reason").toString():"");
                            intent.putExtra("transAmt", dataMap.containsKey("money")?dataMap.get("money").toString():"");
                            intent.putExtra("MinTran", MinTran);
                            intent.putExtra("feeType", feeType);
                            // shouxinyi defaults to "0" when the response leaves it out.
                            intent.putExtra("shouxinyi", dataMap.containsKey("shouxinyi")?dataMap.get("shouxinyi").toString():"0");
                            startActivity(intent);
                            finish();
                        }else if(dataMap.containsKey("shouxinyi")&&dataMap.get("shouxinyi").equals("1")){
                            try {
                                // Asks for a preorder first; that response decides between the fee
                                // dialog, a direct wallet payment, or the bank screen.
                                sendSXYOrder();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else {
                            //跳到支付方式
                            Intent intent = new Intent(getActivity(),YlOnlineCodeActivityBank.class);
                            intent.putExtra("content", content);
                            intent.putExtra("MinTran", MinTran);
                            intent.putExtra("feeType", feeType);
                            intent.putExtra("commodityInfo", mEditText_sk_payment_remarks.getText().toString().trim());
                            String mm =mEditText_sk_payment_amt.getText().toString().trim();
                            String mmLast=mm.substring(mm.length()-1,mm.length());
                            // Pads a trailing point here too, so the bank screen gets the same
                            // amount that was sent to the server.
                            if(	mmLast.equals(".")){
                                mm=mm+"00";
                            }
                            intent.putExtra("transAmt",mm);
                            startActivity(intent);

                        }

                    }else if(dataMap.get("respCode").toString().equals("0020")||dataMap.get("respCode").toString().equals("0021")||
                            dataMap.get("respCode").toString().equals("0022")||dataMap.get("respCode").toString().equals("0019")){
                        // These four codes show the server's respDesc in a one-button dialog; any
                        // other non-"000" code only dismisses the progress dialog.
                        showPermissionsDialog(getActivity(), dataMap.get("respDesc").toString(),"关闭");
                    }


                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // A network error on submission leaves the payment flow the same way a cancel
                // does.
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        };
        loginRequest.postToken(uriLogin, dataJson, PreferencesUtils.getString(
                getActivity(),PreferencesUtils.TOKEN));

    }

    /**
     * Builds a one-button message dialog from custom_dailog_04. The cancel button is hidden,
     * though it still has a dismiss listener, and the OK button shows the given label.
     */
    public void showPermissionsDialog(final Activity activity, String message, String name) {
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        // Touches outside do not close it, so the user must press the button or use back.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dailog_04, null);
        TextView tvDescription = (TextView) view.findViewById(R.id.message);

        tvDescription.setText(message);
        Button ok = (Button) view.findViewById(R.id.determine);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        ok.setText(name);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    dialog.dismiss();
                }
                // Returning false after dismissing lets the dialog's default back handling run as
                // well.
                return false;
            }
        });

        dialog.setContentView(view);
        dialog.show();// 显示
    }

    /**
     * Wallet SDK instance obtained when the activity is created and released in onDestroy.
     */
    private WalletPay walletPay=WalletPay.Companion.getInstance();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the wallet SDK when the activity is destroyed, whether or not a payment was
        // started.
        walletPay.destroy();
    }
    /**
     * Payer total from the preorder response, kept here for showFee_Dialog to display.
     */
    private String actuallyMoney="";
    //首信易支付
    public void sendSXYOrder() throws JSONException {
        progressDialog.show();
        String uriLogin = UrlConstants.getSXYpreOrder();
        JSONObject dataJson = new JSONObject();
        dataJson.put("content", content);
        HttpRequest loginRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> dataMap = parseJsonMap(response);
                LogUtil.i("onResponse: "+dataMap.toString());
                if(dataMap.containsKey("respCode")&&dataMap.get("respCode").equals("000")){
                    String paymentToken=dataMap.get("paymentToken").toString();
                    String walletId=dataMap.get("walletId").toString();
                    String userId=dataMap.get("userId").toString();
                    String code=dataMap.get("code").toString();
                    String orderNumber=dataMap.get("orderNumber").toString();
                    if(dataMap.containsKey("actuallyMoney")){
                        // Stores the payer's total before the dialog reads it, because
                        // showFee_Dialog takes it from the field and not from a parameter.
                        actuallyMoney = dataMap.containsKey("actuallyMoney")?dataMap.get("actuallyMoney").toString():"1";
                        showFee_Dialog(userId,walletId,paymentToken,code,orderNumber);
                    }else {
                        startSXY(userId,walletId,paymentToken,code,orderNumber);
                    }
                }else{
                    //跳到支付方式
                    Intent intent = new Intent(getActivity(),YlOnlineCodeActivityBank.class);
                    intent.putExtra("content", content);
                    intent.putExtra("commodityInfo", mEditText_sk_payment_remarks.getText().toString().trim());
                    intent.putExtra("transAmt", mEditText_sk_payment_amt.getText().toString().trim());
                    startActivity(intent);
                }

            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // A network error here keeps the user on this screen with a retry toast instead of
                // leaving the flow.
                showToast("请求失败，请稍后重试！");
            }
        };
        loginRequest.postToken(uriLogin, dataJson, PreferencesUtils.getString(
                getActivity(),PreferencesUtils.TOKEN));

    }

    /**
     * Set after the wallet payment is started and checked by the confirm button, so a second
     * payment cannot be started from this screen.
     */
    private boolean sxy=false;
    /**
     * Starts the wallet payment. It initialises the SDK with this activity, registers the result
     * callback, evokes the payment with the preorder values, then sets sxy. The callback either
     * opens the result-query page or reports failure and cancels the code.
     */
    private void startSXY(String userId, String walletId,String paymentToken,String code,String orderNumber){
        progressDialog.show();
        //初始化
        walletPay.init(getActivity());
        //结果回调
        walletPay.setWalletPayCallback(new WalletPay.WalletPayCallback() {
            @Override
            public void callback(String response, String status, String errorMessage) {
                LogUtil.i("首信易："+"callback: source="+response);
                LogUtil.i("首信易："+"callback: status="+status);
                LogUtil.i("首信易："+"callback: errorMessage="+errorMessage);
                //支付结果未知，跳转到结果查询页
                if(status!=null&&status.equals("PROCESS")){
                    Intent intent = new Intent(getActivity(),XYKtActivity.class);
                    intent.putExtra("content", UrlConstants.getSXYOrder()+"?orderNumber="+orderNumber);
                    intent.putExtra("text", "支付结果查询");
                    startActivity(intent);
                    finish();
                }else{
                    if(errorMessage!=null&&errorMessage.length()>1){
                        // The failure text is taken as the part after the first "|": for example
                        // "E1|declined" shows "declined". Text without "|" splits into one
                        // element, so reading mm[1] throws, and the catch shows the plain failure
                        // toast.
                        String[] mm=errorMessage.split("\\|");
                        try {
                            if(mm.length>0){
                                showToast("支付失败："+mm[1]);
                            }else{
                                showToast("支付失败");
                            }
                        }catch (Exception e){
                            showToast("支付失败");
                        }


                    }
                    //取消掉之前二维码
                    try {
                        // Any outcome other than PROCESS cancels the scanned code, and the cancel
                        // response then closes the flow.
                        sendCancelCollection();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        });
        //发起 h5 支付
        walletPay.evoke(userId, walletId, paymentToken, code);
        // Debug mode is set off after evoke has already been called.
        walletPay.setDebug(false);
        sxy=true;
    }
    /**
     * Shows the fee dialog, comparing what the payer pays (actuallyMoney) with what the payee
     * receives (the entered amount). Confirm starts the wallet payment with the preorder values,
     * and abandon cancels the code.
     */
    public void showFee_Dialog(String userId, String walletId,String paymentToken,String code,String orderNumber) {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = getLayoutInflater().inflate(R.layout.new_prompt_dialog,
                null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView txt_title2 = (TextView) view.findViewById(R.id.txt_title2);
        txt_title2.setVisibility(View.VISIBLE);
        TextView mText_bind = (TextView)view.findViewById( R.id.bt_bind );
        TextView mText_no_bind = (TextView)view.findViewById( R.id.bt_nobind );
        // Pads a trailing point for display, so "12." reads as "12.00" for the payee's amount.
        String mm2 =mEditText_sk_payment_amt.getText().toString().trim();
        String mmLast2=mm2.substring(mm2.length()-1,mm2.length());
        if(mmLast2.equals(".")){
            mm2=mm2+"00";
        }
        txt_title.setText("本次交易手续费将由您承担。");
        txt_title2.setText("需要支付金额："+actuallyMoney
                +"元\n预计收款方到账金额："+mm2+"元");
        mText_no_bind.setText("放弃交易");
        mText_bind.setText("确定");


        mText_bind.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
                // The dialog is dismissed before the payment starts, so the SDK's screen opens
                // without it.
                startSXY(userId, walletId,paymentToken,code,orderNumber);

            }
        });
        // 放弃交易按钮
        mText_no_bind.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Abandoning cancels the scanned code on the server, and the cancel response
                    // closes the payment flow.
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } );
        dialog.setContentView( view );
        dialog.show();
    }


}
