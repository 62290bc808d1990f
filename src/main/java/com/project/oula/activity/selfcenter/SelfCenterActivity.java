/*
 * Shows the user's personal-center screen and runs its actions. It fills the labels from values
 * cached in PreferencesUtils, refreshes them on every onResume through getUserInfo, and redraws
 * badges and the membership card in that callback. It also lets the user pick a new avatar, crop
 * it and upload it as a multipart request, and it switches the account role with SetRoleType.
 * State is shared through the private "self" SharedPreferences (sp), which holds the one-time
 * flags gwcShow and versionShowSele, plus the hide switch and the loading dialog. onResume depends
 * on sp, progressDialog and the views that initView assigns, so initView must run first.
 */
package com.project.oula.activity.selfcenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evtevia.view.RoundImageView;
import com.evtevia.view.util.PerEvent;
import com.evtevia.view.util.PickUtils;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PromptEvent;
import com.evtevia.view.view.GuideView;
import com.evtevia.view.view.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.card.CardListActivity;
import com.project.oula.activity.home.qianbao.WalletActivity;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.code.MyCodeActivity;
import com.project.oula.activity.selfcenter.next.CouponActivity;
import com.project.oula.activity.selfcenter.next.CustomerActivity;
import com.project.oula.activity.selfcenter.next.WithdrSecuritiesActivity;
import com.project.oula.activity.selfcenter.sett.SettingActivity;
import com.project.oula.activity.selfcenter.sett.SettingSafeActivity;
import com.project.oula.activity.selfcenter.smrz.shiming.AuthFailActivity;
import com.project.oula.activity_merchants.selfcenter.SelfCenterActivity_merchants;
import com.project.oula.http.HttpRequest;
import com.project.oula.http.MultipartRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.ImageLoadOptions;
import com.project.oula.util.PermissionUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;
import com.project.oula.util.url.getUserInfo;
import com.project.oula.util.url.getUserState;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own views and for the avatar popup. It declares the runtime-permission
 * result callback, but the class adds no handler of its own for it.
 */
public class SelfCenterActivity extends BaseActivity implements View.OnClickListener , ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * This field is static and so shared by every instance, and each call to initView replaces it
     * with a fresh queue. The queue is built on the application context and carries the avatar
     * multipart upload.
     */
    private static com.android.volley.RequestQueue mSingleQueue;
    private RoundImageView iv_head;
    private RelativeLayout rel_auths;
    private LinearLayout lin_tjr,lin_sting,lin_creditRating,lin_code,lin_jsk
            ,lin_sting_more,lin_gwc,line_jf,lin_roleType,lin_withdrsecurities,lin_coupon;
    private ImageView img_dial,Image_gwc_red,mIma_red,mIma_red_securities,mIma_red_creditRating,mIma_red_jsk,mIma_red_amt;
    private TextView tv_auth_state,tv_names,tv_mymoney,tv_score,tv_lock,text_tx;
    /**
     * A new popup is created on each avatar tap; onClick_popup dismisses it before acting on the
     * chosen item.
     */
    private SelectPicPopupWindow menuWindow;
    private TextView mText_dpskfw;
    private ImageView mImage_jf_law;
    /**
     * Set only by setGuideView and hidden again in onPause, so a paused screen never leaves the
     * overlay showing.
     */
    private GuideView guideView;
    /**
     * Created once in initView and shared by the getUserInfo refresh and the avatar upload, each
     * of which dismisses it in its own callbacks.
     */
    public Dialog progressDialog;
    private LinearLayout mLin_withdrawal;
    private View coupon_view,withdrsecurities_view;
    /**
     * Loads the hide flag (default "1") before initView needs it to decide whether the role-switch
     * row is shown.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.selfcenter);
        hide = PreferencesUtils.getString(getActivity(), PreferencesUtils.HIDE, "1");
        // Replaces the process VM policy so that taking a photo works when PickUtils hands out a
        // file Uri.
        initPhotoError();//添加以便可以获取图片
    }

    /**
     * Binds every view, wires all clickable rows to onClick, and fills the name, balance, locked
     * amount and points from the cached preferences, so the screen shows the last known values
     * before any network refresh.
     */
    @Override
    public void initView() {
        // The private "self" file holds this screen's own UI flags, separate from the
        // PreferencesUtils store.
        sp = getSharedPreferences("self", Context.MODE_PRIVATE);

        mSingleQueue = Volley.newRequestQueue(getApplicationContext());

        // The null check keeps an existing dialog if initView runs again on the same instance.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(this);
        }
        lin_code=(LinearLayout)findViewById(R.id.lin_code);
        mLin_withdrawal=(LinearLayout)findViewById(R.id.mLin_withdrawal);
        lin_tjr=(LinearLayout)findViewById(R.id.lin_tjr);
        lin_coupon=(LinearLayout)findViewById(R.id.lin_coupon);
        lin_withdrsecurities=(LinearLayout)findViewById(R.id.lin_withdrsecurities);
        coupon_view=findViewById(R.id.coupon_view);
        withdrsecurities_view=findViewById(R.id.withdrsecurities_view);
        lin_creditRating=(LinearLayout)findViewById(R.id.lin_creditRating);
        lin_sting=(LinearLayout)findViewById(R.id.lin_sting);
        lin_sting_more=(LinearLayout)findViewById(R.id.lin_sting_more);
        lin_roleType=(LinearLayout)findViewById(R.id.lin_roleType);
        lin_gwc=(LinearLayout)findViewById(R.id.lin_gwc);
        lin_jsk=(LinearLayout)findViewById(R.id.lin_jsk);
        line_jf=(LinearLayout)findViewById(R.id.line_jf);
        text_tx=(TextView)findViewById(R.id.text_tx);
        img_dial=(ImageView)findViewById(R.id.img_dial);
        iv_head=(RoundImageView)findViewById(R.id.iv_head);
        tv_names=(TextView)findViewById(R.id.tv_names);
        tv_mymoney=(TextView)findViewById(R.id.tv_mymoney);
        tv_lock=(TextView)findViewById(R.id.tv_lock);
        tv_score=(TextView)findViewById(R.id.tv_score);
        Image_gwc_red=(ImageView)findViewById(R.id.Image_gwc_red);
        mIma_red=(ImageView)findViewById(R.id.mIma_red);
        mIma_red_securities=(ImageView)findViewById(R.id.mIma_red_securities);
        mIma_red_creditRating=(ImageView)findViewById(R.id.mIma_red_creditRating);
        mIma_red_jsk=(ImageView)findViewById(R.id.mIma_red_jsk);
        mIma_red_amt=(ImageView)findViewById(R.id.mIma_red_amt);
        rel_auths=(RelativeLayout)findViewById(R.id.rel_auths);
        tv_auth_state=(TextView) findViewById(R.id.tv_auth_state);
        // Only hide equal to "0" shows the role-switch row; any other value, including the default
        // "1", hides it.
        if (hide.equals("0")) {
            lin_roleType.setVisibility(View.VISIBLE);
        } else {
            lin_roleType.setVisibility(View.GONE);
        }
        // The avatar URL is the server address plus "/getImage/" plus the stored icon path.
        String url = UrlConstants.SERVER_IP + "/getImage/" + PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH);
        ImageLoader.getInstance().displayImage(url, iv_head, ImageLoadOptions.getOptions());
        iv_head.setOnClickListener(this);
        img_dial.setOnClickListener(this);
        lin_code.setOnClickListener(this);
        lin_tjr.setOnClickListener(this);
        lin_coupon.setOnClickListener(this);
        lin_withdrsecurities.setOnClickListener(this);
        lin_creditRating.setOnClickListener(this);
        lin_sting.setOnClickListener(this);
        lin_sting_more.setOnClickListener(this);
        lin_roleType.setOnClickListener(this);
        lin_gwc.setOnClickListener(this);
        lin_jsk.setOnClickListener(this);
        line_jf.setOnClickListener(this);
        text_tx.setOnClickListener(this);
        rel_auths.setOnClickListener(this);
        tv_names.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.NICKNAME));
        tv_mymoney.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLAMT));
        tv_lock.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCKAVLAMT));
        tv_score.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLPOINT));

        mText_dpskfw=(TextView)findViewById(R.id.mText_dpskfw);
        mImage_jf_law=(ImageView)findViewById(R.id.mImage_jf_law);
        mImage_jf_law.setOnClickListener(this);
    }

    /**
     * Runs on every return to the screen. It redraws the badges and optional rows from
     * preferences, starts a user-info refresh whose callback redraws them again from the updated
     * values, may show the one-time guide overlay, and may reset the role type.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The shopping badge shows until onClick's lin_gwc case writes "1" to gwcShow, so the dot
        // disappears on the first resume after that row is tapped.
        if (sp.getString("gwcShow", "").equals("")) {
            Image_gwc_red.setVisibility(View.VISIBLE);
        } else {
            Image_gwc_red.setVisibility(View.GONE);
        }
        //优惠券显示情况
        if(PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0").equals("1")){
            // The coupon row and its divider appear only when COUPONSTATUS is "1" (default "0").
            // The badge shows for any prompt value other than "0", and when the row is hidden the
            // badge is forced off as well.
            lin_coupon.setVisibility(View.VISIBLE);
            coupon_view.setVisibility(View.VISIBLE);
            //是否显示小红点 0.不显示 1继续显示
            if(PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONPROMPT, "0").equals("0")){
                mIma_red.setVisibility(View.GONE);
            }else{
                mIma_red.setVisibility(View.VISIBLE);
            }
        }else{
            lin_coupon.setVisibility(View.GONE);
            coupon_view.setVisibility(View.GONE);
            mIma_red.setVisibility(View.GONE);
        }
        //提现是否显示，0不显示 1显示
        if(PreferencesUtils.getString(getActivity(), PreferencesUtils.WITHDRSECURITIESSTATUS, "0").equals("1")){
            // The withdrawal-voucher row follows the same pattern as coupons: both the row and the
            // divider depend on WITHDRSECURITIESSTATUS being "1", and the badge depends on
            // WITHDRSECURITIESPROMPT not being "0".
            lin_withdrsecurities.setVisibility(View.VISIBLE);
            withdrsecurities_view.setVisibility(View.VISIBLE);
            //是否显示小红点 0.不显示 1继续显示
            if(PreferencesUtils.getString(getActivity(), PreferencesUtils.WITHDRSECURITIESPROMPT, "0").equals("0")){
                mIma_red_securities.setVisibility(View.GONE);
            }else{
                mIma_red_securities.setVisibility(View.VISIBLE);
            }
        }else{
            mIma_red_securities.setVisibility(View.GONE);
            withdrsecurities_view.setVisibility(View.GONE);
            lin_withdrsecurities.setVisibility(View.GONE);
        }
        //征信显示红点
        if(PreferencesUtils.getString(getActivity(), PreferencesUtils.CREDITRATINGTYPE, "1").equals("1")){
            // With a missing value read as "1", the credit badge stays hidden unless the server
            // has stored something else.
            mIma_red_creditRating.setVisibility(View.GONE);
        }else{
            mIma_red_creditRating.setVisibility(View.VISIBLE);
        }
        //结算卡显示红点
        if(PreferencesUtils.getString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS, "1").equals("1")){
            // The settlement-card badge uses the same rule: "1" or missing hides it, and any other
            // value shows it.
            mIma_red_jsk.setVisibility(View.GONE);
        }else{
            mIma_red_jsk.setVisibility(View.VISIBLE);
        }
        //账户余额显示红点
        if(PreferencesUtils.getString(getActivity(), PreferencesUtils.BALANCESTATUS, "1").equals("1")){
            // This badge works the other way from the two above: BALANCESTATUS equal to "1",
            // including the default, shows the dot.
            mIma_red_amt.setVisibility(View.VISIBLE);
        }else{
            mIma_red_amt.setVisibility(View.GONE);
        }

        // Reloaded here because the hide value may have changed while another screen was in front;
        // setGuideView below depends on it.
        hide = PreferencesUtils.getString(getActivity(), PreferencesUtils.HIDE, "1");
        // ROLETYPE is written as "0" on every resume, before the refresh starts.
        PreferencesUtils.putString(getActivity(),PreferencesUtils.ROLETYPE,"0");
        // The same progressDialog is handed to the shared getUserInfo instance, so the refresh can
        // use the screen's loading dialog.
        getUserInfo mgetUserInfo = getUserInfo.getInstance(getActivity(), progressDialog);
        mgetUserInfo.geturlinfo();
        // Everything in the callback reads values from PreferencesUtils, not from a response
        // object, so it depends on getUserInfo having written the fresh data there before calling
        // getDataSuccess.
        mgetUserInfo.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
            @Override
            public void getDataSuccess() {
                LogUtil.i("getUserInfo 回调");
                // Once the stored protocol flag is "1", ProtocolShow is written as "0" in the
                // screen's own preferences.
                if (PreferencesUtils.getString(getActivity(), PreferencesUtils.ISPROTOCOL).equals("1")) {
                    sp.edit().putString("ProtocolShow", "0").commit();
                }
                LogUtil.i("ProtocolShow:" + sp.getString("ProtocolShow", "0"));
                //商户提现按钮功能是否开放 0 不开放 1 开放
                withdrawalType = PreferencesUtils.getString(getActivity(), PreferencesUtils.WITHDRAWALTYPE);
                // Only "0" hides the withdrawal entry; any other stored value shows it.
                if (withdrawalType.equals("0")) {
                    mLin_withdrawal.setVisibility(View.GONE);
                } else {
                    mLin_withdrawal.setVisibility(View.VISIBLE);
                }
                // Unlike initView, a missing locked amount is shown as "0.00" here.
                tv_lock.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCKAVLAMT, "0.00"));
                String isAlly = PreferencesUtils.getString(getActivity(), PreferencesUtils.ISALLY);
                // merchantType and merchantAuthMsg are stored in fields, but nothing in this class
                // reads them afterwards.
                merchantType = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERCHANTTYPE,"0");
                merchantAuthMsg = PreferencesUtils.getString(getActivity(),PreferencesUtils.MERCHANTAUTHMSG,"");
                tv_mymoney.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLAMT));
                tv_score.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLPOINT));
                // The authentication status picks both the text and the background of the card.
                // The values -1, 0 and 2 all use img_sm1, and only "1" splits on the membership
                // level. Any other status leaves the card as it was.
                String authStatus = PreferencesUtils.getString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS);
                if(authStatus.equals("-1")){
                    //-1 未认证
                    tv_auth_state.setText("未认证");
                    rel_auths.setBackgroundResource(R.drawable.img_sm1);
                }else if(authStatus.equals("0")){
                    //0 认证失败
                    tv_auth_state.setText("认证失败");
                    rel_auths.setBackgroundResource(R.drawable.img_sm1);
                }else if(authStatus.equals("1")){
                    //1 认证成功
                    if(isAlly.equals("1")){
                        // For example, a verified user with isAlly "3" gets the img_sm21 card, and
                        // one with isAlly "2" falls through to the plain-user img_sm11 card.
                        tv_auth_state.setText("金牌会员");
                        rel_auths.setBackgroundResource(R.drawable.img_sm22);
                    }else if(isAlly.equals("3")){
                        tv_auth_state.setText("尊享会员");
                        rel_auths.setBackgroundResource(R.drawable.img_sm21);
                    }else{
                        tv_auth_state.setText("普通用户");
                        rel_auths.setBackgroundResource(R.drawable.img_sm11);
                    }
                }else if(authStatus.equals("2")){
                    //2 认证中
                    tv_auth_state.setText("认证中");
                    rel_auths.setBackgroundResource(R.drawable.img_sm1);
                }

                //优惠券显示情况
                if(PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0").equals("1")){
                    // The coupon visibility is repeated here so that a COUPONSTATUS changed by the
                    // refresh takes effect without waiting for the next resume.
                    lin_coupon.setVisibility(View.VISIBLE);
                    coupon_view.setVisibility(View.VISIBLE);
                    //是否显示小红点 0.不显示 1继续显示
                    if(PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONPROMPT, "0").equals("0")){
                        mIma_red.setVisibility(View.GONE);
                    }else{
                        mIma_red.setVisibility(View.VISIBLE);
                    }
                }else{
                    lin_coupon.setVisibility(View.GONE);
                    coupon_view.setVisibility(View.GONE);
                    mIma_red.setVisibility(View.GONE);
                }
                // An empty PromptEvent is broadcast on the default EventBus after each successful
                // refresh.
                EventBus.getDefault().post(new PromptEvent());
                tv_names.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.NICKNAME));
            }
        });
        // These labels are filled at once from the cached values, so they show something while the
        // asynchronous refresh is still running.
        tv_names.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.NICKNAME));
        tv_mymoney.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLAMT));
        tv_lock.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCKAVLAMT));
        tv_score.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLPOINT));


        // The guide appears only while versionShowSele is still unset or "0" and hide is "0";
        // clicking the guide writes "1", so it is shown at most until the first click.
        if (sp.getString("versionShowSele", "0").equals("0")) {
            //第一次进来
            LogUtil.i("显示蒙层", "显示");
            if (hide.equals("0")) {
                setGuideView();
            }
        }
        // Only when the stored role type reads "1" here does the screen ask the server to set it
        // back to "0"; a JSON build error is logged and ignored.
        if (PreferencesUtils.getString(getActivity(),PreferencesUtils.ROLETYPE).equals("1")){
            try {
                SetRoleType("0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //蒙层信息
    private void setGuideView() {
        //拼接图片
        ImageView imageView1 = new ImageView(this);
        // Builds a guide overlay with a circular cut-out of radius 160, centered on the
        // mText_dpskfw label, and places the ceshi4 image below the target.
        imageView1.setImageResource(R.drawable.ceshi5);
        imageView1.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView imageView3 = new ImageView(this);
        imageView3.setImageResource(R.drawable.ceshi4);
        imageView3.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        guideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mText_dpskfw)//设置目标

                .setCustomGuideView(imageView3)
                .setDirction(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR2)   // 设置圆形显示区域，
                .setRadius(160)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // The click both closes the overlay and stores the seen flag that onResume
                        // checks before showing it again.
                        guideView.hide();
                        sp.edit().putString("versionShowSele", "1").commit();
                    }
                }).build();

        guideView.show();
    }

    /**
     * Hiding the overlay here means it does not stay over another screen; onResume may show it
     * again if the seen flag was never stored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (guideView != null) {
            guideView.hide();
        }
    }

    private String merchantType="";
    private String merchantAuthMsg="";
    /**
     * Starts as open ("1") until the first successful user-info refresh overwrites it.
     */
    private String withdrawalType="1";//商户是否开放提现功能 0，不开放 1 开放

    // 解析json格式数据的Map集合
    public Map<String, Object> parseJsonMap(String jsonStr) {
        // The map starts empty so that a body fastjson cannot parse still gives callers a map, in
        // which respCode then reads as null.
        Map<String, Object> map = new HashMap<>();
        try {
            map = JSON.parseObject(jsonStr, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
        } finally {
            // The return inside finally also swallows any exception thrown in the try, so this
            // method never throws; callers tell failure apart only by the missing respCode key.
            return map;
        }
    }
    /**
     * Assigned in initView and read in onResume, in setGuideView's click callback and in onClick,
     * so none of these may run before initView.
     */
    private SharedPreferences sp;
    /**
     * Starts at "1", which keeps the role-switch row and the guide hidden until initLayout or
     * onResume reads the stored value.
     */
    private String hide = "1";

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Passed to SelectPicPopupWindow so that taps on the camera and gallery items reach
        // onClick_popup.
        @Override
        public void onClick(View v) {
            onClick_popup(v);
        }
    };

    /**
     * Acts on the avatar popup item that was tapped. The camera item needs mounted external
     * storage, and on Android 6.0 and later it also needs the camera permission. The gallery item
     * needs write-storage permission; without it the user is sent to an app-settings dialog.
     */
    private void onClick_popup(View v) {
        // The storage state is read once, before the switch, and both camera branches compare
        // against it.
        String state2 = Environment.getExternalStorageState();
        // The popup is closed before any action, so it is also dismissed for ids that fall to the
        // default case.
        menuWindow.dismiss();
        switch (v.getId()) {
            case R.id.item_popupwindows_camera:
                // 拍照
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //判断是否有权限
                    final int status2 = ContextCompat.checkSelfPermission(
                            getActivity(), this.permissions[0]);
                    // This check decides the branch; without camera permission nothing is launched
                    // and only a PerEvent is posted on EventBus for some other part of the app to
                    // handle.
                    final boolean flag2 = Utils.isPermission(getActivity(), "CAMERA");
                    if (!flag2) {
                        // 没有访问照相机的权限
                        EventBus.getDefault().post(new PerEvent());
                    } else {
                        // The photo is taken only when external storage is mounted, since the
                        // picture is written to a file path; otherwise a "no memory card" toast is
                        // shown.
                        if (state2.equals(Environment.MEDIA_MOUNTED)) {
                            //解决部分手机拍照相机无响应问题
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PickUtils.doTakePhoto(getActivity());// 用户点击了从照相机获取
                                }
                            });
                        }else{
                            Utils.showToast(getActivity(), "内存卡不存在");
                        }
                    }
                } else {
                    // Below Android 6.0 no runtime permission is checked, and only the storage
                    // state controls whether the camera starts.
                    if (state2.equals(Environment.MEDIA_MOUNTED)) {
                        //解决部分手机拍照相机无响应问题
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PickUtils.doTakePhoto(getActivity());// 用户点击了从照相机获取
                            }
                        });
                    }else{
                        Utils.showToast(getActivity(), "内存卡不存在");
                    }
                }
                break;
            case R.id.item_popupwindows_Photo:
                Boolean checkPermission = PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // If write-storage permission is missing, no gallery is opened, and the
                // app-settings dialog is shown with argument 1 instead.
                if (checkPermission) {
                    PickUtils.doPickPhotoFromGallery(getActivity());// 选择照片
                } else {
                    AuthUtils.showToAppSettingDialog(getActivity(), 1);
                }
                break;
            default:
                break;
        }
    }

    private String[] permissions = new String[] { Manifest.permission.CAMERA };

    /**
     * 处理拍照问题
     */
    private void initPhotoError() {
        // An empty VmPolicy is installed, which drops any VM-level StrictMode checks that were set
        // before, including file-Uri exposure detection.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
    }

    // 当Activity控件收到返回数据时调用
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores every result except RESULT_OK. A camera result is rotated, saved and sent to
        // crop from PickUtils.pickPicture; a gallery result is cropped from the returned Uri; a
        // result with code 170 uploads PickUtils.tempPicture. Other codes pass straight to the
        // superclass.
        LogUtil.d("ProfileFragment","onactivity");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 168:// 用户单击了从照相机获取
                    // 照相机程序返回的,再次调用图片剪辑程序去修剪图片
                    PickUtils.rotatePhotoAndSave(PickUtils.pickPicture, getActivity());
                    // The rotation must finish before the crop starts, because the crop reads the
                    // same file path that rotatePhotoAndSave rewrites.
                    PickUtils.doCropPhoto(getActivity(), Uri.fromFile(new File(PickUtils.pickPicture)));
                    break;
                case 169:// 调用图片剪辑程序去修剪图片
                    // Unlike the camera case, the source here is the content Uri carried in the
                    // result Intent.
                    PickUtils.doCropPhoto(getActivity(), data.getData());
                    break;
                case 170:
                    //裁剪完成后上传图片
                    LogUtil.i("", "onActivityResult: " + PickUtils.tempPicture.getPath());
                    // The upload uses the path of the shared tempPicture file, not anything
                    // carried in the Intent.
                    doUploadTest(PickUtils.tempPicture.getPath());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Sends the cropped avatar to the face-image upload URL as a multipart Volley request with the
     * merchant id, appType "android" and the token. On a "000" response the new picture is shown
     * in iv_head; any other outcome shows a failure toast.
     */
    private void doUploadTest(final String upLoadFilndPath) {

        String requestURL = UrlConstants.uploadFaceImg();
        Map<String, String> params = new HashMap<>();
        // The request is keyed by the stored merchant id, and the token is passed separately to
        // MultipartRequest.
        params.put("merId",PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID));
        params.put("appType","android");
        File file = new File(upLoadFilndPath);

        // A missing file stops before the dialog is shown, so no spinner is left open.
        if(!file.exists()){
            Utils.showToast(getApplicationContext(), "图片不存在");
            return;
        }
        // The dialog is dismissed in both the success and the error listener, so every request
        // that is sent closes it.
        progressDialog.show();
        final String token=PreferencesUtils.getString(getActivity(),PreferencesUtils.TOKEN);
        // The file goes in the part named "jarFile" together with the form params, and the request
        // runs on the static mSingleQueue.
        MultipartRequest multipartRequest = new MultipartRequest(getActivity(),token, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                //设置返回结果
                String response = s;
                LogUtil.i(TAG, "onResponse: 返回成功");
                // Some bodies arrive as a quoted, escaped JSON string. Every backslash is removed
                // and then the first and last characters are cut off, so "{\"respCode\":\"000\"}"
                // in quotes becomes {"respCode":"000"}.
                if (response.contains("\\")) {
                    String str = response.replace("\\", "");
                    LogUtil.i(TAG, "onResponse: s=" + str);
                    response = str.substring(1, str.length() - 1);
                    LogUtil.i(TAG, "onResponse: response=" + response);
                }
                // Parse failures give an empty map, which is reported below as "upload failed".
                Map<String, Object> mMap = parseJsonMap(response);
                if (mMap.get("respCode") != null) {
                    if (mMap.get("respCode").toString().equals("000")) {
                        Utils.showToast(getApplicationContext(), "上传成功 ");
                        // The avatar is redrawn from the local cropped file rather than downloaded
                        // again from the server.
                        iv_head.setImageBitmap(Utils.getimage(PickUtils.tempPicture.getPath()));//根据Path读取文件并加载到上面
                        LogUtil.e("YanZi","success,response = "+response);
                    } else {
                        Utils.showToast(getApplicationContext(), "上传失败 ");
                    }
                } else {
                    Utils.showToast(getApplicationContext(), "上传失败 ");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP errors show the same failure toast as a non-"000" response.
                progressDialog.dismiss();
                Utils.showToast(getApplicationContext(), "上传失败 ");
            }
        }, "jarFile",  file, params);

        //将 multipartRequest 放到请求队列里
        mSingleQueue.add(multipartRequest);
    }

    /**
     * Sends each tapped row to its screen. Several entries first pass through getUserState checks,
     * such as authentication, bank card and liveness. Because of the short-circuit &&, later
     * checks are skipped once one returns false, and the screen opens only when all of them pass.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_auths:
                //认证
                if (getUserState.getInstance(getActivity()).UserAuthState()){
                    // The auth card opens AuthFailActivity only when UserAuthState returns true.
                    startActivity(new Intent(getActivity(),AuthFailActivity.class));
                }
                break;
            case R.id.iv_head:
                //头像
                menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick,0);
                //显示窗口
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.iv_head), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置布局底部居中显示
                // The popup is anchored to the avatar view and shown at bottom center with no
                // offset.
                break;
            case R.id.img_dial:
                startActivity(new Intent(getActivity(), CustomerActivity.class));
                break;
            case R.id.text_tx:
                // The wallet opens only when both the authentication and the bank-card checks
                // pass.
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState()){
                    startActivity(new Intent(getActivity(), WalletActivity.class));
                }
                break;
            case R.id.lin_code:
                startActivity(new Intent(getActivity(), MyCodeActivity.class));
                break;
            case R.id.lin_creditRating:
                //征信
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState()
                        && getUserState.getInstance(getActivity()).UserLiveTestState()){
                    // Credit rating needs three checks: authentication, bank card and liveness.
                    // The web page loaded into XYKtActivity depends on CREDITRATINGTYPE.
                    Intent intent3 = new Intent(getActivity(), XYKtActivity.class);
                    // Type "1" loads the rating display page; any other value loads the page that
                    // starts a rating.
                    if(PreferencesUtils.getString(getActivity(), PreferencesUtils.CREDITRATINGTYPE).equals("1")){
                        intent3.putExtra("content", new UrlConstants_html(getActivity()).getUrl_creditRatingShow());
                    }else{
                        intent3.putExtra("content", new UrlConstants_html(getActivity()).getUrl_creditRating());
                    }
                    startActivity(intent3);
                }

                break;
            case R.id.lin_tjr:
                //邀请推荐人
                Intent intent3 = new Intent(getActivity(), XYKtActivity.class);
                // XYKtActivity takes the page to load from the "content" extra; the lin_tjr,
                // lin_gwc and mImage_jf_law rows use the same pattern.
                intent3.putExtra("content", new UrlConstants_html(getActivity()).getUrl_administrator());
                startActivity(intent3);
                break;
            case R.id.lin_coupon:
                //优惠券
                Intent intent4 = new Intent(getActivity(), CouponActivity.class);
                // Both the coupon and the withdrawal-voucher screens are opened with type "0".
                intent4.putExtra("type","0");
                startActivity(intent4);
                break;
            case R.id.lin_withdrsecurities://提现
                Intent intent5 = new Intent(getActivity(), WithdrSecuritiesActivity.class);
                intent5.putExtra("type","0");
                startActivity(intent5);
                break;
            case R.id.lin_gwc:
                //积分购物
                sp.edit().putString("gwcShow", "1").commit();
                // gwcShow has already been written as "1" before the shop opens, so the badge is
                // gone when onResume runs on return.
                Intent intent6 = new Intent(getActivity(), XYKtActivity.class);
                intent6.putExtra("content", new UrlConstants_html(getActivity()).getUrl_jf_shop());
                startActivity(intent6);
                break;
            case R.id.lin_jsk:
                //结算卡
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState()) {
                    // The settlement-card list has the same auth and bank-card checks as the
                    // wallet.
                    startActivity(new Intent(getActivity(), CardListActivity.class));
                }
                break;
            case R.id.lin_roleType:
                try {
                    // Asks the server to move the account to role "1"; if that succeeds,
                    // SetRoleType opens the merchant version of this screen.
                    SetRoleType("1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lin_sting:
                startActivity(new Intent(getActivity(), SettingSafeActivity.class));
                break;
            case R.id.lin_sting_more:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.mImage_jf_law:
                //积分购物说明
                Intent intent9 = new Intent(getActivity(), XYKtActivity.class);
                intent9.putExtra("content", new UrlConstants_html(getActivity()).getUrljf_shop_law());
                startActivity(intent9);
                break;
        }
    }

    /**
     * Posts {"roleType": RoleType} with the stored token to the set-role URL. On a "000" reply it
     * stores the roleType the server returned, not the one that was sent, and opens the merchant
     * personal center only when that value is "1".
     */
    public void SetRoleType(String RoleType) throws JSONException {
        JSONObject mJSONObject = new JSONObject();
        mJSONObject.put("roleType", RoleType);
        String url = UrlConstants.getSetRoleType();
        // An anonymous HttpRequest subclass carries the response handling; both callbacks only
        // show toasts or start screens and do not touch the loading dialog.
        HttpRequest mHttpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                // Replies go through parseJsonMap, so a body that cannot be parsed ends in the
                // "role switch failed" toast below.
                Map<String, Object> mMap = parseJsonMap(response);
                LogUtil.i(TAG, "onResponse: " + mMap.toString());
                if (mMap.get("respCode") != null) {
                    if (mMap.get("respCode").toString().equals("000")) {
                        //更改成功
                        String roleType=mMap.get("roleType").toString();
                        LogUtil.i(TAG, " 服务器返回的 roleType "+roleType);
                        // For example, a reply of {"respCode":"000","roleType":"1"} stores "1" and
                        // starts SelfCenterActivity_merchants, while a reply with roleType "0"
                        // stores "0" and stays here.
                        PreferencesUtils.putString(getActivity(),PreferencesUtils.ROLETYPE,roleType);
                        if (roleType.equals("1")){
                            Intent intent=new Intent(getActivity(),SelfCenterActivity_merchants.class);
                            startActivity(intent);
                        }
                    } else {
                        //失败
                        if (mMap.get("respDesc") != null) {
                            // On a non-"000" code the server's respDesc is shown if present; if it
                            // is absent, nothing is shown.
                            showToast(getActivity(), mMap.get("respDesc").toString());
                        }
                    }
                } else {
                    // A reply without respCode gets a fixed "role switch failed" message.
                    showToast(getActivity(), "角色切换失败");
                }
            }

            @Override
            public void onErrorResponse() {
                // Transport errors show the generic error_prompt string resource.
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        // The token is read at send time, so a token refreshed elsewhere is picked up by the next
        // role change.
        mHttpRequest.postToken(url, mJSONObject, PreferencesUtils.getString(getActivity(),
                PreferencesUtils.TOKEN));
    }
}
