/*
 * Runs the merchant's personal center screen. initView binds the views, sends every tap to onClick
 * and fills name, balance and points from the preference store. Each onResume marks the role as
 * "1", then asks getUserInfo to refresh, and repaints the balance, points, name and verification
 * badge from the preferences once it succeeds. Taps open other screens or web pages. Several of
 * them first pass a verification check and a check on the cached merchantType field. Tapping the
 * avatar starts a chain: pick or take a photo, crop it in onActivityResult, then upload it with
 * doUploadTest. SetRoleType asks the server to switch the role to "0" and closes the screen on
 * success.
 */
package com.project.oula.activity_merchants.selfcenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.evtevia.view.util.PickUtils;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity_merchants.trading.TransactActivity_merchants;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**个人中心
 */
public class SelfCenterActivity_merchants extends BaseActivity implements View.OnClickListener {
    private ImageView img_dial;
    private RoundImageView iv_head;
    /**
     * Each of these rows is wired to this activity's onClick in initView, which tells them apart
     * by view id.
     */
    private LinearLayout lin_code, lin_qyfl, lin_czzn, lin_yysz, lin_sting, lin_syy, lin_jfsc, lin_myCode, lin_ssrz, lin_dpxx, lin_jyzd, lin_roleType, lin_jsk;
    private TextView text_tx;

    private TextView tv_names, tv_mymoney, tv_score;
    /**
     * Created once in initView and handed to getUserInfo; doUploadTest shows it and both upload
     * callbacks dismiss it.
     */
    public Dialog progressDialog;
    /**
     * Recreated on every initView on the application context; only avatar uploads are queued on
     * it.
     */
    private static RequestQueue mSingleQueue;
    private RelativeLayout rel_auths;
    private TextView tv_auth_state;
    /**
     * Cached merchant type code, refreshed from MERCHANTTYPE by the getUserInfo callback and by
     * rel_auths/lin_dpxx taps; lin_ssrz and lin_jsk read it as it stands, so before either refresh
     * the empty default matches none of their branches and the tap does nothing.
     */
    private String merchantType = "";
    /**
     * Extra message passed to the merchant type dialog when the type is "91".
     */
    private String merchantAuthMsg = "";
    private ImageButton leftButton;

    @Override
    public void initLayout() {
        setContentView(R.layout.selfcenter_merchants);
    }

    @Override
    public void initView() {
        // A new queue is built on every initView; requests already added to the previous static
        // queue stay on that queue.
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());

        // The null check keeps a dialog that already exists instead of building a second one.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(this);
        }

        lin_code = (LinearLayout) findViewById(R.id.lin_code);
        lin_qyfl = (LinearLayout) findViewById(R.id.lin_qyfl);
        lin_sting = (LinearLayout) findViewById(R.id.lin_sting);
        lin_syy = (LinearLayout) findViewById(R.id.lin_syy);
        lin_czzn = (LinearLayout) findViewById(R.id.lin_czzn);
        lin_yysz = (LinearLayout) findViewById(R.id.lin_yysz);
        lin_jfsc = (LinearLayout) findViewById(R.id.lin_jfsc);
        lin_myCode = (LinearLayout) findViewById(R.id.lin_myCode);
        lin_ssrz = (LinearLayout) findViewById(R.id.lin_ssrz);
        lin_dpxx = (LinearLayout) findViewById(R.id.lin_dpxx);
        lin_jyzd = (LinearLayout) findViewById(R.id.lin_jyzd);
        lin_roleType = (LinearLayout) findViewById(R.id.lin_roleType);
        lin_jsk = (LinearLayout) findViewById(R.id.lin_jsk);
        text_tx = (TextView) findViewById(R.id.text_tx);
        img_dial = (ImageView) findViewById(R.id.img_dial);
        iv_head = (RoundImageView) findViewById(R.id.iv_head);
        tv_names = (TextView) findViewById(R.id.tv_names);
        tv_mymoney = (TextView) findViewById(R.id.tv_mymoney);
        tv_score = (TextView) findViewById(R.id.tv_score);
        rel_auths = (RelativeLayout) findViewById(R.id.rel_auths);
        tv_auth_state = (TextView) findViewById(R.id.tv_auth_state);
        leftButton=(ImageButton)findViewById(R.id.leftButton);

        // The avatar URL is the server address plus "/getImage/" plus the stored ICONPATH value,
        // loaded with the shared image options.
        ImageLoader.getInstance().displayImage(UrlConstants.SERVER_IP + "/getImage/" + PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.ICONPATH), iv_head, ImageLoadOptions.getOptions());
        iv_head.setOnClickListener(this);
        img_dial.setOnClickListener(this);
        lin_code.setOnClickListener(this);
        lin_qyfl.setOnClickListener(this);
        lin_sting.setOnClickListener(this);
        lin_syy.setOnClickListener(this);
        lin_jfsc.setOnClickListener(this);
        lin_yysz.setOnClickListener(this);
        lin_czzn.setOnClickListener(this);
        text_tx.setOnClickListener(this);
        rel_auths.setOnClickListener(this);
        lin_roleType.setOnClickListener(this);
        lin_jyzd.setOnClickListener(this);
        lin_myCode.setOnClickListener(this);
        lin_ssrz.setOnClickListener(this);
        lin_dpxx.setOnClickListener(this);
        lin_jsk.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // These cached values fill the screen before the refresh in onResume; the points figure
        // gets the " 积分" suffix, as it does after each refresh.
        tv_names.setText(PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.REALNAME));
        tv_mymoney.setText(PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.AVLAMT));
        tv_score.setText(PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.AVLPOINT)+" 积分"); //积分

    }

    @Override
    protected void onResume() {
        super.onResume();

        //设置成 收款方
        PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, "1");

        getUserInfo HUS = getUserInfo.getInstance(getActivity(), progressDialog);
        HUS.geturlinfo();
        HUS.setHttpUtilsListener(new getUserInfo.UserInfoListener() {

            @Override
            public void getDataSuccess() {
                LogUtil.i("getUserInfo 回调");

                // A missing type defaults to "0", so a user without the value sees "未开通" instead
                // of a blank badge.
                merchantType = PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.MERCHANTTYPE, "0");
                merchantAuthMsg = PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.MERCHANTAUTHMSG, "");

                tv_mymoney.setText(PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.AVLAMT));
                tv_score.setText(PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.AVLPOINT)+" 积分");
                String type = PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.MERTYPE);

                if (type.equals("24") || type.equals("23")) {

                } else if (type.equals("22")) {

                } else {

                }

                // Maps the type code to badge text and background: "0" and "91" get background 2,
                // "1", "50" and "10" get background 1, and any code starting with "90" (for
                // example "90", "900" or "901") or equal to "500" shows "审核中" on background 2. Any
                // other code leaves the label and background as they were.
                if (merchantType.equals("0")) {
                    // 商户未开通
                    tv_auth_state.setText("未开通");
                    rel_auths.setBackgroundResource(R.drawable.wd_rz_bg2_merchants);
                } else if (merchantType.equals("91")) {
                    // 商户审核失败
                    tv_auth_state.setText("审核失败");
                    rel_auths.setBackgroundResource(R.drawable.wd_rz_bg2_merchants);


                } else if (merchantType.equals("1")) {
                    tv_auth_state.setText("小微商户");
                    rel_auths.setBackgroundResource(R.drawable.wd_rz_bg1_merchants);
                } else if (merchantType.equals("50")) {// 小额
                    tv_auth_state.setText("小额商户");
                    rel_auths.setBackgroundResource(R.drawable.wd_rz_bg1_merchants);
                } else if (merchantType.equals("10")) {// 个人
                    tv_auth_state.setText("个人商户");
                    rel_auths.setBackgroundResource(R.drawable.wd_rz_bg1_merchants);
                } else if (merchantType.startsWith("90") || merchantType.equals("500")) {// 审核中
                    tv_auth_state.setText("审核中");
                    rel_auths.setBackgroundResource(R.drawable.wd_rz_bg2_merchants);
                }

                // After a refresh the name shown is MERCHANTNAME, while initView first shows
                // REALNAME.
                tv_names.setText(PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.MERCHANTNAME));
            }
        });
    }

    /**
     * Parses a JSON object into a map with fastjson; any exception gives an empty HashMap, so
     * callers find no "respCode" and take their failure branch instead of crashing.
     */
    public  Map<String,Object> parseJsonMap(String json)
    {
        try {
            Map<String,Object> map = JSON.parseObject(json,new TypeReference<Map<String,Object>>(){});
            return map;
        }catch (Exception e)
        {
            return new HashMap<String, Object>();
        }
    }

    /**
     * Built anew on each avatar tap; onClick_popup dismisses it first, which relies on that tap
     * having created it.
     */
    private SelectPicPopupWindow menuWindow;

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            onClick_popup(v);
        }
    };

    /**
     * Closes the popup, then starts the chosen source. The gallery needs WRITE_EXTERNAL_STORAGE,
     * otherwise the settings dialog of kind 1 is shown. The camera needs CAMERA on API 23 and up,
     * otherwise kind 2 is shown. Both camera paths also need external storage to be mounted,
     * otherwise they toast "内存卡不存在".
     */
    private void onClick_popup(View v) {
        menuWindow.dismiss();
        int id = v.getId();
        switch (id) {
            case R.id.item_popupwindows_Photo:
                if (PermissionUtils.checkPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    PickUtils.doPickPhotoFromGallery(getActivity());
                } else {
                    AuthUtils.showToAppSettingDialog(getActivity(),1);
                }
                break;
            case R.id.item_popupwindows_camera:
                if (Build.VERSION.SDK_INT >= 23) {
                    ContextCompat.checkSelfPermission(getActivity(), permissions[0]);

                    if (Utils.isPermission(getActivity(), "CAMERA")) {
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            // Called from a click handler, which already runs on the UI thread, so
                            // runOnUiThread runs the capture at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PickUtils.doTakePhoto(getActivity());
                                }
                            });
                        } else {
                            Utils.showToast(getActivity(), "内存卡不存在");
                        }
                    } else {
                        AuthUtils.showToAppSettingDialog(getActivity(),2);
                    }
                } else {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PickUtils.doTakePhoto(getActivity());
                            }
                        });
                    } else {
                        Utils.showToast(getActivity(), "内存卡不存在");
                    }


                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code shared by startRequestPermission and onRequestPermissionsResult; results with
     * any other code are ignored.
     */
    private final static int CAMERA = 10;
    /**
     * Set true after the camera permission is denied and false after it is granted;
     * showPermissionsDialog uses it to choose between asking the system again and sending the user
     * to settings.
     */
    private boolean isPermission1 = false;
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * Requests every entry of permissions, which holds only CAMERA, under request code CAMERA.
     */
    private void startRequestPermission(int type) {
        ActivityCompat.requestPermissions(getActivity(), permissions, CAMERA);
    }


    /**
     * Before any recorded denial this asks the system directly. After one, it shows the custom
     * dialog, whose button opens the app settings page and then dismisses the dialog.
     */
    public void showPermissionsDialog(final int type) {
        if (!isPermission1) {
            startRequestPermission(type);
        } else {
            final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.custom_dailog_04_merchants, null);
            TextView message = (TextView) view.findViewById(R.id.message);
            TextView message2 = (TextView) view.findViewById(R.id.message2);
            Button determine = (Button) view.findViewById(R.id.determine);
            determine.setText("允许");
            message2.setVisibility(View.VISIBLE);
            if (isPermission1) {
                message.setText("获取“相机”权限被拒绝过，请点击设置后手动设置“相机”权限为允许。");
                determine.setText("设置");
            } else {
                message.setText("为了保证您正常、安全地使用" + getResources().getString(R.string.app_name) + ",当我们需要获取相机权限时，请点击允许。");
            }

            determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (isPermission1) {
                        Utils.StartSettingAPP(getActivity());
                    } else {
                        startRequestPermission(type);
                    }
                    dialog.dismiss();
                }
            });
            // The Back key dismisses the dialog and also finishes the whole activity; returning
            // false leaves the key event unconsumed.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        finish();
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            dialog.setContentView(view);
            dialog.show();
        }

    }

    /**
     * Acts only on code CAMERA with a non-empty result on API 23 and up. grantResults[0] is
     * compared with 0, the value of PERMISSION_GRANTED, so any other value counts as a denial and
     * leads to the settings dialog of kind 2.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == CAMERA && grantResults.length > 0 && Build.VERSION.SDK_INT >= 23) {
            if (grantResults[0] != 0) {
                LogUtil.e("请求权限报错，可能是权限被禁止");
                AuthUtils.showToAppSettingDialog(getActivity(),2);
                isPermission1 = true;
            } else {
                isPermission1 = false;
                Utils.showToast(SelfCenterActivity_merchants.this, "权限获取成功");
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. 168 rotates and saves the file at PickUtils.pickPicture
     * and then crops it. 169 crops the URI returned in data. 170 uploads the cropped file at
     * PickUtils.tempPicture. super is called in every case, including cancelled results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("ProfileFragment", "onactivity");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 168:
                    PickUtils.rotatePhotoAndSave(PickUtils.pickPicture, this);
                    PickUtils.doCropPhoto(SelfCenterActivity_merchants.this,
                            Uri.fromFile(new File(PickUtils.pickPicture)));
                    break;
                case 169:
                    Uri uri = data.getData();
                    PickUtils.doCropPhoto(SelfCenterActivity_merchants.this, uri);
                    break;
                case 170:
                    LogUtil.i("", "onActivityResult: " + PickUtils.tempPicture.getPath());
                    doUploadTest(PickUtils.tempPicture.getPath());
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sends the cropped avatar as a multipart request: file part "jarFile" plus form fields merId
     * and appType "android", signed with the stored token. A missing file is reported before the
     * progress dialog is shown, so the dialog is never left open on that path.
     */
    private void doUploadTest(String avatar) {
        String url = UrlConstants.uploadFaceImg();

        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("merId", PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.MERID));
        stringMap.put("appType", "android");

        File file = new File(avatar);
        if (file.exists() == false) {
            Utils.showToast(getApplicationContext(), "图片不存在");
            return;
        }
        progressDialog.show();
        String token = PreferencesUtils.getString(SelfCenterActivity_merchants.this, PreferencesUtils.TOKEN);
        MultipartRequest request = new MultipartRequest(
                getActivity(), token, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        LogUtil.i(TAG, "onResponse: 返回成功");
                        // Handles a reply that arrives as a quoted, escaped JSON string. For
                        // example, "{\"respCode\":\"000\"}" with its outer quotes loses every
                        // backslash and becomes "{"respCode":"000"}". substring(1, length-1) then
                        // drops the first and last character, leaving {"respCode":"000"}.
                        if (response.contains("\\")) {
                            String s = response.replace("\\", "");
                            LogUtil.i(TAG, "onResponse: s=" + s);
                            response = s.substring(1, s.length() - 1);
                            LogUtil.i(TAG, "onResponse: response=" + response);
                        }
                        Map<String, Object> paramsMap = parseJsonMap(response);
                        // Success means respCode is exactly "000". The avatar is then painted from
                        // the local cropped file without reloading it from the server; any other
                        // code or a missing one toasts "上传失败".
                        if(null != paramsMap.get("respCode")) {
                            if (paramsMap.get("respCode").toString().equals("000")) {
                                Utils.showToast(getApplicationContext(), "上传成功 ");
                                iv_head.setImageBitmap(Utils.getimage(PickUtils.tempPicture.getPath()));
                                LogUtil.e("YanZi", "success,response = " + response);
                            } else {
                                Utils.showToast(getApplicationContext(), "上传失败 ");
                            }
                        } else
                        {
                            Utils.showToast(getApplicationContext(), "上传失败 ");
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also dismisses the dialog, so every reply, good or failed, closes
                // it.
                progressDialog.dismiss();
                Utils.showToast(getApplicationContext(), "上传失败 ");
                }
        }, "jarFile", file, stringMap);
        mSingleQueue.add(request);

    }

    /**
     * Sends each tap on a wired view to its screen, web page or action by view id; ids without a
     * case are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_dial:
                Intent intent = new Intent(SelfCenterActivity_merchants.this, CustomerActivity_merchants.class);
                startActivity(intent);
                break;
            case R.id.iv_head:  //头像
                // A fresh popup is built per tap and anchored to the bottom center of the window;
                // its item taps go to itemsOnClick.
                menuWindow = new SelectPicPopupWindow(SelfCenterActivity_merchants.this, itemsOnClick, 1);
                menuWindow.showAtLocation((View) findViewById(R.id.iv_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 显示窗口
                break;
            case R.id.rel_auths:   //认证
            case R.id.lin_dpxx:   //店铺信息


                // Reloads the type and message from preferences before the checks, so this branch
                // uses the latest stored values and also updates the fields used by lin_ssrz and
                // lin_jsk.
                merchantType = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERCHANTTYPE);
                merchantAuthMsg = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERCHANTAUTHMSG);
                // Only a user who passes UserAuthState gets any reaction. Type "0" offers opening
                // a merchant account. Types "50", "1" and "10" need a bound settlement card
                // (SETTLEMENTSTATUS not "0") before the merchant user page opens. Types "90",
                // "900" and "500" toast that review is pending, and "91" shows the failure dialog
                // with merchantAuthMsg.
                if(getUserState.getInstance(getActivity()).UserAuthState())
                {
                    if (merchantType.equals("0")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "您未开通商户", "开通商户", "开通小额商户", "1", 0);
                    } else if (merchantType.equals("50") || merchantType.equals("1") || merchantType.equals("10")) {
                        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS).equals("0")){
                            AuthUtils.showBindcardDialog(getActivity(),0);
                        } else {
                            intent = new Intent(getActivity(), XYKtActivity.class);
                            UrlConstants_html urlConstants_html = new UrlConstants_html(getActivity());
                            intent.putExtra("content", urlConstants_html.getUrl_merchantuser());
                            startActivity(intent);
                        }

                    } else if (merchantType.equals("90") || merchantType.equals("900") || merchantType.equals("500")) {
                        Utils.showToast(getActivity(), "商户审核中");
                    } else if (merchantType.equals("91")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "商户审核失败", "开通商户", "开通小额商户", merchantAuthMsg, 0);
                    }
                }
                break;
            case R.id.lin_qyfl:
                intent = new Intent(getActivity(), XYKtActivity.class);
                // The web page gets the stored AUTHADDITIONAL value appended as an extra query
                // parameter.
                UrlConstants_html urlConstants_html = new UrlConstants_html(getActivity(), "&authAdditional=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.AUTHADDITIONAL));
                intent.putExtra("content", urlConstants_html.getUrl_contractrate());
                startActivity(intent);
                break;
            case R.id.lin_myCode://我的二维码
                Intent intent4 = new Intent(getActivity(), MyCodeActivity_merchants.class);
                startActivity(intent4);
                break;
            case R.id.lin_sting://设置
                Intent intent5 = new Intent(SelfCenterActivity_merchants.this, SettingActivity_merchants.class);
                startActivity(intent5);
                break;
            case R.id.lin_yysz://铃声设置
                Intent intent8 = new Intent(getActivity(), XYKtActivity.class);
                // The web page gets the stored SPEECHTYPE value appended as an extra query
                // parameter.
                UrlConstants_html urlConstants_html1 = new UrlConstants_html(getActivity(), "&speechType=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.SPEECHTYPE));
                intent8.putExtra("content", urlConstants_html1.getUrl_SettingBell());
                startActivity(intent8);
                break;
            case R.id.lin_roleType:
                // A JSONException can only come from building the request body; it is printed and
                // the tap has no visible effect.
                try {

                    SetRoleType();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lin_jyzd:// 交易佐证
                Intent intent6 = new Intent(SelfCenterActivity_merchants.this,
                        TransactActivity_merchants.class);
                startActivity(intent6);
                break;
            case R.id.lin_ssrz:// 实时认证
                // Same gate and branches as rel_auths, except merchantType is not reloaded first;
                // the open page gets the stored REALTYPE value appended.
                if(getUserState.getInstance(getActivity()).UserAuthState()) {

                    if (merchantType.equals("0")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "您未开通商户", "开通商户", "开通小额商户", "1", 0);
                    } else if (merchantType.equals("50") || merchantType.equals("1") || merchantType.equals("10")) {
                        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS).equals("0")) {
                            AuthUtils.showBindcardDialog(getActivity(), 0);
                        } else {
                            Intent intent9 = new Intent(getActivity(), XYKtActivity.class);
                            intent9.putExtra("content", new UrlConstants_html(getActivity(), "&realType=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.REALTYPE)).getUrl_SettingReal());
                            startActivity(intent9);
                        }

                    } else if (merchantType.equals("90") || merchantType.equals("900") || merchantType.equals("500")) {
                        Utils.showToast(getActivity(), "商户审核中");
                    } else if (merchantType.equals("91")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "商户审核失败", "开通商户", "开通小额商户", merchantAuthMsg, 0);
                    }
                }
                break;
            case R.id.lin_jsk: // 结算卡

                // Same gate and branches as rel_auths, without reloading merchantType; a verified
                // merchant with a bound card opens the card list screen.
                if(getUserState.getInstance(getActivity()).UserAuthState()) {
                    if (merchantType.equals("0")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "您未开通商户", "开通商户", "开通小额商户", "1", 0);
                    } else if (merchantType.equals("50") || merchantType.equals("1") || merchantType.equals("10")) {
                        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS).equals("0")) {
                            AuthUtils.showBindcardDialog(getActivity(), 0);
                        } else {
                            Intent intent10 = new Intent(getActivity(), CardListActivity_merchants.class);
                            startActivity(intent10);
                        }

                    } else if (merchantType.equals("90") || merchantType.equals("900") || merchantType.equals("500")) {
                        Utils.showToast(getActivity(), "商户审核中");
                    } else if (merchantType.equals("91")) {
                        AuthUtils.showMerTypeDialog(getActivity(), "商户审核失败", "开通商户", "开通小额商户", merchantAuthMsg, 0);
                    }
                }
                break;
            case R.id.leftButton:
                // The back button in the title bar also switches the role through SetRoleType; it
                // does not simply close the screen.
                try {

                    SetRoleType();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Posts merId and roleType "0" with the stored token. Only respCode "000" together with a
     * returned roleType of "0" stores ROLETYPE "0" and finishes this screen. Any other reply shows
     * respDesc when present, a reply without respCode shows "切换失败", and a network error shows the
     * error_prompt string.
     */
    public void SetRoleType() throws JSONException {

        JSONObject paramsObject_roletype = new JSONObject();
        paramsObject_roletype.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        paramsObject_roletype.put("roleType", "0"); // 设置成 付款方

        String url = UrlConstants.getSetRoleType();
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {

                // The reply goes through parseJsonMap, so malformed JSON gives an empty map and
                // lands in the "切换失败" branch.
                Map<String, Object> paramsMap = parseJsonMap(response);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + paramsMap.toString());

                if(null != paramsMap.get("respCode")) {
                    if (paramsMap.get("respCode").toString().equals("000")) {
                        String roleType = paramsMap.get("roleType").toString();
                        LogUtil.i(BaseActivity.TAG, " 服务器返回的 roleType " + roleType);
                        if (roleType.equals("0")) {
                            PreferencesUtils.putString(SelfCenterActivity_merchants.this.getActivity(), PreferencesUtils.ROLETYPE, roleType);
                            SelfCenterActivity_merchants.this.finish();
                        } else {
                            if(null != paramsMap.get("respDesc")) {
                                SelfCenterActivity_merchants.this.showToast(SelfCenterActivity_merchants.this.getActivity(), paramsMap.get("respDesc").toString());
                            }


                        }
                    } else {
                        if(null != paramsMap.get("respDesc")) {
                            SelfCenterActivity_merchants.this.showToast(SelfCenterActivity_merchants.this.getActivity(), paramsMap.get("respDesc").toString());
                        }


                    }
                } else {
                    SelfCenterActivity_merchants.this.showToast(SelfCenterActivity_merchants.this.getActivity(), "切换失败");
                }
            }

            @Override
            public void onErrorResponse() {
                SelfCenterActivity_merchants.this.showToast(SelfCenterActivity_merchants.this.getActivity(), SelfCenterActivity_merchants.this.getResources().getString(R.string.error_prompt));
            }

        };

        httpRequest.postToken(url, paramsObject_roletype, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

}
