/*
 * Shows the merchant's bound bank cards in a swipe list. Tapping a card makes it the settlement
 * card, and swiping then entering a six-digit pay password deletes it. Every resume posts the
 * card-list request with the stored merId and token, and a "000" reply replaces listmapcard and
 * rebuilds the adapter. Deletion is a chain: the swipe menu stores cardId, operateDialog collects
 * digits into key, the sixth digit calls getVerifyPassword, and only a "000" verification reaches
 * deleteCard, whose success reloads the list. The fields cardId, key and listmapcard carry state
 * between these asynchronous steps.
 */
package com.project.oula.activity.home.card;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.adapter.ListCard4Adapter;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardListActivity extends BaseActivity {

    /**
     * Swipe menu clicks and row taps index listmapcard by position, so the adapter must be built
     * from that same list.
     */
    private NoRollSwipeMenuListView listview;
    private ImageButton leftButton;
    private ImageView img_guds;
    /**
     * Preferences file "zuohua", holding the "zhiyin" flag that controls whether the guide image
     * img_guds is shown.
     */
    private SharedPreferences zuohua;
    private RelativeLayout rel_addcard;
    private ImageView mLin_addcard;
    //密码相关信息
    private Dialog dialog;
    /**
     * Keypad digit cells of the password dialog, rebound to a freshly inflated layout on every
     * operateDialog call.
     */
    private LinearLayout line1;
    private LinearLayout line2;
    private LinearLayout line3;
    private LinearLayout line4;
    private LinearLayout line5;
    private LinearLayout line6;
    private LinearLayout line7;
    private LinearLayout line8;
    private LinearLayout line9;
    private LinearLayout line0;

    /**
     * Keypad cell that removes the last entered digit through nuberDel.
     */
    private LinearLayout linedel;
    /**
     * Six masked boxes; setKey puts one "*" in each of the first key.length boxes.
     */
    private TextView t1, t2, t3, t4, t5, t6;
    /**
     * Digits typed so far, hashed by getVerifyPassword; reset to empty after the sixth digit and
     * when the dialog is closed.
     */
    private String key = "";
    private ImageButton leftButton2;
    private TextView tv_title;
    /**
     * Card picked for deletion by the swipe menu; read later by the verification success callback,
     * so a newer swipe overwrites it.
     */
    private String cardId;
    /**
     * Card maps from the last successful list response; null until the first one arrives.
     */
    private List<Map<String, Object>> listmapcard;

    @Override
    public void initLayout() {
        setContentView(R.layout.jsk_list);
        // Opened here because initView reads the "zhiyin" flag from this file.
        zuohua = getSharedPreferences("zuohua", Context.MODE_PRIVATE);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mLin_addcard = (ImageView) findViewById(R.id.mLin_addcard);
        img_guds = (ImageView) findViewById(R.id.img_guds);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        listview = (NoRollSwipeMenuListView) findViewById(R.id.list_msg);
        rel_addcard = (RelativeLayout) findViewById(R.id.rel_addcard);


        tv_title.setText("银行卡");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Both the add-card row and the add-card image open the same screen.
        rel_addcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Addcard_tow_Activity.class);
                startActivity(intent);
            }
        });
        mLin_addcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Addcard_tow_Activity.class);
                startActivity(intent);
            }
        });

        // Builds one red delete item per row, 90 dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem items = new SwipeMenuItem(getActivity());
                items.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                items.setBackground(getResources().getDrawable(R.drawable.bt_pay_bg_red));
                // dp2px converts the width to pixels, e.g. 90 dp at density 2.0 gives 180 px.
                items.setWidth(dp2px(90));
                items.setTitle("删除");
                items.setTitleSize(18);
                items.setTitleColor(Color.WHITE);
                menu.addMenuItem(items);
            }
        };

        // set creator
        listview.setMenuCreator(creator);

        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                LogUtil.e("position****", "" + position);
                // A card whose isSettlmentCard value is "1" is never deleted; any other value
                // stores the cardId and opens the password dialog.
                if (listmapcard.get(position).get("isSettlmentCard").toString().equals("1")) {
                    //结算卡不能删除
                    AuthUtils.showSettlementCardNotDeletableDialog(getActivity());
                } else {
                    //dialog
                    cardId = listmapcard.get(position).get("cardId").toString();
                    // cardId is stored in the field first because the verification callback reads
                    // the field, not a parameter.
                    operateDialog();
                }
            }
        });
        // set SwipeListener
        listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                LogUtil.d("位置:" + position, "开始侧滑...");
            }

            @Override
            public void onSwipeEnd(int position) {
                LogUtil.d("位置:" + position, "侧滑结束.");
            }
        });
        img_guds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing "1" keeps the guide hidden on later visits; commit writes synchronously.
                zuohua.edit().putString("zhiyin", "1").commit();
                img_guds.setVisibility(View.GONE);
            }
        });

        // The guide is shown only while the flag is unset and listmapcard already holds at least
        // one card; otherwise it stays in its layout state or is hidden.
        if (zuohua.getString("zhiyin", "").equals("")) {
            if (listmapcard != null && listmapcard.size() > 0) {
                img_guds.setVisibility(View.VISIBLE);
            }
        } else {
            img_guds.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Reloading on every resume makes cards added on the add-card screen appear when the
            // user comes back.
            sendAgentIdRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts merId, an empty cardType and appType with the stored token; the spinner shown here is
     * dismissed in both callbacks.
     */
    public void sendAgentIdRequest() throws JSONException {
        progressDialog.show();

        String url = UrlConstants.getBindCardList();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("cardType", "");
        jsonObject.put("appType", "android");


        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Map<String, Object> map = parseJsonMap(response);

                // Only respCode "000" counts as success; any other code just closes the spinner
                // and leaves the previous list on screen.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    // The cast is unchecked, so a differently shaped ordersInfo only fails once
                    // its elements are read.
                    listmapcard = (List<Map<String, Object>>) map.get("ordersInfo");

                    if(listmapcard != null){
                        //填充adapter
                        ListCard4Adapter listCardAdapter = new ListCard4Adapter(getActivity(), listmapcard);
                        listview.setAdapter(listCardAdapter);
                        // Called after setAdapter so it works on the new rows.
                        Utils.getListHeight(listview);

                        // The listener is reattached on each reload and reads the listmapcard
                        // field at click time, so it always indexes the latest list.
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                // A row without cardType is treated as "", which falls through to
                                // the toast branch.
                                String cardType = listmapcard.get(i).containsKey("cardType") ? listmapcard.get(i).get("cardType").toString() : "";

                                // Only cardType "J" goes on to the settlement-card update; every
                                // other value shows a toast and sends nothing.
                                if (cardType.equals("J")) { //只有储蓄卡才能设置成结算卡
                                    try {
                                        sendAgentIdRequest2(listmapcard.get(i).get("cardId").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToast("只有储蓄卡才能设置成结算卡，请重新选择！");

                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };

        // Every request in this class sends the token stored in preferences alongside the JSON
        // body.
        httpRequest.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //删除某个卡
    public void deleteCard(String cardId) throws JSONException {
        progressDialog.show();

        // Posts merId and the cardId passed in; on "000" it shows a toast and reloads the list,
        // and other codes only close the spinner.
        String url = UrlConstants.deleteBankCard();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("cardId", cardId);
        jsonObject.put("appType", "android");


        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Map<String, Object> map = parseJsonMap(response);

                // Success triggers a fresh list request instead of removing the row locally, so
                // the list always mirrors the server.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    showToast(getActivity(), "删除成功");
                    try {
                        sendAgentIdRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };

        httpRequest.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //结算卡替换标识
    public void sendAgentIdRequest2(String cardId) throws JSONException {
        progressDialog.show();

        // Posts merId and the tapped card's id to make it the settlement card; on "000" it shows a
        // toast and reloads the list so the settlement marks refresh.
        String url = UrlConstants.updateSltBankCard();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("cardId", cardId);
        jsonObject.put("appType", "android");


        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Map<String, Object> map = parseJsonMap(response);

                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    showToast(getActivity(), "替换成功");
                    try {
                        sendAgentIdRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };

        httpRequest.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Scales dp by the display density and truncates, e.g. 90 dp at density 1.5 gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    //密码弹框
    private void operateDialog() {
        // A new dialog and layout are built on every call, so all keypad and box fields point at
        // the latest dialog.
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.input_paypwd3, null);
        LinearLayout line_inputpaypwd = (LinearLayout) v.findViewById(R.id.line_inputpaypwd);

        leftButton2 = (ImageButton) v.findViewById(R.id.leftButton);
        line1 = (LinearLayout) v.findViewById(R.id.line1);
        line2 = (LinearLayout) v.findViewById(R.id.line2);
        line3 = (LinearLayout) v.findViewById(R.id.line3);
        line4 = (LinearLayout) v.findViewById(R.id.line4);
        line5 = (LinearLayout) v.findViewById(R.id.line5);
        line6 = (LinearLayout) v.findViewById(R.id.line6);
        line7 = (LinearLayout) v.findViewById(R.id.line7);
        line8 = (LinearLayout) v.findViewById(R.id.line8);
        line9 = (LinearLayout) v.findViewById(R.id.line9);
        line0 = (LinearLayout) v.findViewById(R.id.line0);
        linedel = (LinearLayout) v.findViewById(R.id.linedel);
        TextView tv_mim = (TextView) v.findViewById(R.id.title_tips);
        TextView tv_money = (TextView) v.findViewById(R.id.tv_tixianmoney);
        tv_money.setText("验证支付密码");
        // The tips text opens the pay-password change screen, finishes this activity and calls
        // exitYlPay on the application.
        tv_mim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        });
        leftButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing key here stops a partial entry from carrying into the next dialog.
                key = "";
                dialog.dismiss();
            }
        });
        // Bottom gravity plus full screen width lays the dialog out as a bottom panel.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        //调整对话框宽度
        LinearLayout.LayoutParams parma = (LinearLayout.LayoutParams) line_inputpaypwd.getLayoutParams();
        // Width is set on the content layout before setContentView, so the panel spans the screen.
        parma.width = Utils.getScreenWidth(getActivity());
        line_inputpaypwd.setLayoutParams(parma);
        t1 = (TextView) v.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) v.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) v.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) v.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) v.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) v.findViewById(R.id.set_trade_passw_6);
        // Each digit cell appends its own digit through showText.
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
            public void onClick(View arg0) {
                showText("2");
            }
        });
        line3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showText("3");
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showText("4");
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showText("5");
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showText("6");
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showText("7");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showText("8");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showText("8");
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showText("9");
            }
        });
        // The delete cell calls nuberDel, which ignores presses when nothing has been typed.
        linedel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                nuberDel();
            }
        });
        // Not cancelable, so the back key cannot close it; only the close button or the sixth
        // digit dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Appends a digit and refreshes the boxes; when key reaches six digits, e.g. "12345" plus "6",
     * it sends the verification, clears key and closes the dialog.
     */
    public void showText(String num) {
        key += num;
        setKey();

        if (key.length() == 6) {
            try {
                getVerifyPassword();
                // Clearing right after the call is fine because getVerifyPassword hashes key while
                // building the request body, before this line runs.
                key = "";
            } catch (JSONException e) {
                e.printStackTrace();
                key = "";
            }

            // The dialog closes whether or not building the request threw.
            dialog.dismiss();
        }
    }

    /**
     * Drops the last digit, e.g. "123" becomes "12"; an empty key is left unchanged.
     */
    private void nuberDel() {
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            setKey();
        }
    }

    /**
     * Blanks all six boxes, then stars the first key.length of them, e.g. key "123" stars t1 to
     * t3; characters beyond the sixth are ignored.
     */
    void setKey() {
        char[] k = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < k.length; i++) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing an open dialog here keeps its window from outliving the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sends merId and the MD5 of key; on "000" it deletes the card saved in cardId, and any other
     * code only closes the spinner.
     */
    public void getVerifyPassword() throws JSONException {
        String url = UrlConstants.getVerifyPassword();

        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        // The hash is taken from key at this moment, so later changes to key do not affect this
        // request.
        jsonObject.put("transPwd", MD5Util.md5(key));


        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                Map<String, Object> map = parseJsonMap(response);

                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {

                    try {
                        deleteCard(cardId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // Unlike the other requests, a network failure here also closes the screen.
                finish();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };

        httpRequest.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

}
