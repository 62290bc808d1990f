/*
 * Home screen that shows a banner image, a scrolling notice line and a server-driven grid of
 * entries, and opens payment, scan, bill and web screens from its tiles. On each resume it reads
 * the HIDE preference to choose between the full and the reduced layout, refreshes user info, and
 * then sends three token-authenticated requests. Their callbacks fill mBannerList, mAdvertisements
 * and mapdatas. Those lists then drive mIma_upgrade, the tv_notice marquee (updated through
 * mHandler) and GridAdapter. Navigation is gated on getUserState checks. When the versionShow
 * preference is "0", a three-step guide overlay chain runs once, and runtime camera and location
 * permission results are handled here too.
 */
package com.project.oula.activity.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.bean.GetBanner;
import com.evtevia.view.util.PerEvent;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PromptEvent;
import com.evtevia.view.view.GuideView;
import com.evtevia.view.view.MyGuideView;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.fk.FkCodeActivity;
import com.project.oula.activity.home.jyjl.TransactActivity;
import com.project.oula.activity.home.sk.SK_Setting_AmtActivity_new;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.qr.QrActivity;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;
import com.project.oula.util.WeixinShareManager;
import com.project.oula.util.url.getUserInfo;
import com.project.oula.util.url.getUserState;
import com.project.oula.wxUtils.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener so initView can register the fixed tiles; onClick
 * dispatches on the clicked view's id, while grid cells and the banner image get their own
 * anonymous listeners.
 */
public class FuzhuActivityTwo extends BaseActivity implements View.OnClickListener {
    /**
     * Created and registered in initLayout; the grid's share click may replace it with a new
     * instance before sending a request.
     */
    private IWXAPI api;
    /**
     * Displays the entries in mapdatas through GridAdapter; it is hidden whenever hide is not "0".
     */
    private MyGuideView gridview;
    private LinearLayout mFuzhuMain;
    private LayoutInflater layoutInflater;
    private ImageView mIma_upgrade;
    private ImageView mIma_jyzd;
    private ImageView mIma_sk;
    private ImageView mIma_sys;
    private ImageView mIma_fk;
    /**
     * Recreated on every onResume and attached again when getDisplaySwitch replaces mapdatas,
     * which makes the grid redraw.
     */
    private GridAdapter gridAdapter;

    private TextView tv_notice;

    /**
     * Notice texts from getUser_text. handleCon joins them into the marquee, while a tv_notice
     * click shows only the first one.
     */
    private ArrayList<String> mAdvertisements = new ArrayList<>();
    private String url_bank2 = "http://travel.example/bank/bank_super.html";
    private String url_huan = "http://download.example";
    private String url_huan2 = "http://app.hicloud.com/";
    /**
     * Fallback target for the banner image when no banner loaded and hide is "0"; the agentId
     * query parameter is appended before it is opened.
     */
    private String url_bx = "http://travel.example/bbpuser/quartet.html";
    private String url_jieqian = "http://travel.example/bank/loan.html";
    private LinearLayout sy_mLine_sys;

    private LinearLayout sy_mLine_sk;
    private LinearLayout sy_mLine_fk;

    private GuideView guideView;
    private GuideView guideView2;
    private GuideView guideViewfk;

    private ImageView sy_mImage_dlsy;
    private LinearLayout sy_mLine_jyzd2;

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * two must stay different.
     */
    private static int CAMERA = 10;
    private static int ACCESS_FINE_LOCATION = 20;
    /**
     * The what value setGD_text sends to mHandler; handleCon acts only on this value.
     */
    private final int HOME_AD_RESULT = 1;

    /**
     * Replaced in onResume from the MERID preference before getBanner and getUser_text put it into
     * their request bodies.
     */
    private String merId = "2";
    /**
     * "0" means the full home layout with grid, pay tiles and guide; any other value shows only
     * mLin_hide1. The default is "1" both here and when the preference is missing.
     */
    private String hide = "1";
    /**
     * Grid entries, each a map read for the keys img, name, type and webUrl; getDisplaySwitch
     * replaces the whole list rather than merging into it.
     */
    private List<Map<String, Object>> mapdatas = new ArrayList<>();
    private LinearLayout mLin_hide1;
    /**
     * Filled by getBanner; only the element at index 0 is displayed or opened.
     */
    private ArrayList<GetBanner> mBannerList = new ArrayList<>();
    /**
     * Single-element permission arrays; the code reads only index 0, and startRequestPermission
     * passes the whole array.
     */
    private String[] permissions2 = {"android.permission.ACCESS_FINE_LOCATION"};
    private String[] permissions = {"android.permission.CAMERA"};

    private String location = "";
    /**
     * The "self" preferences file that holds the ProtocolShow and versionShow flags.
     */
    private SharedPreferences sp;

    /**
     * Sets the layout, starts the inherited location client and registers the WeChat API with the
     * app id from resources, so share requests from the grid can be sent later.
     */
    @Override
    public void initLayout() {
        Utils.SetHide(getActivity());
        setContentView(R.layout.activity_fz_tow);
        mLocationClient.start();
        layoutInflater = LayoutInflater.from(getActivity());

        api = WXAPIFactory.createWXAPI(getActivity(), getResources().getString(R.string.WXAppId), false);
        api.registerApp(getResources().getString(R.string.WXAppId));
    }

    /**
     * Looks up views and registers the fixed tiles; setGD_banner later replaces the listener set
     * here on mIma_upgrade.
     */
    @Override
    public void initView() {
        sp = getSharedPreferences("self", Context.MODE_PRIVATE);
        gridview = (MyGuideView) findViewById(R.id.GridView);
        mFuzhuMain = (LinearLayout) findViewById(R.id.mFuzhuMain);
        sy_mImage_dlsy = (ImageView) findViewById(R.id.sy_mImage_dlsy);
        mIma_upgrade = (ImageView) findViewById(R.id.mIma_upgrade);
        mIma_jyzd = (ImageView) findViewById(R.id.mIma_jyzd);
        mIma_sk = (ImageView) findViewById(R.id.mIma_sk);
        mIma_sys = (ImageView) findViewById(R.id.mIma_sys);
        mIma_fk = (ImageView) findViewById(R.id.mIma_fk);

        tv_notice = (TextView) findViewById(R.id.tv_notice);
        sy_mLine_sk = (LinearLayout) findViewById(R.id.sy_mLine_sk);
        sy_mLine_fk = (LinearLayout) findViewById(R.id.sy_mLine_fk);
        sy_mLine_sys = (LinearLayout) findViewById(R.id.sy_mLine_sys);
        sy_mLine_jyzd2 = (LinearLayout) findViewById(R.id.sy_mLine_jyzd2);
        mLin_hide1 = (LinearLayout) findViewById(R.id.mLin_hide1);

        sy_mLine_sk.setOnClickListener(this);
        sy_mLine_fk.setOnClickListener(this);
        sy_mLine_sys.setOnClickListener(this);
        sy_mLine_jyzd2.setOnClickListener(this);
        mIma_upgrade.setOnClickListener(this);
        tv_notice.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.SetHide(getActivity());
        // Read again on every resume so a HIDE change made on another screen takes effect. The
        // same value is later used by getUser_text, setGD_banner and the guide check.
        hide = PreferencesUtils.getString(getActivity(), PreferencesUtils.HIDE, "1");
        LogUtil.i("hide：" + hide);
        // Example: hide "0" and PAYMENTTYPE "2" gives the pay tile and grid visible with the fk
        // tile gone; PAYMENTTYPE "1" also shows the fk tile.
        if (hide.equals("0")) {
            sy_mLine_sk.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.VISIBLE);
            mLin_hide1.setVisibility(View.GONE);
            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.PAYMENTTYPE).equals("1")) {
                sy_mLine_fk.setVisibility(View.VISIBLE);
            } else {
                sy_mLine_fk.setVisibility(View.GONE);
            }
        } else {
            // Reduced layout: only mLin_hide1 stays visible, so the tiles the guide overlays point
            // at are gone.
            mLin_hide1.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
            sy_mLine_fk.setVisibility(View.GONE);
            sy_mLine_sk.setVisibility(View.GONE);
        }
        try {
            // Must be read before getBanner and getUser_text run, because both send merId in their
            // bodies.
            merId = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID);
            getUserInfo userInfo = getUserInfo.getInstance(getActivity(), progressDialog);
            userInfo.geturlinfo();
            // On success, ProtocolShow is set to "0" whenever ISPROTOCOL is "1". A PromptEvent is
            // then posted on the EventBus for any subscriber.
            userInfo.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
                @Override
                public void getDataSuccess() {
                    LogUtil.i("getUserInfo 回调");
                    if (PreferencesUtils.getString(getActivity(), PreferencesUtils.ISPROTOCOL).equals("1")) {
                        sp.edit().putString("ProtocolShow", "0").commit();
                    }
                    LogUtil.i("ProtocolShow:" + sp.getString("ProtocolShow", "0"));
                    EventBus.getDefault().post(new PromptEvent());
                }
            });

            //获取轮播动态
            getBanner();

            //获取跑马灯
            getUser_text();
            // A fresh adapter reads mapdatas, which still holds the previous load's list until
            // getDisplaySwitch answers.
            gridAdapter = new GridAdapter();
            gridview.setAdapter(gridAdapter);

            //请求九宫格动态
            getDisplaySwitch();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLocationClient.start();
        LogUtil.i("显示蒙层","初始判断");
        LogUtil.i("显示蒙层","versionShow "+sp.getString("versionShow", ""));
        LogUtil.i("显示蒙层","versionName "+sp.getString("versionName", ""));
        // versionShow defaults to "0", so a first run shows the guide. The chain writes "1" only
        // when it finishes, and it runs only in the full layout, whose tiles it targets.
        if (sp.getString("versionShow", "0").equals("0")) {
            LogUtil.i("显示蒙层","显示");
            if (hide.equals("0")) {
                setGuideView();
            }
        }

    }

    /**
     * Builds three overlays, each a circle of radius 180 on one tile with its image below, and
     * shows only the first. Each click callback hides its own overlay and opens the next, in the
     * order sk, then sys, then fk. Whichever step ends the chain stores versionShow "1", so a
     * chain left halfway starts over on the next resume.
     */
    private void setGuideView() {
        ImageView imageView1 = new ImageView(this);
        imageView1.setImageResource(R.drawable.ceshi1);
        imageView1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView imageView2 = new ImageView(this);
        imageView2.setImageResource(R.drawable.ceshi2);
        imageView2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView imageView3 = new ImageView(this);
        imageView3.setImageResource(R.drawable.ceshi3);
        imageView3.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        mIma_sk = (ImageView) findViewById(R.id.mIma_sk);
        mIma_sys = (ImageView) findViewById(R.id.mIma_sys);
        mIma_fk = (ImageView) findViewById(R.id.mIma_fk);

        guideView = GuideView.Builder.newInstance(this)
                .setTargetView(mIma_sk)//设置目标
                .setCustomGuideView(imageView1)
                .setDirction(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)   // 设置圆形显示区域，
                .setRadius(180)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Hiding before showing keeps only one overlay on screen at a time.
                        guideView.hide();
                        guideView2.show();
                    }
                })
                .build();


        guideView2 = GuideView.Builder.newInstance(this)
                .setTargetView(mIma_sys)//设置目标
                .setCustomGuideView(imageView2)
                .setDirction(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)   // 设置圆形显示区域，
                .setRadius(180)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        LogUtil.i(sy_mLine_fk.getVisibility()==View.VISIBLE);
                        guideView2.hide();
                        // The fk step appears only when its tile is visible (PAYMENTTYPE "1");
                        // otherwise the chain ends here and the guide is marked as seen.
                        if (sy_mLine_fk.getVisibility()==View.VISIBLE)
                            guideViewfk.show();
                        else sp.edit().putString("versionShow","1").commit();
                    }
                })
                .build();


        guideViewfk = GuideView.Builder.newInstance(this)
                .setTargetView(mIma_fk)//设置目标
                .setCustomGuideView(imageView3)
                .setDirction(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)   // 设置圆形显示区域，
                .setRadius(180)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideViewfk.hide();
                        // Last step: marks the guide as seen so onResume no longer builds it.
                        sp.edit().putString("versionShow","1").commit();
                    }
                })
                .build();
        // Only the first overlay is shown here; the rest are reached through the click callbacks.
        guideView.show();
    }

    /**
     * Hides any overlays that exist; the null checks cover resumes where setGuideView never ran.
     * Because versionShow stays "0" until the chain completes, the next resume restarts from the
     * first overlay.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (guideView != null)
            guideView.hide();
        if (guideView2 != null)
            guideView2.hide();
        if (guideViewfk != null)
            guideViewfk.hide();
    }

    // 点击触发
    @Override
    public void onClick(View v) {
        // Each branch opens its screen only when every listed getUserState check returns true;
        // otherwise the click has no visible effect here.
        switch (v.getId()) {
            // Receiving needs the auth and bank checks; the fk and sys tiles also need the
            // live-test check.
            case R.id.sy_mLine_sk:
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState())
                    startActivity(new Intent(this, SK_Setting_AmtActivity_new.class));
                break;
            case R.id.sy_mLine_fk:
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState()
                        && getUserState.getInstance(getActivity()).UserLiveTestState())
                    startActivity(new Intent(this, FkCodeActivity.class));
                break;
            case R.id.sy_mLine_sys:
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState()
                        && getUserState.getInstance(getActivity()).UserLiveTestState())
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(getActivity(), permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                            EventBus.getDefault().post(new PerEvent());
                        } else {
                            location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
                            LogUtil.i("location", location);
                            Intent intent1 = new Intent(getActivity(), QrActivity.class);
                            intent1.putExtra("title", "扫一扫");
                            intent1.putExtra("text", "将二维码放入框内，即可自动扫描");
                            startActivity(intent1);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), QrActivity.class);
                        intent.putExtra("title", "扫一扫");
                        intent.putExtra("text", "将二维码放入框内，即可自动扫描");
                        startActivity(intent);
                    }
                break;
            case R.id.sy_mLine_jyzd:
                if (getUserState.getInstance(getActivity()).UserAuthState())
                    startActivity(new Intent(getActivity(), TransactActivity.class));
                break;
            // The bill list needs only the auth check.
            case R.id.sy_mLine_jyzd2:
                if (getUserState.getInstance(getActivity()).UserAuthState())
                    startActivity(new Intent(getActivity(), TransactActivity.class));
                break;
            case R.id.mIma_upgrade:
                break;
            // Shows only the first notice in a dialog. The size guard matters before the first
            // response, since handleCon adds fallback entries once it has run.
            case R.id.tv_notice:
                if (mAdvertisements.size() > 0)
                    AuthUtils.showDialogNotice(getActivity(), "快报", mAdvertisements.get(0).toString());
                break;
            // Both ids open the member page, but only when MEMBERSTATUS is "1" and the auth check
            // passes.
            case R.id.sy_mLine_kthy:
            case R.id.sy_mLine_kthy2:
                if (PreferencesUtils.getString(getActivity(), PreferencesUtils.MEMBERSTATUS, "0").equals("1"))
                    if (getUserState.getInstance(getActivity()).UserAuthState()) {
                        Intent intent = new Intent(getActivity(), XYKtActivity.class);
                        intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_member());
                        startActivity(intent);
                    }
                break;
            default:
                break;
        }
    }


    /**
     * Posts merId and type "1" with the stored token. On respCode "000" every channelInfo entry
     * adds its text1, or a fixed launch message when hide is not "0", so the count matches the
     * server list either way. Both the success and the error path end in setGD_text, so the
     * marquee refreshes every time.
     */
    public void getUser_text() throws JSONException {
        String url = UrlConstants.getTextList();
        JSONObject json = new JSONObject();
        json.put("merId", merId);
        json.put("type", "1");

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                Map<String, Object> datainfos = parseJsonMap(response);
                LogUtil.i(TAG, "onResponse: " + datainfos.toString());
                // Cleared before the code check, so an unexpected respCode leaves the list empty
                // and handleCon supplies fallbacks. The error path does not clear, so the previous
                // texts stay.
                mAdvertisements.clear();
                if (datainfos.get("respCode") != null) {
                    if (datainfos.get("respCode").toString().equals("000")) {
                        List<Map<String, Object>> channelInfo = (List<Map<String, Object>>) datainfos.get("channelInfo");
                        if (channelInfo.size() > 0) {
                            for (Map<String, Object> channelInfos : channelInfo) {
                                if (hide.equals("0"))
                                    mAdvertisements.add(channelInfos.get("text1").toString());
                                else
                                    mAdvertisements.add("恭喜APP上线啦");
                            }
                        }
                    }
                }
                setGD_text();
            }

            @Override
            public void onErrorResponse() {
                setGD_text();
            }
        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //九宫格动态
    public void getDisplaySwitch() throws JSONException {
        // Creates the loading dialog only if none exists yet, and sends an empty JSON body. This
        // endpoint accepts respCode "9999" or "0000", four digits, unlike the "000" the other two
        // requests check.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(this);
        }
        progressDialog.show();
        String url = UrlConstants.getDisplaySwitch();
        JSONObject json = new JSONObject();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                Map<String, Object> datainfos = parseJsonMap(response);
                LogUtil.i(TAG, "onResponse: " + datainfos.toString());
                progressDialog.dismiss();
                if (datainfos.get("respCode") != null) {
                    if (datainfos.get("respCode").toString().equals("9999") || datainfos.get("respCode").toString().equals("0000")) {
                        mapdatas.clear();
                        // Replaces the field outright. A missing list becomes an empty one, so
                        // getCount returns 0 and the grid is blank rather than failing.
                        mapdatas = (List<Map<String, Object>>) datainfos.get("list");
                        if (mapdatas == null)
                            mapdatas = new ArrayList<>();
                        LogUtil.i(mapdatas.toString());
                        // Setting the adapter again makes the grid rebuild its cells from the new
                        // list.
                        gridview.setAdapter(gridAdapter);
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // On failure the grid keeps whatever list it had, and the user gets the generic
                // error toast.
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //生成订单号
    private String buildTransaction(final String str) {
        // Builds the tag sent with the WeChat request: the prefix followed by the current time in
        // milliseconds, e.g. "webpage" at 12345 ms gives "webpage12345"; a null prefix gives just
        // the millis.
        return (str == null) ? String.valueOf(System.currentTimeMillis()) : str + System.currentTimeMillis();
    }

    //查轮播图
    public void getBanner() throws JSONException {
        String url = UrlConstants.getBannerInfoData();
        JSONObject json = new JSONObject();
        json.put("merId", merId);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                Map<String, Object> datainfos = parseJsonMap(response);
                LogUtil.i(TAG, "getBanner onResponse: " + datainfos.toString());
                // Cleared before parsing so banners from an earlier resume never mix with the new
                // response.
                mBannerList.clear();
                if (datainfos.get("respCode") != null) {
                    if (datainfos.get("respCode").toString().equals("000")) {
                        List<Map<String, Object>> channelInfo = (List<Map<String, Object>>) datainfos.get("banners");
                        if (channelInfo.size() > 0) {
                            for (Map<String, Object> channelInfos : channelInfo) {
                                GetBanner getBanner = new GetBanner(channelInfos.get("imgUrl").toString(), channelInfos.get("actionUrl").toString(), channelInfos.get("name").toString());
                                mBannerList.add(getBanner);
                            }
                            LogUtil.i(TAG, "onResponse: mBannerList " + mBannerList.toString());
                            setGD_banner(0);
                        } else
                            setGD_banner(1);
                    } else
                        setGD_banner(1);
                } else
                    setGD_banner(1);
            }

            @Override
            public void onErrorResponse() {
                setGD_banner(1);
            }
        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //设置轮播图
    private void setGD_banner(final int i) {
        // Mode 0 loads the first banner's image, e.g. imgUrl "a.png" from SERVER_IP +
        // "/getImage/a.png", and its click opens that banner's actionUrl with agentId appended. In
        // both modes, when IF_SERVER_IP is true the click opens a fixed payResult page instead.
        if (i == 0) {
            LogUtil.i(TAG, "setGD_banner: " + i);
            Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + mBannerList.get(0).getImgUrl(), mIma_upgrade);
            mIma_upgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UrlConstants.IF_SERVER_IP) {
                        Intent intent = new Intent(getActivity(), XYKtActivity.class);
                        intent.putExtra("text", "免费赠险");
                        intent.putExtra("content", UrlConstants.SERVER_WEB_IP + "/flypay/html/ceshi/pay/payResult.html?type=0");
                        startActivity(intent);
                    } else {
                        if (getUserState.getInstance(getActivity()).UserAuthState()) {
                            // An empty actionUrl makes the click do nothing; the auth check runs
                            // first either way.
                            if (mBannerList.get(0).getActionUrl().length() > 0) {
                                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                                intent.putExtra("content", mBannerList.get(0).getActionUrl() + "?agentId=" + HttpRequest.agentId);
                                intent.putExtra("text", mBannerList.get(0).getName());
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        } else {
            // Mode 1 keeps the current image. In the reduced layout the listener from initView
            // stays, and its mIma_upgrade case takes no action.
            if (hide.equals("0")) {
                mIma_upgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UrlConstants.IF_SERVER_IP) {
                            Intent intent = new Intent(getActivity(), XYKtActivity.class);
                            intent.putExtra("text", "免费赠险");
                            intent.putExtra("content", UrlConstants.SERVER_WEB_IP + "/flypay/html/ceshi/pay/payResult.html?type=0");
                            startActivity(intent);
                        } else {
                            if (getUserState.getInstance(getActivity()).UserAuthState()) {
                                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                                intent.putExtra("content", url_bx + "?agentId=" + HttpRequest.agentId);
                                intent.putExtra("text", "免费赠险");
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 0 requests the camera with code CAMERA; any other value requests fine location with
     * ACCESS_FINE_LOCATION. The outcome arrives in onRequestPermissionsResult.
     */
    private void startRequestPermission(int i) {
        if (i == 0)
            ActivityCompat.requestPermissions(this, permissions, CAMERA);
        else
            ActivityCompat.requestPermissions(this, permissions2, ACCESS_FINE_LOCATION);
    }

    /**
     * Set true when the last request for that permission was denied; isPermission2 switches the
     * location dialog to the go-to-settings wording.
     */
    private boolean isPermission1 = false;
    private boolean isPermission2 = false;

    //手动设置权限弹出框
    public void showPermissionsDialog(final int i) {
        final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        dialogs.setCanceledOnTouchOutside(false);
        View dialogView;
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dailog_04, null);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        TextView message2 = (TextView) dialogView.findViewById(R.id.message2);
        Button determine = (Button) dialogView.findViewById(R.id.determine);
        determine.setText("允许");
        message2.setVisibility(View.VISIBLE);
        if (i == 0) {
            message.setText("获取“相机”权限被拒绝过，请点击设置后手动设置“相机”权限为允许。");
            determine.setText("设置");
        } else {
            message.setText("为了保证您正常、安全地使用" + getResources().getString(R.string.app_name) + ",当我们需要获取“定位”权限时，请点击允许。");
            if (isPermission2) {
                message.setText("获取“定位”权限被拒绝过，请点击设置后手动设置“定位”权限为允许。");
                determine.setText("设置");
            }
        }
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.StartSettingAPP(getActivity());
                dialogs.dismiss();
            }
        });
        dialogs.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes this activity as well as the dialog. Returning false leaves the key
                // to the dialog's normal handling too.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    finish();
                    dialogs.dismiss();
                }
                return false;
            }
        });
        dialogs.setContentView(dialogView);
        dialogs.show();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == CAMERA) {
            if (Build.VERSION.SDK_INT >= 23) {
                // An empty grantResults, as when the request is interrupted, fails the length
                // check and so follows the granted branch.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "onRequestPermissionsResult:CAMERA 权限获取失败");
                    showToast("“相机”权限可能被禁止，请手动赋予“相机”权限");
                    isPermission1 = true;
                } else {
                    isPermission1 = false;
                    LogUtil.i(TAG, "onRequestPermissionsResult: CAMERA权限获取成功 ");
                }
            }
        }
        if (requestCode == ACCESS_FINE_LOCATION) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "onRequestPermissionsResult:定位 权限获取失败");
                    showToast("“定位”权限可能被禁止，请手动赋予“定位”权限");
                    isPermission2 = true;
                } else {
                    isPermission2 = false;
                    location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
                    // A stored location shorter than two characters is replaced by
                    // Utils.getCSname. The result is cached only if it contains the character 市,
                    // so other values are looked up again next time.
                    if (location.length() < 2) {
                        location = Utils.getCSname(getApplicationContext());
                        if (location.contains("市"))
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, location);
                    }
                    LogUtil.i(TAG, "onRequestPermissionsResult:定位 权限获取成功" + location);
                    // After a location grant the scanner opens directly, with the resolved
                    // location as an extra.
                    Intent intent = new Intent(getActivity(), QrActivity.class);
                    intent.putExtra("location", location);
                    startActivity(intent);
                }
            }
        }
    }

    private void setGD_text() {
        // Routes the marquee update through mHandler so handleCon runs on the handler's thread,
        // whichever thread the response callback uses.
        mHandler.sendEmptyMessage(HOME_AD_RESULT);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            handleCon(msg);
        }
    };

    private void handleCon(final Message msg) {

        if (msg.what == HOME_AD_RESULT) {
            // When no texts arrived, two identical fallback headlines are added so the marquee
            // always has content.
            if (mAdvertisements.size() < 1) {
                mAdvertisements.add("澳门行政官对话马云，功能打造智慧澳门");
                mAdvertisements.add("澳门行政官对话马云，功能打造智慧澳门");
            }
            String test = "";
            // Each entry is followed by a run of spaces as a gap, e.g. ["A","B"] becomes "A" + gap
            // + "B" + gap.
            for (int i = 0; i < mAdvertisements.size(); i++)
                test += mAdvertisements.get(i).toString() + "           ";
            LogUtil.i(TAG, "handleMessage: text " + test);
            // The server texts can carry the HTML entities &ldquo; and &rdquo;, which are turned
            // into the curly quote characters.
            test = test.replace("&ldquo;", "“");
            test = test.replace("&rdquo;", "”");
            tv_notice.setText(test);
            tv_notice.setFocusable(true);
            // Focus plus a repeat limit of -1 keeps the marquee scrolling indefinitely.
            tv_notice.setMarqueeRepeatLimit(-1);
        }
    }

    /**
     * Reads the mapdatas field on every call, so replacing the list and calling setAdapter again
     * refreshes the grid. Cells are inflated from the jiugongge layout and recycled through
     * ViewHolder tags.
     */
    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mapdatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mapdatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled cell reuses the holder stored in its tag, which saves repeated
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.jiugongge, parent, false);
                holder.mIma_jyzd = (ImageView) convertView.findViewById(R.id.mIma_jyzd);
                holder.mText_text = (TextView) convertView.findViewById(R.id.mText_text);
                holder.mLin = (LinearLayout) convertView.findViewById(R.id.mLin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LogUtil.i("gridview,"+gridview.getHeight());
            LogUtil.i("gridview,"+holder.mLin.getHeight());
            ShowText(position, holder);
            return convertView;
        }

        /**
         * A missing img passes an empty URL to ImageLoadView, and a missing name shows the
         * fallback label. The click listener is bound again on every call because a recycled cell
         * still carries the previous position's listener.
         */
        private void ShowText(final int position, final ViewHolder holder) {
            Utils.ImageLoadView((mapdatas.get(position).containsKey("img") ? mapdatas.get(position).get("img").toString() : ""), holder.mIma_jyzd);
            holder.mText_text.setText((mapdatas.get(position).containsKey("name") ? mapdatas.get(position).get("name").toString() : "无"));
            holder.mLin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "mLin_Use: position=" + position);

                    LogUtil.i(mapdatas.get(position).get("type"));
                    LogUtil.i(mapdatas.get(position).get("img"));
                    LogUtil.i(mapdatas.get(position).get("name"));
                    LogUtil.i(mapdatas.get(position).get("webUrl"));


                    // The type value must parse as an integer. Type 2 entries are web links: names
                    // containing 公众号 are shared to WeChat, and others open in XYKtActivity, e.g.
                    // webUrl "u" gives content "u?agentId=" + agentId. Any other type is matched
                    // on its name, and names that match neither branch do nothing.
                    if (Integer.valueOf(mapdatas.get(position).get("type").toString()) == 2) {
                        if (mapdatas.get(position).get("name").toString().contains("公众号")) {
                            String content = mapdatas.get(position).get("webUrl").toString();
                            LogUtil.i("进入分享功能");
                            final WeixinShareManager weixinShareManager = WeixinShareManager.getInstance(getActivity());
                            // WeChat client must support at least this API level
                            boolean iswxapi = api.getWXAppSupportAPI() >= 570425345;
                            // Below that API level, sharing goes through WeixinShareManager, using
                            // the entry's name as both title and description and 0 as the second
                            // argument.
                            if (!iswxapi)
                                weixinShareManager.shareByWeixin(weixinShareManager.new ShareContentWebpage(mapdatas.get(position).get("name").toString(), mapdatas.get(position).get("name").toString(), mapdatas.get(position).get("webUrl").toString(), R.drawable.ic_launcher512), 0);
                            if (iswxapi) {
                                // Replaces the api field, so later clicks use this new registered
                                // instance.
                                api = WXAPIFactory.createWXAPI(getActivity(), getResources().getString(R.string.WXAppId));
                                api.registerApp(getResources().getString(R.string.WXAppId));
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = content;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = mapdatas.get(position).get("name").toString();
                                msg.description = mapdatas.get(position).get("name").toString();
                                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                                // The launcher icon is decoded and converted to bytes to serve as
                                // the share thumbnail.
                                msg.thumbData = Util.bmpToByteArray(thumb, true);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                // WXSceneSession sends the page link to a chat session, not to a
                                // timeline.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                api.sendReq(req);
                                LogUtil.i("手机内已安装微信");
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), XYKtActivity.class);
                            intent.putExtra("content", mapdatas.get(position).get("webUrl").toString() + "?agentId=" + HttpRequest.agentId);
                            intent.putExtra("text", mapdatas.get(position).get("name").toString());
                            startActivity(intent);
                        }
                    } else {
                        if (mapdatas.get(position).get("name").toString().contains("账单")) {
                            if (getUserState.getInstance(getActivity()).UserAuthState())
                                startActivity(new Intent(getActivity(), TransactActivity.class));
                        } else if (mapdatas.get(position).get("name").toString().contains("会员")) {
                            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.MEMBERSTATUS, "0").equals("1"))
                                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                                    Intent intent = new Intent(getActivity(), XYKtActivity.class);
                                    intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_member());
                                    startActivity(intent);
                                }
                        }
                    }
                }
            });
        }

        /**
         * Caches the three views of one cell; it is stored in the cell's tag by getView.
         */
        private class ViewHolder {
            private ImageView mIma_jyzd;
            private TextView mText_text;
            private LinearLayout mLin;
        }
    }
}
