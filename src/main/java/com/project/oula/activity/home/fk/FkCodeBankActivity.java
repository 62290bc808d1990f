/*
 * Lets the user pick a bound bank card to return to the calling screen, or swipe a card away to
 * delete it after entering a six-digit payment password. Each resume clears listmapcard and
 * reloads it from the bind-card list request, then builds a new ListCard3Adapter over the result.
 * Tapping a row returns result code 102 with type "1" and that row's card fields, while back and
 * the top-left button return 102 with type "0". Deleting runs in a fixed order: the swipe menu
 * stores cardId, operateDialog collects digits into key, showText calls getVerifyPassword at six
 * digits, that call's success runs deleteCard, and deleteCard's success reloads the list.
 */
package com.project.oula.activity.home.fk;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.project.oula.activity.sk.yl.YlAddcardActivity;
import com.project.oula.adapter.ListCard3Adapter;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FkCodeBankActivity extends BaseActivity {

    private ImageButton leftButton;
    private TextView mLin_addcard;
    /**
     * Rows of the card list, as maps taken from the response's ordersInfo array. onResume empties
     * it and sendAgentIdRequest replaces it, and the click listeners index into it by row
     * position.
     */
    private List<Map<String, Object>> listmapcard = new ArrayList<>();


    private SwipeMenuListView listview;
    private ListCard3Adapter adapter;

    /**
     * Card chosen for deletion in the swipe menu. It must stay set until getVerifyPassword's
     * response arrives, because deleteCard reads it there rather than taking it from the menu
     * event.
     */
    private String cardId;


    private LinearLayout mLin_money;


    private LinearLayout mLin_info;

    @Override
    public void initLayout() {
        PreferencesUtils.putString(getActivity(), PreferencesUtils.STOP, "1");
        BaseApplication.getInstance().addFKActivity(this);
        setContentView(R.layout.yl_onlie_code);
        LogUtil.d(TAG,"YlOnlineActivity: "+ getActivity());
        LogUtil.i(TAG, "initLayout:  :");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from YlAddcardActivity, so a newly added card
        // shows up. The list is emptied first and then refilled by the response handler.
        listmapcard.clear();
        try {
            sendAgentIdRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports that no card was picked: type "0" with result code 102. The caller can tell
        // this apart from a selection, which carries type "1".
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent = new Intent();
            intent.putExtra("type", "0");
            setResult(102, intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initView() {
        LogUtil.i(TAG, "initView: ");
        mLin_addcard = (TextView) findViewById(R.id.mLin_addcard);


        leftButton = (ImageButton) findViewById(R.id.leftButton);
        // Same no-selection result as the back key.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "0");
                setResult(102, intent);
                finish();
            }
        });

        // getView_popup assigns listview, so it must run before the item click listener below is
        // attached to it.
        getView_popup();


        mLin_money = (LinearLayout) findViewById(R.id.mLin_money);
        mLin_info = (LinearLayout) findViewById(R.id.mLin_info);
        // The money and info sections of the layout are not used on this screen and stay hidden.
        mLin_money.setVisibility(View.GONE);
        mLin_info.setVisibility(View.GONE);
        mLin_addcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), YlAddcardActivity.class);
                // Tells YlAddcardActivity which flow started it. The new card appears when
                // onResume reloads the list.
                intent.putExtra("CodeType", "FKcode");
                startActivity(intent);
            }
        });


        // Row positions index listmapcard directly, which matches the adapter because both hold
        // the list set in sendAgentIdRequest.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each field falls back to an empty string when its key is absent or null, so the
                // caller always receives all five extras.
                String bankIco = ((Map<?, ?>) listmapcard.get(position)).containsKey("bankIco")
                        && ((Map<?, ?>) listmapcard.get(position)).get("bankIco") != null ? ((Map<?, ?>) listmapcard
                        .get(position)).get("bankIco").toString() : "";


                String cardId = ((Map<?, ?>) listmapcard.get(position)).containsKey("cardId")
                        && ((Map<?, ?>) listmapcard.get(position)).get("cardId") != null ? ((Map<?, ?>) listmapcard
                        .get(position)).get("cardId").toString() : "";

                String cardNo = "";

                // Mask the card number, keeping only the first and last four digits
                if (((Map<?, ?>) listmapcard.get(position)).containsKey("cardNo")
                        && ((Map<?, ?>) listmapcard.get(position)).get("cardNo") != null) {
                    String cardNumber = ((Map<?, ?>) listmapcard.get(position)).get("cardNo").toString();
                    // Keeps the first and last four characters, e.g. 6222021234567890 becomes
                    // "6222    ******    7890".
                    cardNo = cardNumber.substring(0, 4) + "    ******    " + cardNumber.substring(cardNumber.length() - 4
                            , cardNumber.length());
                }

                String cardType = "";

                if (((Map<?, ?>) listmapcard.get(position)).containsKey("cardType")
                        && ((Map<?, ?>) listmapcard.get(position)).get("cardType") != null) {
                    // Only the code "J" maps to the savings-card label; any other non-null value
                    // gets the credit-card label.
                    cardType = ((Map<?, ?>) listmapcard.get(position)).get("cardType").toString()
                            .equals("J") ? "储蓄卡" : "信用卡";
                }
                String openBankName = "";
                if (((Map<?, ?>) listmapcard.get(position)).containsKey("openBankName")
                        && ((Map<?, ?>) listmapcard.get(position)).get("openBankName") != null) {
                    openBankName = ((Map<?, ?>) listmapcard.get(position)).get("openBankName").toString();
                }

                Intent intent = new Intent();
                intent.putExtra("type", "1");

                intent.putExtra("bankIco", bankIco);
                intent.putExtra("cardId", cardId);
                intent.putExtra("cardNo", cardNo);
                intent.putExtra("cardType", cardType);
                intent.putExtra("openBankName", openBankName);

                // Result 102 with type "1" tells the caller a card was chosen. The caller gets
                // back the masked number, not the full one.
                setResult(102, intent);

                finish();
            }
        });
    }


    /**
     * Sets up listview with a one-item swipe menu, so index 0 in the menu click listener is the
     * delete button.
     */
    private void getView_popup() {

        listview = (SwipeMenuListView) findViewById(R.id.list_msg);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // Converts 90 dp to pixels for the device, e.g. 180 px at density 2.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setBackground(R.drawable.bt_pay_bg_red);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listview.setMenuCreator(creator);
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0: // delete

                        LogUtil.e("position****",position + "");

                        // A row whose isSettlmentCard value is "1" is refused with a dialog and
                        // never reaches the password step. Other rows store their cardId for the
                        // later deleteCard call and open the password pad.
                        if(listmapcard.get(position).get("isSettlmentCard").toString().equals("1")){
                            AuthUtils.showSettlementCardNotDeletableDialog(getActivity());
                        }else{
                            cardId = listmapcard.get(position).get("cardId")
                                    .toString();
                            operateDialog();
                        }

                        break;

                }
            }
        });

        listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }


    /**
     * Posts merId with an empty cardType filter and the saved token to the bind-card list
     * endpoint, showing progressDialog until a response or error arrives. Only respCode "000"
     * replaces listmapcard with ordersInfo, or with an empty list when that is missing, and sets a
     * fresh adapter. Any other code dismisses the progress dialog and changes nothing else.
     */
    public void sendAgentIdRequest() throws JSONException {
        LogUtil.i(TAG, "sendAgentIdRequest: ");
        progressDialog.show();

        String url = UrlConstants.getBindCardList();
        JSONObject js = new JSONObject();
        js.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
        js.put("cardType", "");

        new HttpRequest(getActivity()) {
            @Override
            public void onResponse(String arg0) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(arg0);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + map.toString());
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    listmapcard = map.get("ordersInfo") != null ? (List<Map<String, Object>>) map.get("ordersInfo")
                            : new ArrayList<Map<String, Object>>();
                    if (listmapcard != null) {
                        adapter = new ListCard3Adapter(getActivity(), listmapcard);

                        listview.setAdapter(adapter);

                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, js, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    /**
     * Deletes the card with the given id for the stored merId. On respCode "000" it shows a toast
     * and calls sendAgentIdRequest so the list drops the removed card; any other code only
     * dismisses the progress dialog.
     */
    public void deleteCard(final String cardId) throws JSONException {
        progressDialog.show();
        String url = UrlConstants.deleteBankCard();
        JSONObject js = new JSONObject();
        js.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
        js.put("cardId", cardId);
        js.put("appType", "android");
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String arg0) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(arg0);
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    showToast(getActivity(), "刪除成功");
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

        }.postToken(url, js, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Converts dp to whole pixels using the display density. The cast truncates, e.g. 90 dp at
     * density 2.75 gives 247 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    /**
     * Held as a field so showText, the close button and onDestroy can all dismiss the password pad
     * created in operateDialog.
     */
    private Dialog dialog;

    /**
     * Keypad keys for the digits 1 to 9 and 0, plus a delete key. They are looked up from the
     * input_paypwd3 layout each time operateDialog runs.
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

    private LinearLayout linedel;

    private ImageButton leftButton2;


    /**
     * Six masked slots; setKey fills one with "*" for each entered digit.
     */
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;

    /**
     * Builds a new bottom-aligned dialog on each call and wires every key to showText or nuberDel.
     * The entered digits live in key, which starts empty and is reset when the pad is closed or
     * six digits are reached.
     */
    private void operateDialog() {

        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View contentView = getActivity().getLayoutInflater().inflate(
                R.layout.input_paypwd3, null);
        LinearLayout line = (LinearLayout) contentView.findViewById(R.id.line_inputpaypwd);

        leftButton2 = (ImageButton) contentView.findViewById(R.id.leftButton);
        line1 = (LinearLayout) contentView.findViewById(R.id.line1);
        line2 = (LinearLayout) contentView.findViewById(R.id.line2);
        line3 = (LinearLayout) contentView.findViewById(R.id.line3);
        line4 = (LinearLayout) contentView.findViewById(R.id.line4);
        line5 = (LinearLayout) contentView.findViewById(R.id.line5);
        line6 = (LinearLayout) contentView.findViewById(R.id.line6);
        line7 = (LinearLayout) contentView.findViewById(R.id.line7);
        line8 = (LinearLayout) contentView.findViewById(R.id.line8);
        line9 = (LinearLayout) contentView.findViewById(R.id.line9);
        line0 = (LinearLayout) contentView.findViewById(R.id.line0);
        linedel = (LinearLayout) contentView.findViewById(R.id.linedel);
        TextView ti = (TextView) contentView.findViewById(R.id.title_tips);
        TextView tv_money = (TextView) contentView.findViewById(R.id.tv_tixianmoney);
        tv_money.setText("验证支付密码");
        // The title text leads to changing the payment password: it opens
        // ModifyPayPwdStep1Activity, finishes this screen and calls exitYlPay on the application.
        ti.setOnClickListener(new View.OnClickListener() {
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
                // Clears the partial entry so the next opening of the pad starts with no digits.
                key = "";
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line
                .getLayoutParams();
        // Stretches the pad to the full screen width.
        params.width = Utils.getScreenWidth(getActivity());
        line.setLayoutParams(params);
        t1 = (TextView) contentView.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) contentView.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) contentView.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) contentView.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) contentView.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) contentView.findViewById(R.id.set_trade_passw_6);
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

        // Not cancelable, so back and outside taps leave it open; only the close button or a sixth
        // digit dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Digits typed so far, at most six; showText clears it after the sixth.
     */
    private String key = "";

    /**
     * Appends one digit and refreshes the mask. At six digits it sends the verification first and
     * only then resets key, because getVerifyPassword builds its request from key and would
     * otherwise send the digest of the cleared value.
     */
    public void showText(String number) {
        key += number;
        setKey();
        if (key.length() == 6) {
            try {
                getVerifyPassword();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            key = "";
            dialog.dismiss();
        }
    }

    /**
     * Drops the last digit, e.g. "123" becomes "12"; on an empty key it does nothing.
     */
    private void nuberDel() {
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            setKey();
        }
    }

    /**
     * Blanks all six slots, then stars the first key.length() of them. For example, key "123"
     * stars t1 to t3 and leaves t4 to t6 empty.
     */
    void setKey() {
        char[] c = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < c.length; i++) {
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
        // dialog is only created by operateDialog, so it can still be null here.
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    //获取支付密码验证
    public void getVerifyPassword() throws JSONException {
        // Sends the MD5Util.md5 digest of key together with merId. On respCode "000" it continues
        // to deleteCard with the stored cardId, and any other code does nothing more. A network
        // error finishes the screen and shows the error toast.
        String url = UrlConstants.getVerifyPassword();
        progressDialog.show();
        JSONObject js = new JSONObject();
        js.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
        // Reads key synchronously here, before showText clears it.
        js.put("transPwd", MD5Util.md5(key));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String arg0) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(arg0);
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
                finish();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, js, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

}
