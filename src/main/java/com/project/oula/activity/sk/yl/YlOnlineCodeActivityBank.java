/*
 * Lets the user pay a scanned collection code with a bound bank card, delete bound cards, or
 * cancel the pending collection. Each resume reloads the card list. Tapping a card asks the server
 * whether the card may trade, which can open a bill-type dialog or a small-amount photo prompt. It
 * then reaches startInt, which picks a password keypad, a face check or an explanation dialog from
 * stored preferences. The payment parameters are kept in fields, copied into stringMap and pushed
 * to FaceBean, so the face screens and onActivityResult share them. A successful password check
 * ends in the payment result screen, and cancelling posts a cancel request before the whole
 * payment group of screens closes.
 */
package com.project.oula.activity.sk.yl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.swipemenulistview.NoRollSwipeMenuListView;
import com.evtevia.view.swipemenulistview.SwipeMenu;
import com.evtevia.view.swipemenulistview.SwipeMenuCreator;
import com.evtevia.view.swipemenulistview.SwipeMenuItem;
import com.evtevia.view.swipemenulistview.SwipeMenuListView;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.activity.selfcenter.smrz.exp.FaceDetectExpActivity;
import com.project.oula.activity.selfcenter.smrz.exp.FaceLivenessExpActivity2;
import com.project.oula.activity.selfcenter.smrz.exp.FaceLivenessSJBActivity;
import com.project.oula.adapter.ListCard3Adapter;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.FaceBean;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;
import com.project.oula.util.url.getUserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with BaseApplication as a payment-flow activity, so exitYlPay can close it together
 * with the other screens of the same flow.
 */
public class YlOnlineCodeActivityBank extends BaseActivity {
    /**
     * Request code that links the face-check launch in the face-type response to the branch in
     * onActivityResult; both places must use the same value.
     */
    private static final int REQUEST_CODE_BACK = 104;
    /**
     * Keypad dialog built by either operateDialog variant; kept as a field so showText can dismiss
     * it after six digits and onDestroy can dismiss it when the screen goes away.
     */
    private Dialog dialog;
    /**
     * Digit keys of the current keypad dialog; they are rebound each time a keypad is built, so
     * they always point at the latest dialog's views.
     */
    private LinearLayout line0;
    private LinearLayout line1;
    private LinearLayout line2;
    private LinearLayout line3;
    private LinearLayout line4;
    private LinearLayout line5;
    private LinearLayout line6;
    private LinearLayout line7;
    private LinearLayout line8;
    private LinearLayout line9;
    private LinearLayout linedel;
    private ImageButton leftButton,leftButton2;
    /**
     * The six password boxes of the current keypad; setKey and setKey(String) redraw them, so a
     * keypad must have been built before either runs.
     */
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;
    private TextView mLin_addcard;

    /**
     * Assigned in getView_popup, not in initView's own body, so anything that touches it must run
     * after that call.
     */
    private NoRollSwipeMenuListView listview;
    private ListCard3Adapter adapter;

    /**
     * Card rows from the bound-card response; positions from list clicks and swipe-menu clicks
     * index into it, so it must stay the same list the adapter shows.
     */
    private List<Map<String,Object>> listmapcard=new ArrayList<>();
    private TextView mText_onlie_money,mText_onlie_info;
    /**
     * Payment inputs read from the launching Intent; MinTran "0" or empty means a normal trade,
     * any other value turns on small-amount handling.
     */
    private String transAmt="",location="",content="",commodityInfo="",MinTran="0";
    private String CodeType="100";//支付类型  100:刷卡  200:小额交易,Face传给账户中心的参数

    //当前选择的银行卡id
    private String isTran="",isShowTran="";
    private String isSame="";
    private String isShowTranType="";//是否展示交易类型0:打勾 1:未打勾
    private String cardId="";
    /**
     * Reused on every trade attempt: startInt and the face-type response overwrite the same seven
     * keys and hand the map to FaceBean.
     */
    private Map<String, String> stringMap=new HashMap<>();
    /**
     * Snapshot of the FaceBean map taken when a face check returns; the back key clears it
     * together with FaceBean.
     */
    private Map<String,String> map;

    private String key="";//输入的密码
    /**
     * Digits typed on the keypad opened from the swipe-menu delete action, kept apart from key so
     * the two keypad flows do not mix their input.
     */
    private String key_cardId="";//输入的密码
    @Override
    public void initLayout() {
        // Marks the STOP preference as "1" whenever this screen is laid out.
        PreferencesUtils.putString(getActivity(),PreferencesUtils.STOP,"1");
        BaseApplication.getInstance().addYlActivity(this);
        setContentView(R.layout.yl_onlie_code);
        LogUtil.d(TAG, "YlOnlineActivity: " + getActivity());
        // The launching Intent must carry extras with these four keys; MinTran later picks between
        // the small-amount and normal paths.
        transAmt=getIntent().getExtras().getString("transAmt");
        content=getIntent().getExtras().getString("content");
        commodityInfo=getIntent().getExtras().getString("commodityInfo");
        MinTran=getIntent().getExtras().getString("MinTran");

        LogUtil.i(TAG, "initLayout: " +
                "  transAmt:"+transAmt+
                "   content:"+content+
                "   commodityInfo:"+commodityInfo+
                "   MinTran:"+MinTran);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptied before the reload so a card picked before leaving (for example after adding a
        // card) cannot be taken from the stale list.
        listmapcard.clear();
        try {
            // Reloading on every resume, not only once, is what makes a card added in
            // YlAddcardActivity appear when the user comes back.
            sendAgentIdRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // location keeps its old value (empty at first) when Utils.isLocation reports false, and
        // that value is later sent with the password check and the payment query.
        if (Utils.isLocation(getActivity())){
            location=PreferencesUtils.getString(getActivity(),PreferencesUtils.LOCATION);
        }
    }

    //告诉后台关闭聚合扫码
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true), so the system never finishes this screen
        // directly; closing happens only in the cancel request's callbacks.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            FaceBean.cleaMap();
            if (map!=null) {
                map.clear();
            }
            try {
                sendCancelCollection();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Asks the server to drop the pending collection identified by content. Any reply that carries
     * a respCode, whatever its value, and any network error both close this screen and every
     * payment-flow screen. A reply without respCode leaves the user here.
     */
    public void sendCancelCollection() throws JSONException {
        progressDialog.show();
        String CancelCollection= UrlConstants.getCancelCollection();
        JSONObject object = new JSONObject();
        // The collection is identified only by the code content passed in from the launching
        // screen.
        object.put("codeInformation",content);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String data) {
                progressDialog.dismiss();
                Map map = parseJsonMap(data);
                // Only the presence of respCode is tested, not "000", so a refused cancel also
                // ends the flow.
                if (map.get("respCode")!=null){
                    finish();
                    BaseApplication.getInstance().exitYlPay();
                }
            }
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // On a network error the flow is closed anyway, so the user is never stuck on this
                // screen.
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        }.postToken(CancelCollection, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    public void initView() {
        LogUtil.i(TAG, "initView: ");

        mText_onlie_money=(TextView)findViewById(R.id.mText_onlie_money);
        mText_onlie_info=(TextView)findViewById(R.id.mText_onlie_info);
        mLin_addcard=findViewById(R.id.mLin_addcard);

        // Shows the amount exactly as it arrived in the extras, with the yuan suffix appended; no
        // formatting or rounding is applied.
        mText_onlie_money.setText(transAmt+"元");

        leftButton=(ImageButton)findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //展示商品信息逻辑:   1.有传递商品信息，展示商品信息;    2.无商品信息则展示（小额优惠/商品）
        if (commodityInfo!=null && commodityInfo.length()>0){
            mText_onlie_info.setText(commodityInfo);
            mText_onlie_info.setTextColor(getResources().getColor(R.color.text_000));
        }else {
            // Without commodity text the label depends on MinTran: any non-empty value other than
            // "0" shows the highlighted small-amount label, otherwise the plain goods label in
            // black.
            if (!TextUtils.isEmpty(MinTran) && !MinTran.equals("0")){
                mText_onlie_info.setText("小额优惠");
                mText_onlie_info.setTextColor(getResources().getColor(R.color.color_fd5144));
            }else {
                mText_onlie_info.setText("商品");
                mText_onlie_info.setTextColor(getResources().getColor(R.color.text_000));
            }
        }
        //侧滑功能菜单创建
        getView_popup();
        //添加银行卡
        mLin_addcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current code type, amount and code content on, so the add-card screen
                // can continue the same trade.
                Intent intent=new Intent(getActivity(),YlAddcardActivity.class);
                intent.putExtra("CodeType",CodeType);
                intent.putExtra("transAmt",transAmt);
                intent.putExtra("content",content);
                startActivity(intent);
            }
        });
        //listview的Item点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // getView_popup, called earlier in this method, is what assigns listview; moving that
            // call below this listener would set the listener on a null view.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //当前选择的银行卡id
                if (listmapcard.get(position).containsKey("cardId") && listmapcard.get(position).get("cardId")!=null ){
                    // If the row has no cardId the field keeps the previously chosen card, so the
                    // following request may carry an older id.
                    cardId=listmapcard.get(position).get("cardId").toString();
                }
                // Missing or null isMinTran counts as "0"; only "1" blocks the card, which means
                // its daily small-amount limit is used up.
                String isMinTran=listmapcard.get(position).containsKey("isMinTran") && listmapcard.get(position).get("isMinTran")!=null  ? listmapcard.get(position).get("isMinTran").toString():"0";
                if (isMinTran.equals("1")){
                    showToast("该卡该日小额交易已达上限，如继续使用该卡请开通会员或换卡交易");
                }else {
                    try {
                        getShowTran();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the chosen card, the code content and MinTran, and routes on the reply. Only respCode
     * "000" leads anywhere: it stores isSame, isTran and isShowTranType from the reply. Then a
     * small-amount trade goes to the photo check and a normal trade goes to the bill-type dialog
     * or straight to startInt. Any other respCode just closes the progress dialog.
     */
    public void getShowTran() throws JSONException {
        progressDialog.show();
        String showTran=UrlConstants.getShowTran();
        JSONObject object = new JSONObject();
        object.put("cardId",cardId);
        object.put("content",content);
        object.put("MinTran",MinTran);
        new HttpRequest(getActivity()) {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                Map map=parseJsonMap(s);
                // A reply without respCode, or with a code other than "000", gives no message and
                // leaves the user on the card list.
                if (map.get("respCode")!=null){
                    LogUtil.i(map.toString());
                    if (map.get("respCode").toString().equals("000")){
                        //获取是否展示和是否和主卡同行
                        isShowTran=PreferencesUtils.getString(getActivity(),PreferencesUtils.ISSHOWTRAN);
                        // Defaults when a key is absent: isSame "" (never matches "1"), isTran "1"
                        // and isShowTranType "1"; these feed the bill dialog test below and later
                        // stringMap.
                        isSame=map.containsKey("isSame")?map.get("isSame").toString():"";
                        isTran=map.containsKey("isTran")?map.get("isTran").toString():"1";
                        isShowTranType=map.containsKey("isShowTranType")?map.get("isShowTranType").toString():"1";
                        LogUtil.i("isShowTran = "+isShowTran);
                        LogUtil.i("isSame = "+isSame);
                        LogUtil.i("isTran = "+isTran);
                        LogUtil.i("isShowTranType = "+isShowTranType);

                        // Only MinTran "1" goes on inside this branch; any other non-zero value
                        // takes no action after the reply.
                        if (!TextUtils.isEmpty(MinTran) && !MinTran.equals("0")){
                            if (MinTran.equals("1")){
                                //判断是否传回拍照字段
                                String isPhotos=map.containsKey("isPhotos")?map.get("isPhotos").toString():"0";
                                // isPhotos "0" or absent skips the photo prompt; isMandatory
                                // decides whether that prompt lets the user continue without
                                // photos.
                                String isMandatory=map.containsKey("isMandatory")?map.get("isMandatory").toString():"0";
                                if (isPhotos.equals("0")){
                                    startInt();
                                }else {
                                    showMandatory_Photos_Dialog(isMandatory);
                                }
                            }
                        }else {
                            // The bill-type dialog appears only when the stored preference and
                            // both reply flags all equal "1"; for example isSame "0" skips it and
                            // calls startInt with the server's isTran.
                            if (isShowTran.equals("1") && isSame.equals("1") && isShowTranType.equals("1")){
                                showSelect_bill_Dialog();
                            }else {
                                startInt();
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // Network failure only shows the generic error; cardId stays chosen so another tap
                // retries.
                progressDialog.dismiss();
                showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        }.postToken(showTran,object,PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //卡号支持，进行交易
    private void startInt() {
        // Runs only after the card has been cleared for trading. It freezes the trade parameters
        // into stringMap and FaceBean before branching, because the face screens and
        // onActivityResult read them from there and not from these fields.
        LogUtil.i(TAG, "startInt: 卡号支持，进行交易"+"\n"+"cardId = "+cardId);
        stringMap.put("cardId",cardId);
        stringMap.put("content",content);
        stringMap.put("transAmt",transAmt);
        stringMap.put("CodeType",CodeType);
        stringMap.put("isTran",isTran);
        stringMap.put("MinTran",MinTran);
        stringMap.put("isShowTranType",isShowTranType);
        // Must happen before any face or password branch below, since those screens may read
        // FaceBean as soon as they start.
        FaceBean.addMap(stringMap);
        // When UserBankState is false nothing further happens here; the parameters are still left
        // in FaceBean.
        if (getUserState.getInstance(getActivity()).UserBankState()){
            //判断是否通过实名刷脸
            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.FACESTATUS, "0").equals("0")){
                //判断是否开启了未通过刷脸交易许可
                String liveTest=PreferencesUtils.getString(getActivity(),PreferencesUtils.LIVETEST);
                // The nested branches route on two stored preferences. With FACESTATUS "0",
                // liveTest "1" lets passType pick the method: "0" password keypad, "1" face check,
                // "2" a dialog to choose. liveTest "-1" or "0" shows the not-verified dialog and
                // "2" a verifying toast. A non-"0" FACESTATUS goes straight to the face check.
                LogUtil.i("liveTest",liveTest);
                if (liveTest.equals("1")){
                    //判断未通过交易的模式，0：密码交易，1：人脸支付，2:选择验证方式
                    String passType=PreferencesUtils.getString(getActivity(),PreferencesUtils.PASSTYPE);
                    LogUtil.i("passType",passType);
                    // passType values other than "0", "1" and "2" match no branch, so nothing is
                    // shown.
                    if(passType.equals("0")){
                        operateDialog();
                    }else if (passType.equals("1")){
                        try {
                            // The face check is requested only when Utils.isLocation passes;
                            // otherwise the tap ends silently.
                            if (Utils.isLocation(getActivity())) {
                                getBaiduFaceVerifyType();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if (passType.equals("2")){
                        // The cardId field is passed; type 0 makes the dialog offer password or
                        // face verification.
                        showExpDialog(cardId,0);
                    }
                }else if(liveTest.equals("-1") || liveTest.equals("0")){
                    //实名认证未通过
                    AuthUtils.showExpDialog(getActivity(),1);
                }else if (liveTest.equals("2")){
                    //生物识别信息认证中
                    showToast("生物识别信息认证中");
                }
            }else {
                //人脸交易,百度认证是否可以被采集
                try {
                    // A FACESTATUS other than "0" skips the liveTest checks and goes directly to
                    // the face-type request, again only when Utils.isLocation passes.
                    if (Utils.isLocation(getActivity())) {
                        getBaiduFaceVerifyType();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Posts an empty JSON body to get the face check type, then starts a face screen for result.
     * The reply's FaceType is forwarded as an extra, and stringMap is written to FaceBean again
     * just before the launch.
     */
    public void getBaiduFaceVerifyType() throws JSONException {
        progressDialog.show();
        String BaiduFaceVerify=UrlConstants.getBaiduFaceVerifyType();
        JSONObject object = new JSONObject();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: "+s);
                Map map=parseJsonMap(s);
                if (map.get("respCode")!=null){
                   if (map.get("respCode").toString().equals("000")){
                       // FaceType is read only on "000"; other replies only close the progress
                       // dialog.
                       String FaceType=map.get("FaceType").toString();
                       stringMap.put("cardId",cardId);
                       stringMap.put("content",content);
                       stringMap.put("transAmt",transAmt);
                       stringMap.put("CodeType",CodeType);
                       stringMap.put("isTran",isTran);
                       stringMap.put("MinTran",MinTran);
                       stringMap.put("isShowTranType",isShowTranType);
                       FaceBean.addMap(stringMap);

                       Intent intent;
                       // The same FACESTATUS preference as in startInt chooses the screen: "1"
                       // opens FaceLivenessSJBActivity, anything else opens
                       // FaceLivenessExpActivity2.
                       if (PreferencesUtils.getString(getActivity(), PreferencesUtils.FACESTATUS, "0").equals("1")){
                           intent=new Intent(getActivity(), FaceLivenessSJBActivity.class);
                       }else {
                           intent=new Intent(getActivity(), FaceLivenessExpActivity2.class);
                       }
                       intent.putExtra("FaceType",FaceType);
                       // Started for result so onActivityResult can reload the trade parameters
                       // when the face screen returns.
                       startActivityForResult(intent,REQUEST_CODE_BACK);
                   }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        }.postToken(BaiduFaceVerify,object,PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code from the face screen, including a cancel, as long as the
        // request code matches.
        if (requestCode==REQUEST_CODE_BACK){
            LogUtil.i(TAG, "onActivityResult: 得到返回的数据");
            // The face screen may have changed FaceBean, so the amount, content and MinTran are
            // taken from it again. An empty or null map leaves the current fields as they are.
            map=FaceBean.getMap();
            if (map!=null && map.size()>0){
                LogUtil.i(map.toString());
                // CodeType is forced back to "100", and cardId is not read from the map, so the
                // field keeps the card tapped last.
                CodeType="100";
                // A missing key turns into a default: transAmt and content become "", MinTran
                // becomes "0" (normal trade).
                transAmt = map.containsKey("transAmt") ? map.get("transAmt") : "";
                content = map.containsKey("content") ? map.get("content") : "";
                MinTran = map.containsKey("MinTran") ? map.get("MinTran") : "0";

                LogUtil.i(TAG, "onActivityResult:CodeType "+CodeType);
                LogUtil.i(TAG, "onActivityResult:cardId "+cardId);
                LogUtil.i(TAG, "onActivityResult:transAmt "+transAmt);
                LogUtil.i(TAG, "onActivityResult:content "+content);

            }
        }
    }

    //未认证提示
    public void showExpDialog(String cardId,int type){
        // This dialog is a local, not the dialog field, so onDestroy does not dismiss it.
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.new_prompt_dialog, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
        // type 0 offers password or face for the current trade. Any other type prompts the user to
        // do face verification first, with buttons to leave or verify now.
        if (type==0){
            txt_title.setText("交易验证方式选择");
            bt_bind.setText("交易密码");
            bt_nobind.setText("人脸验证");
        }else {
            txt_title.setText("请申请人进行人脸识别验证，认证通过即可使用。");
            bt_bind.setText("退出交易");
            bt_nobind.setText("现在验证");
        }

        bt_bind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Left button: type 0 opens the password keypad for the trade; other types close
                // every payment-flow screen and clear FaceBean.
                if (type==0) {
                    //密码交易
                    operateDialog();
                }else {
                    BaseApplication.getInstance().exitYlPay();
                    FaceBean.cleaMap();
                }
                dialog.dismiss();
            }
        });

        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right button: type 0 requests the face check type (only if Utils.isLocation
                // passes); other types open FaceDetectExpActivity with all trade parameters as
                // extras.
                if (type==0) {
                    //人脸交易
                    try {
                        if (Utils.isLocation(getActivity())) {
                            getBaiduFaceVerifyType();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Intent intent=new Intent(getActivity(), FaceDetectExpActivity.class);
                    intent.putExtra("cardId", cardId);
                    intent.putExtra("CodeType",CodeType);
                    intent.putExtra("transAmt",transAmt);
                    intent.putExtra("content",content);
                    intent.putExtra("cardId", cardId);
                    intent.putExtra("isTran",isTran);
                    intent.putExtra("MinTran",MinTran);
                    intent.putExtra("isShowTranType",isShowTranType);
                    startActivity(intent);
                }
                dialog.dismiss();
            }

        });
        dialog.setContentView(view);
        dialog.show();
    }


    //跳转支付结果页
    public void HuifuFunctionValidation(String cardId) throws JSONException {
        // Builds the payment query from the card, the HttpRequest statics, location, content,
        // isTran, MinTran and the stored coordinates, then URL-encodes the whole string through
        // Utils.getUrlEncode. For cardId "12" the text starts "cardIdPay=12&agentIdPay=" followed
        // by HttpRequest.agentId. appmess has every space removed and double quotes turned into
        // single quotes, so {"a": 1} becomes {'a':1}.
        String newMess=Utils.getUrlEncode("cardIdPay=" + cardId + "&" +
                "agentIdPay=" + HttpRequest.agentId + "&" +
                "merIdPay=" + HttpRequest.merId + "&" +
                "appipPay=" + HttpRequest.appip + "&" +
                "versionIdPay=" + HttpRequest.versionName + "&" +
                "locationPay=" + location + "&" +
                "appTypePay=android"+
                "&content="+content+
                "&isTran="+isTran+
                "&MinTran="+MinTran+
                "&lat="+ PreferencesUtils.getString(getActivity(),PreferencesUtils.LATITUDE,"")+
                "&lng="+PreferencesUtils.getString(getActivity(),PreferencesUtils.LONGITUDE,"")+
                "&" + "appmessPay=" + HttpRequest.appmess.replaceAll(" ","").replaceAll("\"","'"));
        // The encoded query travels as the "content" extra; the result screen, not this one,
        // performs the payment.
        Intent intent=new Intent(getActivity(), YlPayResultActivity_new.class);
        intent.putExtra("content",newMess);
        startActivity(intent);
        // FaceBean is cleared and this screen finished only after the result screen has been
        // started, so a return lands before this screen in the back stack.
        FaceBean.cleaMap();
        finish();
    }

    //密码验证
    public void getVerifyPassword(final String cardId, final String action) throws JSONException {
        // Checks the payment password with the MD5 of the key field, the merchant id and location.
        // On "000", action "111" deletes the card passed in, and any other action ("222" from the
        // trade keypad) opens the payment result screen. Other response codes only close the
        // progress dialog.
        final String VerifyPassword_url=UrlConstants.getVerifyPassword();
        progressDialog.show();
        JSONObject object = new JSONObject();
        object.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
        object.put("location",location);
        // The request body is built here, synchronously, so callers may clear key right after this
        // method returns without changing the hash that is sent.
        object.put("transPwd",MD5Util.md5(key));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String data) {
                progressDialog.dismiss();
                Map map = parseJsonMap(data);
                if (map.get("respCode")!=null){
                    if (map.get("respCode").toString().equals("000")){
                        //action=111，解绑卡。222，交易
                        try {
                            // The action string is the only thing that tells delete from pay; the
                            // card id comes from the caller, not from the cardId field.
                            if (action.equals("111")) {//解绑
                                deleteCard(cardId);
                            } else {//交易
                                // Payment goes on only when Utils.isLocation passes; otherwise a
                                // correct password ends with no visible result.
                                if (Utils.isLocation(getActivity())){
                                    HuifuFunctionValidation(cardId);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onErrorResponse() {
                // A network error finishes this screen as well as showing the error toast.
                progressDialog.dismiss();
                finish();
                showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        }.postToken(VerifyPassword_url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Binds listview and sets up its swipe menu. Every row gets a single delete item, so the click
     * listener only handles index 0.
     */
    private void getView_popup() {
        listview= (NoRollSwipeMenuListView) findViewById(R.id.list_msg);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // 90 dp converted to pixels for the current screen density; see dp2px.
                item1.setWidth(dp2px(90));
                item1.setTitle("删除");
                item1.setTitleSize(18);
                item1.setBackground(R.drawable.bt_pay_bg_red);
                item1.setTitleColor(Color.WHITE);
                menu.addMenuItem(item1);
            }
        };
        // set creator
        listview.setMenuCreator(creator);
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item added by the creator above.
                switch (index) {
                    case 0://删除银行卡
                        LogUtil.e("position****" , position + "");
                        //isSettlmentCard为0时，可解绑,1代表结算卡，不可以解绑，
                        if (listmapcard.get(position).get("isSettlmentCard").toString().equals("1")){
                            // A row whose isSettlmentCard is "1" is the settlement card and cannot
                            // be deleted; any other value opens the keypad for deleting that row's
                            // card.
                            AuthUtils.showSettlementCardNotDeletableDialog(getActivity());
                        }else {
                            // Uses the row's own cardId, so deleting does not change the cardId
                            // chosen for trading.
                            operateDialog(listmapcard.get(position).get("cardId").toString());
                        }
                        break;
                }
            }
        });
        //滑动事件监听
        listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener(){
            @Override
            public void onSwipeStart(int i) {

            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
    }

    /**
     * Loads the bound cards for this merchant. An empty cardType is sent, along with MinTran so
     * the server can apply small-amount rules. On "000" with an ordersInfo list, that list
     * replaces listmapcard and gets a new adapter.
     */
    public void sendAgentIdRequest() throws JSONException {
        LogUtil.i(TAG, "sendAgentIdRequest: ");
        progressDialog.show();
        String bindcardlist=UrlConstants.getBindCardList();
        JSONObject object = new JSONObject();
        object.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
        object.put("cardType","");
        // MinTran is sent so the server can mark cards through isMinTran, which the item click
        // checks.
        object.put("MinTran",MinTran);
        new HttpRequest(getActivity()) {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                Map map = parseJsonMap(s);
                LogUtil.i(TAG, "onResponse: "+map.toString());
                if (map.get("respCode")!=null){
                    if (map.get("respCode").toString().equals("000")){
                        // A "000" reply without ordersInfo leaves the list and adapter as they
                        // were.
                        List<Map<String, Object>> cards = (List<Map<String, Object>>) map.get("ordersInfo");
                        if (cards != null){
                            // The field is replaced, not filled, so the new adapter and later
                            // position lookups use the same list object.
                            listmapcard = cards;
                            adapter = new ListCard3Adapter(getActivity(),listmapcard);
                            listview.setAdapter(adapter);
                            // Called after setAdapter so it works on the new rows.
                            Utils.getListHeight(listview);
                        }
                    }
                }
            }
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        }.postToken(bindcardlist,object,PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Deletes one bound card for this merchant, and on "000" reloads the list so the deleted row
     * disappears; other codes give no message.
     */
    public void deleteCard(String cardId) throws JSONException {
        progressDialog.show();
        String DeleteBankCard=UrlConstants.deleteBankCard();
        JSONObject object = new JSONObject();
        object.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
        object.put("cardId",cardId);
        object.put("appType","android");
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                Map map = parseJsonMap(s);
                if (map.get("respCode")!=null){
                    if (map.get("respCode").toString().equals("000")){
                        showToast(getActivity(),"刪除成功");
                        try {
                            // A new list request is the only refresh; the removed row is not taken
                            // out of listmapcard locally.
                            sendAgentIdRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        }.postToken(DeleteBankCard,object,PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics; the cast truncates,
     * so 90 dp at density 2.0 gives 180 and 10 dp at 1.5 gives 15.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
    
    private void noAuthoperateDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        LayoutInflater inflater =activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.new_prompt_dialog, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText("您未设置支付密码");
        TextView bt_bind= (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("现在设置");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent(getActivity(), AddPayPwdActivity.class);
                startActivity(intent);
            }
        });

        TextView bt_nobind= (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setText("暂不设置");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Builds the bottom-anchored, non-cancelable six-digit keypad for paying. It rebinds the
     * shared key, box and dialog fields, so showText, nuberDel and setKey act on this dialog. Each
     * digit key calls showText with its digit, and the delete key calls nuberDel.
     */
    private void operateDialog() {
        // Starting from an empty key makes sure digits left from an earlier, closed keypad are not
        // counted.
        key="";
        dialog = new Dialog(getActivity(),
                R.style.flashbuyDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.input_paypwd3, null);
        LinearLayout line_inputpaypwd = (LinearLayout) view
                .findViewById(R.id.line_inputpaypwd);
        leftButton2=(ImageButton) view.findViewById(R.id.leftButton);
        line1=(LinearLayout) view.findViewById(R.id.line1);
        line2=(LinearLayout) view.findViewById(R.id.line2);
        line3=(LinearLayout) view.findViewById(R.id.line3);
        line4=(LinearLayout) view.findViewById(R.id.line4);
        line5=(LinearLayout) view.findViewById(R.id.line5);
        line6=(LinearLayout) view.findViewById(R.id.line6);
        line7=(LinearLayout) view.findViewById(R.id.line7);
        line8=(LinearLayout) view.findViewById(R.id.line8);
        line9=(LinearLayout) view.findViewById(R.id.line9);
        line0=(LinearLayout) view.findViewById(R.id.line0);
        linedel=(LinearLayout) view.findViewById(R.id.linedel);

        TextView title_tips = (TextView) view
                .findViewById(R.id.title_tips);

        //设置交易金额
        TextView tv_tixianmoney=(TextView)view.findViewById(R.id.tv_tixianmoney);
        tv_tixianmoney.setText("交易金额"+transAmt+"元");

        title_tips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                // The forgot-password link finishes this screen and closes the whole payment flow
                // after starting the password change screen.
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        });

        leftButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not clear key; the next call to this method resets it instead.
                dialog.dismiss();
            }
        });
        // Gravity and full screen width make the keypad a bottom sheet as wide as the display.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams para;
        para = (LinearLayout.LayoutParams) line_inputpaypwd.getLayoutParams();
        para.width = Utils.getScreenWidth(getActivity());//设置当前控件布局的宽度
        line_inputpaypwd.setLayoutParams(para);
        t1 = (TextView) view.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) view.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) view.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) view.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) view.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) view.findViewById(R.id.set_trade_passw_6);
        line0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("0");
            }
        });
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("1");
            }
        });
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("2");
            }
        });
        line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("3");
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("4");
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("5");
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("6");
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("7");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("9");
            }
        });
        linedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nuberDel();
            }
        });

        // Not cancelable, so back or an outside touch cannot close it; only the close button, the
        // forgot-password link or the sixth digit do.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }
    /**
     * The same keypad built for deleting the given card: digits go to key_cardId and the sixth
     * digit sends action "111" with this cardId. Unlike the paying keypad it does not reset its
     * digit buffer on opening; the close button clears it.
     */
    private void operateDialog(String cardId) {
        dialog = new Dialog(getActivity(),
                R.style.flashbuyDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.input_paypwd3, null);
        LinearLayout line_inputpaypwd = (LinearLayout) view
                .findViewById(R.id.line_inputpaypwd);
        leftButton2=(ImageButton) view.findViewById(R.id.leftButton);
        line1=(LinearLayout) view.findViewById(R.id.line1);
        line2=(LinearLayout) view.findViewById(R.id.line2);
        line3=(LinearLayout) view.findViewById(R.id.line3);
        line4=(LinearLayout) view.findViewById(R.id.line4);
        line5=(LinearLayout) view.findViewById(R.id.line5);
        line6=(LinearLayout) view.findViewById(R.id.line6);
        line7=(LinearLayout) view.findViewById(R.id.line7);
        line8=(LinearLayout) view.findViewById(R.id.line8);
        line9=(LinearLayout) view.findViewById(R.id.line9);
        line0=(LinearLayout) view.findViewById(R.id.line0);
        linedel=(LinearLayout) view.findViewById(R.id.linedel);

        TextView title_tips = (TextView) view
                .findViewById(R.id.title_tips);

        //设置交易金额
        TextView tv_tixianmoney=(TextView)view.findViewById(R.id.tv_tixianmoney);
        tv_tixianmoney.setText("交易金额"+transAmt+"元");

        title_tips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        });

        leftButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The digit buffer for deletion is cleared here, because this keypad does not
                // clear it when it opens.
                key_cardId = "";
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams para;
        para = (LinearLayout.LayoutParams) line_inputpaypwd.getLayoutParams();
        para.width = Utils.getScreenWidth(getActivity());//设置当前控件布局的宽度
        line_inputpaypwd.setLayoutParams(para);
        t1 = (TextView) view.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) view.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) view.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) view.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) view.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) view.findViewById(R.id.set_trade_passw_6);
        line0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"0");
            }
        });
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"1");
            }
        });
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"2");
            }
        });
        line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"3");
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"4");
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"5");
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"6");
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"7");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"8");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"8");
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(cardId,"9");
            }
        });
        linedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nuberDel(cardId);
            }
        });

        // Not cancelable for the same reason as the paying keypad.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Adds one digit to key and redraws the boxes. At exactly six digits it sends the password
     * check for the cardId field with action "222", clears key and dismisses the keypad. For
     * example "12345" plus "6" makes six and submits.
     */
    public void showText(String text) {
        key =key+text;
        setKey();
        // Checked with == 6 after each single-digit append, so the length reaches six exactly once
        // before the reset.
        if (key.length()==6) {
            try {
                // Called before key is cleared, so the request is built from all six digits.
                getVerifyPassword(cardId,"222");
                key="";
            } catch (JSONException e) {
                e.printStackTrace();
                key="";
            }
            // The dialog field must still be the paying keypad here; another keypad opened in
            // between would be the one dismissed.
            dialog.dismiss();
        }
    }

    /**
     * Deletion counterpart of showText: it fills key_cardId and at six digits sends action "111"
     * with the card passed from the swipe menu, then clears the buffer and dismisses the keypad.
     */
    public void showText(String cardId,String text) {
        key_cardId =key_cardId+text;
        setKey(cardId);
        // Reaches six once per entry, because the buffer is emptied right after the request is
        // sent.
        if (key_cardId.length()==6) {
            try {
                getVerifyPassword(cardId,"111");
                key_cardId="";
            } catch (JSONException e) {
                e.printStackTrace();
                key_cardId="";
            }
            dialog.dismiss();
        }
    }

    /**
     * Removes the last typed digit, for example "123" becomes "12"; an empty key is left
     * unchanged, so substring never gets a negative end.
     */
    private void nuberDel() {
        if (!key.equals("")) {
            key = key.substring(0,key.length()-1);
            setKey();
        }
    }

    /**
     * Backspace for the deletion keypad, with the same empty-buffer guard on key_cardId.
     */
    private void nuberDel(String cardId) {
        if (!key_cardId.equals("")) {
            key_cardId = key_cardId.substring(0,key_cardId.length()-1);
            setKey(cardId);
        }
    }

    /**
     * Redraws the six boxes from key: all are blanked first, then one "*" is set per typed digit.
     * For example "123" stars the first three and leaves the last three empty.
     */
    void setKey(){
        char[] arr = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        // Indexes past 5 match no branch, so a key longer than six would not draw extra stars.
        for (int i = 0; i < arr.length; i++) {
            if (i == 0) {
                t1.setText("*");
            } else if (i == 1) {
                t2.setText("*");
            } else if (i == 2) {
                t3.setText("*");
            } else if (i == 3) {
                t4.setText("*");
            } else if (i == 4) {
                t5.setText("*");
            } else if (i == 5) {
                t6.setText("*");
            }
        }
    }
    /**
     * Redraws the same six boxes from key_cardId for the deletion keypad, using the same
     * blank-then-star steps.
     */
    void setKey(String cardId){
        char[] arr = key_cardId.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < arr.length; i++) {
            if (i == 0) {
                t1.setText("*");
            } else if (i == 1) {
                t2.setText("*");
            } else if (i == 2) {
                t3.setText("*");
            } else if (i == 3) {
                t4.setText("*");
            } else if (i == 4) {
                t5.setText("*");
            } else if (i == 5) {
                t6.setText("*");
            }
        }
    }

    //设置记录账单弹窗
    public void showSelect_bill_Dialog(){
        // Local dialog, so onDestroy does not dismiss it; the confirm button and the help icon
        // close it.
        final Dialog dialog =new Dialog(getActivity(),R.style.flashbuyDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.select_bill_dialog, null);
        // A one-element array so the click listener can change the tap counter.
        final int[] count = {0};
        final RelativeLayout mRela_jx=(RelativeLayout)view.findViewById(R.id.mRela_jx);
        final RelativeLayout mRela_pt=(RelativeLayout)view.findViewById(R.id.mRela_pt);
        final ImageView mImage_jx=(ImageView)view.findViewById(R.id.mImage_jx);
        final ImageView mImage_pt=(ImageView)view.findViewById(R.id.mImage_pt);
        final Button button=(Button)view.findViewById(R.id.mBut_but);
        final ImageView iv_check=(ImageView)view.findViewById(R.id.iv_check);
        final ImageView mImage_wenhao=(ImageView)view.findViewById(R.id.mImage_wenhao);
        final TextView mText_content=(TextView)view.findViewById(R.id.mText_content);

        mImage_wenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help icon opens the explanation page and closes this dialog without going on
                // with the trade.
                Intent intent=new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_SettingSelect_bill_info_law());
                startActivity(intent);
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm continues to startInt, which copies the isTran and isShowTranType chosen
                // here into stringMap and FaceBean.
                startInt();
                dialog.dismiss();
            }
        });

        // isTran is parsed as an integer here, so it must hold digits; getShowTran gives "1" when
        // the reply lacks it. 1 preselects the first option, any other number the second.
        if(Integer.valueOf(isTran) ==1){
            //精选
            mRela_jx.setBackgroundResource(R.drawable.drawable_sx_bj_bai2);
            mRela_pt.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
            mImage_jx.setVisibility(View.VISIBLE);
            mText_content.setVisibility(View.VISIBLE);
            mImage_pt.setVisibility(View.INVISIBLE);
            isTran="1";
        }else {
            mRela_jx.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
            mRela_pt.setBackgroundResource(R.drawable.drawable_sx_bj_bai2);
            mImage_jx.setVisibility(View.INVISIBLE);
            mText_content.setVisibility(View.INVISIBLE);
            mImage_pt.setVisibility(View.VISIBLE);
            isTran="0";
        }
        // Each option writes isTran directly: the first sets "1", the second "0"; the last one
        // tapped before confirming wins.
        mRela_jx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //精选
                mRela_jx.setBackgroundResource(R.drawable.drawable_sx_bj_bai2);
                mRela_pt.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mImage_jx.setVisibility(View.VISIBLE);
                mText_content.setVisibility(View.VISIBLE);
                mImage_pt.setVisibility(View.INVISIBLE);
                isTran="1";
            }
        });
        mRela_pt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRela_jx.setBackgroundResource(R.drawable.drawable_r_f4f4f4);
                mRela_pt.setBackgroundResource(R.drawable.drawable_sx_bj_bai2);
                mImage_jx.setVisibility(View.INVISIBLE);
                mText_content.setVisibility(View.INVISIBLE);
                mImage_pt.setVisibility(View.VISIBLE);
                isTran="0";
            }
        });
        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter's parity gives the checkbox state: the first tap (1) checks it and
                // sets isShowTranType to "0", the second (2) unchecks it and restores "1". The box
                // starts unchecked because this dialog only opens when isShowTranType is "1".
                count[0]++;

                if (count[0] % 2 == 1) {
                    iv_check.setImageResource(R.drawable.icon_checkbox_checked);
                    isShowTranType = "0";
                } else {
                    iv_check.setImageResource(R.drawable.icon_checkbox);
                    isShowTranType = "1";
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //小额必拍照提醒弹窗  isMandatory==1必拍照
    public void showMandatory_Photos_Dialog(String isMandatory){
        // Shown for small-amount trades whose reply asks for photos. "1" in isMandatory means
        // photos are required before any further trade; other values let the user try the trade
        // once more without them.
        final Dialog dialog =new Dialog(getActivity(),R.style.flashbuyDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.new_prompt_dialog, null);

        TextView txt_title=(TextView) view.findViewById(R.id.txt_title);
        TextView bt_ok=(TextView) view.findViewById(R.id.bt_bind);
        TextView bt_cancel=(TextView) view.findViewById(R.id.bt_nobind);

        // Both variants keep the supplement button; only the title and the other button's text
        // change.
        if (isMandatory.equals("1")){
            txt_title.setText("当日小额优惠体验结束，如需继续使用请补充身份证、结算卡信息等图片！");
            bt_cancel.setText("退出交易");
            bt_ok.setText("立即补充");
        }else {
            txt_title.setText("小额优惠需补充身份证、结算卡等图片方可继续交易！是否立即补充");
            bt_cancel.setText("体验交易");
            bt_ok.setText("立即补充");
        }
        // Supplementing opens the photo upload page and does not continue the trade.
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent=new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content",new UrlConstants_html(getActivity()).getUrl_mandatory_photos());
                startActivity(intent);
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // When photos are mandatory the other button cancels the collection and closes the
                // flow; otherwise it continues to startInt.
                if (isMandatory.equals("1")){
                    try {
                        sendCancelCollection();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    startInt();
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the keypad held in the dialog field is dismissed; the other dialogs here are local
        // variables.
        if (dialog!=null){
            dialog.dismiss();
        }
    }

}
