/*
 * Shows a paged, filterable list of order records from the order-list endpoint, with a row count,
 * a trade amount and a through amount above it. initView wires the list and buttons, then loads
 * page 1. Pull-to-refresh and the filter screen's result both go through onRefresh, which resets
 * page to 1 and replaces the list; load-more raises page and appends to the list. strtransStat,
 * type, startDate and endDate are shared by both request methods, so every page is requested under
 * the filter most recently returned. Tapping a row copies its fields into extras for the detail
 * screen.
 */
package com.project.oula.activity.home.jyjl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.adapter.MessageNewListAdapter;
import com.project.oula.http.HttpRequest;
import com.project.oula.util.UrlConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Order-type filter sent as orderType; it starts empty, so the first load is unfiltered, and
     * it is replaced by the filter screen's choice.
     */
    private String type = "";
    private View views;
    private ImageButton leftButton;
    private RelativeLayout rel_title;
    private TextView tv_title;
    private TextView tv_right;

    private TextView tv_amt;// 交易
    private TextView tv_order;
    private TextView tv_num;

    /**
     * Scratch values filled on each row tap and forwarded as extras; the click handler nulls them
     * first, so nothing carries over between taps.
     */
    private String str1;
    private String str2;
    private String str3;
    private String str4;
    private String str5;
    private String str6;
    private String str7;
    private String str_ordernum;
    private String accType;
    private String strtype;

    /**
     * mLine_jiaoyi and mLine_bishu are made visible once a filter result arrives in
     * onActivityResult.
     */
    private LinearLayout mLine_jiaoyi, mLine_zaitu, mLine_bishu;

    @Override
    public void initLayout() {
        setContentView(R.layout.messagelist);
    }

    @Override
    public void initView() {

        mLine_jiaoyi = (LinearLayout) findViewById(R.id.mLine_jiaoyi);
        mLine_zaitu = (LinearLayout) findViewById(R.id.mLine_zaitu);
        mLine_bishu = (LinearLayout) findViewById(R.id.mLine_bishu);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_amt = (TextView) findViewById(R.id.tv_amt);
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_num = (TextView) findViewById(R.id.tv_num);
        // initListView must run before setAdapter and the item listener below, because it is what
        // assigns homelistview.
        initListView();
        views = (View) findViewById(R.id.views);
        rel_title = (RelativeLayout) findViewById(R.id.rel_title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title.setText("收款交易");
        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShaixuanActivity.class);
                // Request code 102 is matched in onActivityResult, together with result code 111,
                // to pick up the chosen filters.
                startActivityForResult(intent, 102);
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts over the empty apk_list; each refresh response later builds a fresh adapter over
        // the new list.
        adapter = new MessageNewListAdapter(getActivity(), apk_list);
        homelistview.setAdapter(adapter);
        homelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every value from the previous tap, so a field missing from this row goes
                // out as a null extra rather than the last row's value.
                str1 = str2 = str3 = str4 = str5 = str6 = str7 = str_ordernum = accType = strtype = null;
                // position counts the list view's header row at position 0, so every lookup uses
                // position - 1 to reach the matching apk_list entry.
                if (apk_list.get(position - 1).containsKey("cardNo")) {
                    if (apk_list.get(position - 1).get("cardNo") != null) {
                        str1 = apk_list.get(position - 1).get("cardNo").toString();
                    }
                }
                if (apk_list.get(position - 1).containsKey("bankName")) {
                    if (apk_list.get(position - 1).get("bankName") != null) {
                        str2 = apk_list.get(position - 1).get("bankName").toString();
                    }
                }
                // Status "S" and "F" each get their own label and any other non-null status gets
                // the third label; a missing or null status leaves str3 null.
                if (apk_list.get(position - 1).containsKey("orderStatus")) {
                    if (apk_list.get(position - 1).get("orderStatus") != null) {
                        if (apk_list.get(position - 1).get("orderStatus").toString().equals("S")) {
                            str3 = "成功";
                        } else if (apk_list.get(position - 1).get("orderStatus").toString().equals("F")) {
                            str3 = "失败";
                        } else {
                            str3 = "待处理";
                        }
                    }
                }
                // The raw code is kept in strtype and also mapped to a label in str4; a code not
                // listed here, such as "150", leaves str4 null while strtype still carries "150".
                if (apk_list.get(position - 1).containsKey("orderType")) {
                    if (apk_list.get(position - 1).get("orderType") != null) {
                        strtype = apk_list.get(position - 1).get("orderType").toString();
                        if (strtype.equals("100")) {
                            str4 = "佣金_代理";
                        } else if (strtype.equals("200")) {
                            str4 = "支付宝_二维码";
                        } else if (strtype.equals("300")) {
                            str4 = "微信_二维码";
                        } else if (strtype.equals("400")) {
                            str4 = "NFC";
                        } else if (strtype.equals("500")) {
                            str4 = "银联在线";
                        } else if (strtype.equals("600")) {
                            str4 = "卡头 ";
                        } else if (strtype.equals("700")) {
                            str4 = "提现_现金";
                        } else if (strtype.equals("800")) {
                            str4 = "转账";
                        } else if (strtype.equals("110")) {
                            str4 = "佣金_流量";
                        } else if (strtype.equals("210")) {
                            str4 = "支付宝_扫码";
                        } else if (strtype.equals("220")) {
                            str4 = "支付宝_服务窗";
                        } else if (strtype.equals("310")) {
                            str4 = "微信_扫码";
                        } else if (strtype.equals("320")) {
                            str4 = "微信_公众号";
                        }else if (strtype.equals("710")) {
                            str4 = "提现_佣金";
                        }else if (strtype.equals("900")) {
                            str4 = "京东_二维码";
                        }else if (strtype.equals("910")) {
                            str4 = "京东_扫码";
                        }else if (strtype.equals("1300")) {
                            str4 = "QQ钱包_二维码";
                        }else if (strtype.equals("1310")) {
                            str4 = "QQ钱包_扫码";
                        }else if (strtype.equals("1000")) {
                            str4 = "百度钱包";
                        }else if (strtype.equals("1100")) {
                            str4 = "翼支付钱包";
                        }else if (strtype.equals("1200")) {
                            str4 = "银联钱包";
                        }

                    }
                }
                if (apk_list.get(position - 1).containsKey("orderAmt")) {
                    if (apk_list.get(position - 1).get("orderAmt") != null) {
                        str5 = apk_list.get(position - 1).get("orderAmt").toString();
                    }
                }
                if (apk_list.get(position - 1).containsKey("orderNum")) {
                    if (apk_list.get(position - 1).get("orderNum") != null) {
                        str_ordernum = apk_list.get(position - 1).get("orderNum").toString();
                    }
                }
                if (apk_list.get(position - 1).containsKey("orderFee")) {
                    if (apk_list.get(position - 1).get("orderFee") != null) {
                        str6 = apk_list.get(position - 1).get("orderFee").toString();
                    }
                }
                if (apk_list.get(position - 1).containsKey("createDateTime")) {
                    if (apk_list.get(position - 1).get("createDateTime") != null) {
                        str7 = apk_list.get(position - 1).get("createDateTime").toString();
                    }
                }
                if (apk_list.get(position - 1).containsKey("accType")) {
                    if (apk_list.get(position - 1).get("accType") != null) {
                        accType = apk_list.get(position - 1).get("accType").toString();
                    }
                }
                Intent intent = new Intent(getActivity(), MessageContentActivity.class);
                intent.putExtra("str1", str1);
                intent.putExtra("str2", str2);
                intent.putExtra("str3", str3);
                intent.putExtra("str4", str4);
                intent.putExtra("str5", str5);
                intent.putExtra("str6", str6);
                intent.putExtra("str7", str7);
                intent.putExtra("ordernum", str_ordernum);
                intent.putExtra("accType", accType);
                intent.putExtra("strtype", strtype);
                // cdType skips the containsKey check because get already returns null for an
                // absent key; only a non-null value is turned into a string.
                intent.putExtra("cdType", apk_list.get(position - 1).get("cdType") != null
                        ? apk_list.get(position - 1).get("cdType").toString() : null);
                startActivity(intent);
            }
        });
        // The first load runs with the default filters: empty transStat and orderType, null dates
        // and page 1.
        try {
            sendAgentIdRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Page number sent as pageNum; onRefresh sets it to 1, onLoadMore raises it before requesting,
     * and the load-more failure paths lower it again.
     */
    private int page = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; data is read without a null check, so this branch depends on the
        // filter screen returning extras with result code 111.
        if (requestCode == 102 && resultCode == 111) {
            Bundle b = data.getExtras();
            strtransStat = b.getString("transStat");
            type = b.getString("orderType");
            startDate = b.getString("startDate");
            endDate = b.getString("endDate");
            // onRefresh resets page to 1, so a new filter starts from the first page instead of
            // continuing the old paging.
            onRefresh();
            mLine_bishu.setVisibility(View.VISIBLE);
            mLine_jiaoyi.setVisibility(View.VISIBLE);
        }
    }

    private String startDate;
    private String endDate;

    /**
     * 订单列表请求
     *
     * @throws JSONException
     */
    public void sendAgentIdRequest() throws JSONException {
        // Both callbacks dismiss this dialog, whether the call succeeds or fails.
        progressDialog.show();

        String url = UrlConstants.getqueryOrderListUrl();
        JSONObject mJSONObject = new JSONObject();
        mJSONObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        mJSONObject.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
        mJSONObject.put("transStat", strtransStat);
        mJSONObject.put("orderType", type);
        mJSONObject.put("startDate", startDate);
        mJSONObject.put("endDate", endDate);
        // pageNum goes out as a number while pageSize is sent as the string "10".
        mJSONObject.put("pageNum", page);
        mJSONObject.put("pageSize", "10");
        mJSONObject.put("appType", "android");
        HttpRequest sendBusiRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                // onLoad runs before any parsing, so the pull indicator stops even when respCode
                // is missing and the method returns early with the old list still shown.
                onLoad();
                progressDialog.dismiss();
                Map<String, Object> result = parseJsonMap(response);
                if (result.get("respCode") == null)
                    return;
                if (result.get("respCode").toString().equals("000")) {

                    // Replaces the list reference rather than clearing it, which is why a new
                    // adapter is built over it on the next lines; later load-more responses append
                    // to this same list.
                    apk_list = (List<Map<String, Object>>) result.get("ordersInfo");
                    adapter = new MessageNewListAdapter(getActivity(), apk_list);
                    homelistview.setAdapter(adapter);
                    // The count label shows rows loaded so far, not a server total: after two full
                    // pages of ten it reads 20.
                    tv_num.setText(apk_list.size() + "笔");
                    // A missing tradeAmt or throughAmt shows as ¥0.00 instead of leaving the
                    // previous figure on screen.
                    if (result.containsKey("tradeAmt")) {
                        tv_amt.setText("¥" + result.get("tradeAmt").toString());
                    } else {
                        tv_amt.setText("¥0.00");
                    }

                    if (result.containsKey("throughAmt")) {
                        tv_order.setText("¥" + result.get("throughAmt").toString());
                    } else {
                        tv_order.setText("¥0.00");
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                onLoad();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        sendBusiRequest.postToken(url, mJSONObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    private String strtransStat = "";

    private XListView homelistview;
    private MessageNewListAdapter adapter;
    private List<Map<String, Object>> apk_list = new ArrayList<>();

    private void initListView() {
        homelistview = (XListView) findViewById(R.id.homelistview);
        // Enables pull-to-refresh, load-more and automatic loading at the end of the list; the
        // callbacks land in onRefresh and onLoadMore of this class.
        homelistview.setPullRefreshEnable(true);
        homelistview.setPullLoadEnable(true);
        homelistview.setAutoLoadEnable(true);
        homelistview.setXListViewListener(this);
        homelistview.setRefreshTime(getTime());
    }

    /**
     * 订单列表加载更多请求
     *
     * @throws JSONException
     */
    public void sendAgentIdRequestMore() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getqueryOrderListUrl();
        JSONObject mJSONObject = new JSONObject();
        mJSONObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        mJSONObject.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
        mJSONObject.put("transStat", strtransStat);
        mJSONObject.put("orderType", type);
        mJSONObject.put("startDate", startDate);
        mJSONObject.put("endDate", endDate);
        mJSONObject.put("pageNum", page);
        mJSONObject.put("pageSize", "10");
        mJSONObject.put("appType", "android");
        HttpRequest sendBusiRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> result = parseJsonMap(response);
                if (result.get("respCode") != null) {
                    if (result.get("respCode").toString().equals("000")) {
                        // Appends the new page to apk_list and notifies the current adapter
                        // instead of rebuilding it, so rows already shown keep their place.
                        List<Map<String, Object>> apk_list2 = (List<Map<String, Object>>) result
                                .get("ordersInfo");
                        for (int i = 0; i < apk_list2.size(); i++) {
                            apk_list.add(apk_list2.get(i));
                        }
                        adapter.notifyDataSetChanged();

                        onLoad();
                        // An empty page only brings a toast; page stays raised, so the next
                        // load-more asks for the page after it.
                        if (apk_list2.size() == 0) {
                            showToast(getActivity(), "暂无数据");
                        }

                        tv_num.setText(apk_list.size() + "笔");
                        if (result.containsKey("tradeAmt")) {
                            tv_amt.setText("¥" + result.get("tradeAmt").toString());
                        } else {
                            tv_amt.setText("¥0.00");
                        }

                        if (result.containsKey("throughAmt")) {
                            tv_order.setText("¥" + result.get("throughAmt").toString());
                        } else {
                            tv_order.setText("¥0.00");
                        }
                    } else {
                        // A non-"000" code undoes the increment from onLoadMore, so the retry asks
                        // for the same page: if page 3 fails, page falls back to 2 and the next
                        // load-more requests 3 again.
                        page--;
                        onLoad();
                    }
                } else {
                    page--;
                    onLoad();
                }
            }

            @Override
            public void onErrorResponse() {
                // A network failure rolls page back the same way as a rejected response, and also
                // stops the indicators before the toast.
                page--;
                onLoad();
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        sendBusiRequest.postToken(url, mJSONObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Formats the current time as month-day hour:minute for the list's last-refresh label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        try {
            sendAgentIdRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLoadMore() {

        // Raised before the request so pageNum names the next page; sendAgentIdRequestMore lowers
        // it again when the request fails.
        page++;
        try {
            sendAgentIdRequestMore();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one started, and stamps the
     * refresh time.
     */
    private void onLoad() {
        homelistview.stopRefresh();
        homelistview.stopLoadMore();
        homelistview.setRefreshTime(getTime());
    }

}
