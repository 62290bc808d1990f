/*
 * Builds and shows the app's prompt dialogs for permissions, account state, card binding, identity
 * and face verification, notices and coupons, plus small helpers for loading images, sizing views
 * and dimming a window. The dialog methods share one order: create a Dialog with the
 * flashbuyDialog style, inflate a layout, find its title, message and button views by id, set
 * their text and click listeners, then call setContentView and show. Each Dialog is a final local
 * captured by its own listeners, so the buttons close that dialog and nothing else holds it.
 * Button handlers hand control to activities, system settings screens, URLs built through
 * UrlConstants_html, or BaseApplication exit routines and PreferencesUtils.clear. The class keeps
 * no static state, so each call works only from its arguments and stored preferences.
 */
package com.project.oula.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.card.AddJskStep1Activity;
import com.project.oula.activity.home.fk.FkResultActivity;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.activity.login.VerifyPhoneActivity;
import com.project.oula.activity.selfcenter.next.CouponActivity;
import com.project.oula.activity.selfcenter.next.CustomerActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.oula.activity.selfcenter.smrz.SmrzActivity;
import com.project.oula.activity.selfcenter.smrz.exp.FaceDetectExpActivity;
import com.project.oula.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_login;
import com.project.oula.activity.selfcenter.smrz.shiming.AuthFailActivity;
import com.project.oula.https.LogUtil;

import org.json.JSONException;

import java.io.InputStream;

/**
 * 权限工具类
 */
public class AuthUtils {


    /**
     * 本地提醒相关设置
     *
     * @param mContext
     * @param Tyle     返回0：电话权限，1：访问外部存储空间权限，2：打开相机，3-：打开定位服务，4：打开GPS
     */
    public static void showToAppSettingDialog(final Activity mContext, final int Tyle) {
        // The title text is picked by Tyle; a value outside 0 to 4 matches no branch, so the title
        // stays blank while the Settings button still takes the app settings path below.
        String str = "";
        if (Tyle == 0) {
            str = "点击“设置”，打开电话/手机信息权限";
        } else if (Tyle == 1) {
            str = "点击“设置”，打开“存储”权限";
        } else if (Tyle == 2) {
            str = "请点击“设置”，打开“相机”权限";
        } else if (Tyle == 3) {
            str = "请点击“设置”，打开“定位”权限";
        } else if (Tyle == 4) {
            str = "点击“设置”，打开手机“位置服务”";
        }

        // Every dialog here uses the flashbuyDialog style, so window look and background come from
        // that one style resource.
        final Dialog dialog = new Dialog(mContext, R.style.flashbuyDialog);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.new_prompt_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        mTxt_title.setText(str);

        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        bindButton2.setText("设置");

        // The dialog is dismissed before leaving so it is not still showing when the user returns.
        // Only Tyle 4 opens the system screen behind Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        // every other value, including 3, goes through PermissionUtils.toAppSetting.
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Tyle == 4) {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(i);
                } else {
                    PermissionUtils.toAppSetting(mContext);
                }
            }
        });

        // Hiding bt_nobind and the mView divider leaves Settings as the only button in the
        // new_prompt_dialog layout.
        View view2 = view.findViewById(R.id.mView);
        TextView bindButton3 = (TextView) view.findViewById(R.id.bt_nobind);

        bindButton3.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);

        // With cancel disabled, neither the back key nor a tap outside closes the dialog, so
        // pressing Settings is the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }


    //用户申请注销
    public static void showCancelLoginDialog(final Activity activity) {

        // Not cancelable, so the dialog ends only through the determine button of
        // custom_dailog_02_new.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        dialog.setCancelable(false);

        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dailog_02_new, null);
        TextView mTitle = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView mMessage = (TextView) view.findViewById(R.id.dailog_new_message);

        mTitle.setText("提示");

        // The support number is read from the app_phone string resource and appended to the fixed
        // notice, so changing the number needs only a resource edit.
        mMessage.setText("当前账号正在申请注销，如需帮助请联系客服。客服电话：" + activity.getResources().getString(R.string.app_phone));
        view.findViewById(R.id.dailog_new_determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 账号风险提示弹窗
     *
     * @param context
     * @param title
     * @param message
     */

    public static void showDialogSafety(final Context context, String title, String message) {
        // Takes a plain Context; Dialog.show needs a window token, so in practice the context has
        // to be an Activity or showing fails with a BadTokenException.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_01, null);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        Button mCancel = (Button) view.findViewById(R.id.cancel);
        Button mDetermine = (Button) view.findViewById(R.id.determine);
        mMessage.setText(message);
        // The determine button only dismisses, leaving the session and stored preferences as they
        // are.
        mDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The cancel button, not the determine one, runs BaseApplication exitAll and then wipes
        // stored preferences through PreferencesUtils.clear before dismissing; swapping the two
        // listeners would reverse what the user's choice does.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().exitAll();
                PreferencesUtils.clear(context);
                dialog.dismiss();
            }
        });
        mTitle.setText(title);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * @param context
     * @param content
     * @param back    状态 操作
     *                0 ：返回
     *                1：退出并且清楚文件
     */
    public static void showSetPermissionsDialog(final Activity context, String content, final int back) {
        // Inflates through the activity's own LayoutInflater rather than LayoutInflater.from,
        // which yields a themed inflater for the same activity.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        mTxt_title.setText("需要权限");

        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        TextView mTxt_content = (TextView) view.findViewById(R.id.txt_content);
        mTxt_content.setText(content);
        // The positive button always sends the user to the app settings page through
        // PermissionUtils.toAppSetting, whatever back is.
        bindButton2.setText("手动设置");
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PermissionUtils.toAppSetting(context);
            }
        });

        TextView bindButton3 = (TextView) view.findViewById(R.id.bt_nobind);
        // back decides both the label and the action of the second button: 1 shows an exit label,
        // any other value a plain cancel label.
        if (back == 1) {
            bindButton3.setText("退出APP");
        } else {
            bindButton3.setText("取消");
        }
        bindButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With back equal to 1 the host activity is finished, BaseApplication exitAll runs
                // and preferences are cleared before the dismiss; other values only dismiss. The
                // dialog keeps the default cancelable setting, so the back key closes it without
                // running either branch.
                if (back == 1) {
                    context.finish();
                    BaseApplication.getInstance().exitAll();
                    PreferencesUtils.clear(context);
                    PreferencesUtils.clear(context);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 实名失败提示
     */
    public static void showSmrzDialog(final Activity context, String Msg) {

        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.new_prompt_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView mTxt_content = (TextView) view.findViewById(R.id.txt_content);
        TextView bindButton1 = (TextView) view.findViewById(R.id.bt_nobind);
        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        // txt_content is set visible here so that Msg is shown under the fixed title.
        mTxt_content.setVisibility(View.VISIBLE);
        mTxt_content.setText(Msg);

        mTxt_title.setText("友情提醒");
        bindButton1.setText("取消");

        bindButton2.setText("确认继续");

        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirm path builds a UrlConstants_html with an authAdditional query
                // fragment read from preferences and passes getUrl_ren as the content extra to
                // XYKtActivity, which receives that URL.
                final Intent intent = new Intent(context, XYKtActivity.class);
                UrlConstants_html url = new UrlConstants_html(context,
                        "&authAdditional=" + PreferencesUtils.getString(context, PreferencesUtils.AUTHADDITIONAL));

                intent.putExtra("content", url.getUrl_ren());
                context.startActivity(intent);
                // exitSmrz runs after startActivity, so the new XYKtActivity is already queued
                // when BaseApplication closes whatever it tracks under that call.
                BaseApplication.getInstance().exitSmrz();
                dialog.dismiss();
            }
        });
        bindButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 绑卡弹窗
     *
     * @param context
     */
    public static void showBindcardDialog(final Activity context) {
        // The bind button opens AddJskStep1Activity directly; the later option only dismisses and
        // records nothing.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.new_prompt_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        mTxt_title.setText("您未绑定结算储蓄卡");

        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        bindButton2.setText("现在绑定");
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent intent = new Intent(context, AddJskStep1Activity.class);
                context.startActivity(intent);
            }
        });

        // Neither button changes stored data, so the same prompt will show again whenever a caller
        // calls this method.
        TextView bindButton3 = (TextView) view.findViewById(R.id.bt_nobind);
        bindButton3.setText("稍后绑定");
        bindButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 说明弹窗
     *
     * @param activity
     */
    public static void showWenhaoDialog(final Activity activity, String er_title, String er_context) {
        // Single-button explanation dialog: er_title goes in the title, er_context in txt_title2,
        // and the second button and divider are hidden.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.new_prompt_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.txt_title);
        TextView txt_title2 = (TextView) view.findViewById(R.id.txt_title2);

        View view2 = view.findViewById(R.id.mView);
        title.setText(er_title);
        txt_title2.setText(er_context);
        txt_title2.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
        // setTextSize with one float argument is in scaled pixels, so the title is 14sp and
        // follows the user's font scale.
        title.setTextSize(14);
        // er_title must not be null because equals is called on it; only the exact fee explanation
        // title switches the body text to left alignment, every other title keeps the layout's
        // gravity.
        if (er_title.equals("手续费说明")) {
            txt_title2.setGravity(Gravity.LEFT);
        }
        TextView btn = (TextView) view.findViewById(R.id.bt_bind);
        btn.setText("确定");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Hiding bt_nobind leaves a single confirm button that only dismisses.
        TextView btn_2 = (TextView) view.findViewById(R.id.bt_nobind);
        btn_2.setVisibility(View.GONE);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 说明弹窗
     *
     * @param activity
     */
    public static void showWenhaoDialog(final Activity activity, String er_title, String er_context, String content) {
        // Same as the three-argument overload, plus a third line, content, shown in txt_content at
        // 10sp in the themeText color.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.new_prompt_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.txt_title);
        TextView txt_title2 = (TextView) view.findViewById(R.id.txt_title2);
        TextView text_content = (TextView) view.findViewById(R.id.txt_content);

        View view2 = view.findViewById(R.id.mView);
        title.setText(er_title);
        txt_title2.setText(er_context);
        text_content.setText(content);

        txt_title2.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
        text_content.setVisibility(View.VISIBLE);


        title.setTextSize(14);
        text_content.setTextSize(10);
        // getColor with one argument resolves against the activity's resources; on newer platforms
        // it is deprecated but still returns the color.
        text_content.setTextColor(activity.getResources().getColor(R.color.themeText));
        // As in the other overload, a null er_title throws here, and only the fee explanation
        // title is left-aligned.
        if (er_title.equals("手续费说明")) {
            txt_title2.setGravity(Gravity.LEFT);
        }
        TextView btn = (TextView) view.findViewById(R.id.bt_bind);
        btn.setText("确定");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView btn_2 = (TextView) view.findViewById(R.id.bt_nobind);
        btn_2.setVisibility(View.GONE);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 发卡弹窗
     *
     * @param context
     * @param title
     * @param message
     * @param openCardUrl
     */

    public static void showDialogFk(final Activity context, String title, String message, final String openCardUrl) {
        // Not cancelable, so the user must choose one of the two buttons of custom_dailog_01.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_01, null);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        Button mCancel = (Button) view.findViewById(R.id.cancel);
        final Button mDetermine = (Button) view.findViewById(R.id.determine);
        mMessage.setText(message);

        // Cancel dismisses and then calls BaseApplication exitFK, the only path here that leaves
        // the card-opening flow.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseApplication.getInstance().exitFK();
            }
        });
        mDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // FkResultActivity receives the openCardUrl under content and a fixed page name
                // under name.
                Intent i = new Intent(context, FkResultActivity.class);
                i.putExtra("content", openCardUrl);
                i.putExtra("name", "银联绑卡");

                // Started for a result with request code 102, so the result comes back to the
                // calling activity's onActivityResult under that code, and that activity has to
                // handle 102 to react to it.
                context.startActivityForResult(i, 102);

            }
        });
        mTitle.setText(title);
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * @param context
     * @param tpye    1:绑定借记卡，2:绑定贷记卡
     */
    public static void showBindcardDialog(final Activity context, final int tpye) {
        // The title text and the bind URL are the same for every tpye value; both branches read
        // REALNAME from preferences and append it as a realName query fragment.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.new_prompt_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        if (tpye == 1) {
            mTxt_title.setText("您的商户未绑卡");
        } else {
            mTxt_title.setText("您的商户未绑卡");
        }

        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        bindButton2.setText("现在绑定");
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


                // The bind button sends getUrl_bank, built with the stored real name, as the
                // content extra to XYKtActivity.
                final Intent intent = new Intent(context, XYKtActivity.class);
                if (tpye == 1) {
                    UrlConstants_html url = new UrlConstants_html(context,
                            "&realName=" +PreferencesUtils.getString(context, PreferencesUtils.REALNAME));
                    intent.putExtra("content", url.getUrl_bank());
                } else {
                    UrlConstants_html url = new UrlConstants_html(context,
                            "&realName=" +PreferencesUtils.getString(context, PreferencesUtils.REALNAME));
                    intent.putExtra("content", url.getUrl_bank());
                }


                context.startActivity(intent);

            }
        });

        TextView bindButton3 = (TextView) view.findViewById(R.id.bt_nobind);
        bindButton3.setText("稍后绑定");
        bindButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 是否为联网
     *
     * @param context
     * @param tpye
     */
    public static void showIsNetLinkDialog(final Activity context, int tpye) {

        // setCanceledOnTouchOutside(false) blocks only outside taps; the dialog stays cancelable,
        // so the back key dismisses it without finishing the activity, unlike both close paths
        // below.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.bindcardno_dialog_merchants, null);
        dialog.setCanceledOnTouchOutside(false);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView mTxt_content = (TextView) view.findViewById(R.id.txt_content);
        ImageView mIma_deletes = (ImageView) view.findViewById(R.id.mIma_deletes);

        View view1 = view.findViewById(R.id.view1);
        View view2 = view.findViewById(R.id.view2);


        String msg = "";
        // tpye 1 selects the connection-failure message; any other value selects the
        // request-address message.
        if (tpye == 1) {

            msg = "当前网络连接异常，无法继续请求。\n请检查网络设置或关闭后重新登录！";
        } else {
            msg = "当前网络请求地址异常，无法继续请求。\n请检查网络设置或关闭当前页面！";
        }

        // The content text and the two divider views are made visible together, so the layout
        // shows the body with its separators.
        mTxt_content.setVisibility(View.VISIBLE);
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        mTxt_content.setText(msg);
        mTxt_title.setText("友情提示");

        Button bindButton2 = (Button) view.findViewById(R.id.bt_bind);
        bindButton2.setText("关闭页面");
        bindButton2.setBackgroundResource(R.drawable.bt_pay_bg_jb_lr);

        // Closing the page both dismisses the dialog and finishes the host activity.
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();
            }
        });

        Button bindButton3 = (Button) view.findViewById(R.id.bt_nobind);
        bindButton3.setText("设置网络");
        bindButton3.setBackgroundResource(R.drawable.bt_pay_bg_jb_lr);
        // Opens the root system settings screen through Settings.ACTION_SETTINGS, not a
        // network-specific page, and leaves the host activity running.
        bindButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            }
        });
        // The delete icon behaves like the close button: dismiss, then finish the activity.
        mIma_deletes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 相机提醒
     *
     * @param context
     */
    public static void showCameraDialog(final Activity context) {

        // The open button goes to the root system settings screen, not the app's own details page,
        // so the user has to find the camera permission from there.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.bindcardno_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        mTxt_title.setText("未开启摄像头权限");

        Button bindButton2 = (Button) view.findViewById(R.id.bt_bind);
        bindButton2.setText("现在开启");
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);

                context.startActivity(intent);
            }
        });

        Button bindButton3 = (Button) view.findViewById(R.id.bt_nobind);
        bindButton3.setText("取消");
        bindButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 拍照权限
     *
     * @param context
     */
    public static void showPermissionsDialog(final Activity context, final int back, String content) {
        // Outside taps are blocked, and the key listener below turns the back key into an app
        // exit, so the two buttons and back are the only ways out.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_04, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(content);
        Button determine = (Button) view.findViewById(R.id.determine);
        determine.setText("现在开启");
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package URI is written out as a fixed string, so
                // ACTION_APPLICATION_DETAILS_SETTINGS opens the details page of that package; it
                // has to match the app's package name to reach this app's permissions.
                Uri packageURI = Uri.parse("package:com.project.oula");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back 0 only dismisses; any other value finishes the activity and then calls
                // System.exit(0), which stops the whole process.
                if (back == 0) {
                    dialog.dismiss();
                } else {
                    context.finish();
                    System.exit(0);
                    PreferencesUtils.clear(context);
                }
            }
        });
        // The listener does not check the key action, so the back key's first event already
        // finishes the activity and exits the process whatever back is; returning false lets the
        // dialog's default key handling also run.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int arg1, KeyEvent arg2) {
                if (KeyEvent.KEYCODE_BACK == arg1) {
                    context.finish();
                    System.exit(0);
                    PreferencesUtils.clear(context);
                }
                return false;
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 定位权限
     *
     * @param context
     */
    public static void showPermissionsDialog(final Activity context, String content, String sysn) {
        // Overload chosen by argument types: (Activity, String, String) lands here, (Activity,
        // int, String) on the camera variant above.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);

        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_04, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView message2 = (TextView) view.findViewById(R.id.message2);

        title.setText("定位服务未开启");
        message.setText(content);

        Button determine = (Button) view.findViewById(R.id.determine);
        // sysn is the label of the confirm button, which opens location source settings and then
        // dismisses.
        determine.setText(sysn);
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(i);
                dialog.dismiss();
            }
        });
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setText("取消");
        // Cancel has no dismiss-only path: it always finishes the activity and stops the process
        // with System.exit(0).
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
                System.exit(0);
            }
        });

        // As in the other overload, any back key event finishes the activity and exits; false is
        // returned so default handling continues.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int arg1, KeyEvent arg2) {
                if (KeyEvent.KEYCODE_BACK == arg1) {
                    context.finish();
                    System.exit(0);
                }
                return false;
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 更换设备提醒
     */
    public static void showReplaceDialog(final Activity context, final String et_username, final String et_password, final String code) {
        // code selects the verification route; it must not be null because equals is called on it.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.new_prompt_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        bindButton2.setText("立即验证");


        // An empty code selects the SMS verification wording; any other value selects the face
        // verification wording, and the click handler below makes the same choice.
        if (code.equals("")) {
            mTxt_title.setText("您当前换设备登录，需进行短信验证！");
        } else {
            mTxt_title.setText("您当前换设备登录，需进行人脸验证！");
        }
        View view2 = view.findViewById(R.id.mView);
        TextView bindButton3 = (TextView) view.findViewById(R.id.bt_nobind);

        // The divider and second button are hidden, leaving one verify button; the dialog stays
        // cancelable, so the back key closes it without starting verification.
        view2.setVisibility(View.GONE);
        bindButton3.setVisibility(View.GONE);

        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent;
                // Empty code starts VerifyPhoneActivity; otherwise FaceLivenessExpActivity_login
                // starts and also receives code as FaceType.
                if (code.equals("")) {
                    intent = new Intent(context, VerifyPhoneActivity.class);
                } else {
                    intent = new Intent(context, FaceLivenessExpActivity_login.class);
                    intent.putExtra("FaceType", code);
                }

                // Both targets get the same three extras; the password is put in the Intent only
                // as the value returned by MD5Util.md5, not as typed.
                intent.putExtra("loginName", et_username);
                intent.putExtra("loginFaceType", "1");
                intent.putExtra("loginPwd", MD5Util.md5(et_password));

                context.startActivity(intent);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 商户认证提醒
     */
    public static void showMerTypeDialog(final Activity context, String tile, String left, String right, String content, final int tpye) {

        // tile, left and right fill the title and the two buttons; content both fills and switches
        // the body text.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.bindcardno_dialog_merchants, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView mTxt_content = (TextView) view.findViewById(R.id.txt_content);
        ImageView mIma_deletes = (ImageView) view.findViewById(R.id.mIma_deletes);

        View view1 = view.findViewById(R.id.view1);
        View view2 = view.findViewById(R.id.view2);


        // A content value of exactly 1 hides the body text; any other value is shown with a line
        // appended asking the user to reopen through a button below. The dividers are set visible
        // only in the second case.
        if (content.equals("1")) {
            mTxt_content.setVisibility(View.GONE);
        } else {
            mTxt_content.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            mTxt_content.setText(content + "\n点击下方按钮重新开通");
        }

        mTxt_title.setText(tile);

        Button bindButton2 = (Button) view.findViewById(R.id.bt_bind);
        bindButton2.setText(left);
        bindButton2.setBackgroundResource(R.drawable.bt_pay_bg_jb_lr);

        // The left button opens XYKtActivity with getUrl_license from a UrlConstants_html built
        // without extra parameters.
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(context, XYKtActivity.class);
                UrlConstants_html url = new UrlConstants_html(context);
                intent.putExtra("content", url.getUrl_license());
                context.startActivity(intent);
            }
        });

        Button bindButton3 = (Button) view.findViewById(R.id.bt_nobind);
        bindButton3.setText(right);
        bindButton3.setBackgroundResource(R.drawable.bt_pay_bg_jb_lr);
        // The right button opens the same activity with getUrl_fastlicense instead.
        bindButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, XYKtActivity.class);
                UrlConstants_html url = new UrlConstants_html(context);
                intent.putExtra("content", url.getUrl_fastlicense());

                context.startActivity(intent);
            }
        });
        // The delete icon only dismisses; neither URL is opened.
        mIma_deletes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 商户信息提醒
     */
    public static void showAuthDialog(final Activity context) {

        // Identity verification prompt: the first button opens SmrzActivity, the second only
        // dismisses.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(
                R.layout.new_prompt_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        mTxt_title.setText("您未实名认证，请先认证！");

        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        bindButton2.setText("现在认证");
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent intent = new Intent(context, SmrzActivity.class);
                context.startActivity(intent);
            }
        });

        TextView bindButton3 = (TextView) view.findViewById(R.id.bt_nobind);
        bindButton3.setText("稍后认证");
        bindButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 实名失败提醒
     */
    public static void showAuthErrorDialog(final Activity context) {

        // Both buttons dismiss first; the first opens AuthFailActivity to show the failure reason,
        // the second opens SmrzActivity to resubmit.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(
                R.layout.new_prompt_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        mTxt_title.setText("认证失败");

        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        bindButton2.setText("查看原因");
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent intent = new Intent(context, AuthFailActivity.class);
                context.startActivity(intent);
            }
        });

        TextView bindButton3 = (TextView) view.findViewById(R.id.bt_nobind);
        bindButton3.setText("重新提交");
        bindButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent intent = new Intent(context, SmrzActivity.class);
                context.startActivity(intent);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 人脸失败提醒
     */
    public static void showExpDialog(final Activity context, int tpye) {

        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(
                R.layout.new_prompt_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        TextView bindButton3 = (TextView) view.findViewById(R.id.bt_nobind);
        // tpye 0 uses the failure wording; any other value uses the first-time request wording.
        // Only labels differ, both buttons act the same.
        if (tpye == 0) {
            mTxt_title.setText("人脸验证失败");
            bindButton2.setText("重新验证");
            bindButton3.setText("稍后验证");
        } else {
            mTxt_title.setText("请申请人进行人脸识别验证，认证通过即可使用。");
            bindButton2.setText("现在验证");
            bindButton3.setText("稍后验证");
        }
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Either way the face flow starts FaceDetectExpActivity with CodeType 200.
                final Intent intent = new Intent(context, FaceDetectExpActivity.class);
                intent.putExtra("CodeType", "200");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        bindButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 新用卡信评分提醒
     */
    public static void showXinYongDialog(final Activity context) {
        //实例化dialog
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        // Outside taps are blocked, but the dialog stays cancelable, so back dismisses it without
        // finishing the activity.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_03_merchants, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        final Button determine = (Button) view.findViewById(R.id.determine);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        title.setText("友情提示");
        message.setText("使用店铺二维码前，请先开通宝贝信用");

        determine.setText("去开通");
        cancel.setText("稍后开通");

        // Choosing later also finishes the host activity, so the user leaves that screen rather
        // than staying on it without the feature.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();
            }
        });
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final Intent intent = new Intent(context, XYKtActivity.class);
                // A stored CREDITRATINGTYPE of 1 selects getUrl_creditRatingShow; any other stored
                // value selects getUrl_creditRating.
                if (PreferencesUtils.getString(context, PreferencesUtils.CREDITRATINGTYPE).equals("1")) {

                    intent.putExtra("content", new UrlConstants_html(context).getUrl_creditRatingShow());
                } else {
                    intent.putExtra("content", new UrlConstants_html(context).getUrl_creditRating());
                }

                context.startActivity(intent);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 提示弹窗
     *
     * @param context
     * @param title
     * @param message
     */

    public static void showDialogNotice_new(final Activity context, String title, String message) {
        // Not cancelable; the only exit is the determine button of custom_dailog_02_new.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_new, null);
        TextView mTitle = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView mMessage = (TextView) view.findViewById(R.id.dailog_new_message);


        mTitle.setText(title);
        mMessage.setText(message);
        // Confirming writes 1 under CONTENTFLG; showDialogNotice and showDialogNotice_merchants
        // write the same key and value, so all three share one flag that other code can read.
        view.findViewById(R.id.dailog_new_determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PreferencesUtils.putString(context, PreferencesUtils.CONTENTFLG, "1");
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 商户实名提醒
     */
    public static void showAuthDialog(final Activity context, final int type) {

        // The type argument does not change anything in this dialog; both buttons use the
        // bt_pay_bg_jb_lr background.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(
                R.layout.new_prompt_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        mTxt_title.setText("您的商户未实名");

        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        bindButton2.setText("现在实名");
        bindButton2.setBackgroundResource(R.drawable.bt_pay_bg_jb_lr);

        // The confirm button opens the same getUrl_license page as the left button of
        // showMerTypeDialog.
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                final Intent intent = new Intent(context, XYKtActivity.class);
                UrlConstants_html url = new UrlConstants_html(context);
                intent.putExtra("content", url.getUrl_license());
                context.startActivity(intent);
            }
        });

        TextView bindButton3 = (TextView) view.findViewById(R.id.bt_nobind);
        bindButton3.setText("稍后实名");
        bindButton3.setBackgroundResource(R.drawable.bt_pay_bg_jb_lr);
        bindButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 支付密码提醒
     *
     * @param context
     */
    public static void showPayPwdDialog(final Activity context) {

        // The set button opens AddPayPwdActivity; the later button only dismisses, so the prompt
        // returns whenever a caller shows it again.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(
                R.layout.new_prompt_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        mTxt_title.setText("您未设置支付密码");

        TextView bindButton2 = (TextView) view.findViewById(R.id.bt_bind);
        bindButton2.setText("现在设置");
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent intent = new Intent(context, AddPayPwdActivity.class);
                context.startActivity(intent);
            }
        });

        TextView bindButton = (TextView) view.findViewById(R.id.bt_nobind);
        bindButton.setText("稍后设置");
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 拨打电话或复制
     *
     * @param context
     * @param poene
     */
    public static void showPoneDialog(final Activity context, final String poene) {

        // Two-button action sheet for one phone number: the first button calls it, the second
        // copies it.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        View view = context.getLayoutInflater().inflate(R.layout.bindcardno_dialog, null);

        TextView mTxt_title = (TextView) view.findViewById(R.id.txt_title);
        mTxt_title.setText("请选择操作类型");
        Button bindButton2 = (Button) view.findViewById(R.id.bt_bind);
        bindButton2.setText("拨打");
        bindButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The number is checked with Utils.isMobileNO before anything else; a failing
                // number only produces a toast.
                if (Utils.isMobileNO(poene)) {
                    LogUtil.i("", "要拨打的电话是: " + poene);
                    // ACTION_CALL dials at once and needs the CALL_PHONE permission, otherwise
                    // startActivity throws a SecurityException, so the Utils.Permission_CALL_PHONE
                    // check comes first and a failed check only shows a toast.
                    if (Utils.Permission_CALL_PHONE(context)) {
                        String mPone = poene;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + mPone));
                        context.startActivity(intent);
                    } else {
                        Utils.showToast(context, "请开启电话权限");
                    }
                } else {
                    Utils.showToast(context, "手机号不正确");
                }

            }
        });


        Button bindButton = (Button) view.findViewById(R.id.bt_nobind);
        bindButton.setText("复制");
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Copies the number through Utils.setCopy_Text; the dialog is dismissed first
                // either way.
                Utils.setCopy_Text(context, poene, 1);

            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 基础公告
     *
     * @param context
     * @param message
     */


    public static void showDialogNotice(final Activity context, String message) {
        // custom_dailog_02 is reduced to one button: determine is hidden and cancel is relabeled
        // as OK, so the cancel view carries the confirm action.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02, null);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        Button mCancel = (Button) view.findViewById(R.id.cancel);
        Button mDetermine = (Button) view.findViewById(R.id.determine);
        mDetermine.setVisibility(View.GONE);
        mMessage.setText(message);
        mCancel.setText("确定");
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PreferencesUtils.putString(context, PreferencesUtils.CONTENTFLG, "1");
            }
        });
        // The title is fixed to the notice heading; the three-argument overload below takes it as
        // a parameter instead.
        mTitle.setText("公告");
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 官方客服提示
     *
     * @param context
     * @param message
     */

    public static void showDialogUp(final Activity context, String message) {
        // Not cancelable; later only dismisses, the other button opens CustomerActivity before
        // dismissing.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_01, null);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        Button mCancel = (Button) view.findViewById(R.id.cancel);
        Button mDetermine = (Button) view.findViewById(R.id.determine);
        mDetermine.setText("联系客服");
        mMessage.setText(message);
        mCancel.setText("稍后");
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        mDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CustomerActivity.class));
                dialog.dismiss();

            }
        });
        mTitle.setText("提示");
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 安全提示框
     *
     * @param context
     * @param message
     */

    public static void showDialogLoan(final Activity context, String message) {
        // Not cancelable; declining finishes the host activity before dismissing the dialog.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_01, null);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        Button mCancel = (Button) view.findViewById(R.id.cancel);
        Button mDetermine = (Button) view.findViewById(R.id.determine);
        mDetermine.setText("允许");
        mMessage.setText(message);
        mCancel.setText("不允许");
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
                dialog.dismiss();

            }
        });
        mDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XYKtActivity.SetLoanType may throw JSONException; it is caught and its stack
                // trace printed, and the dialog is dismissed either way.
                try {
                    XYKtActivity.SetLoanType(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();

            }
        });
        mTitle.setText("安全提示");
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 建议联系服务提示
     *
     * @param context
     * @param message
     */

    public static void showDialogSuggest(final Activity context, String message) {
        // Same layout, labels and actions as showDialogUp; only the method name differs.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_01, null);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        Button mCancel = (Button) view.findViewById(R.id.cancel);
        Button mDetermine = (Button) view.findViewById(R.id.determine);
        mDetermine.setText("联系客服");
        mMessage.setText(message);
        mCancel.setText("稍后");
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        mDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CustomerActivity.class));
                dialog.dismiss();

            }
        });
        mTitle.setText("提示");
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 基础公告
     *
     * @param context
     * @param title
     * @param message
     */

    public static void showDialogNotice(final Activity context, String title, String message) {
        // Same as the two-argument showDialogNotice except that the caller supplies the title.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02, null);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        Button mCancel = (Button) view.findViewById(R.id.cancel);
        Button mDetermine = (Button) view.findViewById(R.id.determine);
        mDetermine.setVisibility(View.GONE);
        mMessage.setText(message);
        mCancel.setText("确定");
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PreferencesUtils.putString(context, PreferencesUtils.CONTENTFLG, "1");
            }
        });
        mTitle.setText(title);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 优惠券奖励弹出提示
     */
    public static void showDialogCoupon(final Activity context, String title, String message) {

        // Cancelable by default, so back or an outside tap closes it as well as the close icon.
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_coupon, null);

        ImageView mIma_bg = (ImageView) view.findViewById(R.id.mIma_bg);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        ImageView mIma_quxiao = (ImageView) view.findViewById(R.id.mIma_quxiao);
        // The background drawable is chosen by exact title match among five fixed titles; an
        // unmatched title keeps the image set in the layout. readBitMap decodes it in RGB_565.
        if (title.equals("恭喜注册成功")) {
            mIma_bg.setImageBitmap(readBitMap(context, R.drawable.img_coupon_1));
        } else if (title.equals("邀请好友成功")) {
            mIma_bg.setImageBitmap(readBitMap(context, R.drawable.img_coupon_2));
        } else if (title.equals("获得邀请奖励")) {
            mIma_bg.setImageBitmap(readBitMap(context, R.drawable.img_coupon_3));
        } else if (title.equals("获得推荐升级奖励")) {
            mIma_bg.setImageBitmap(readBitMap(context, R.drawable.img_coupon_4));
        } else if (title.equals("红包过期提醒")) {
            mIma_bg.setImageBitmap(readBitMap(context, R.drawable.img_coupon_5));
        }
        // Scales the background image to the screen width using 112 and 125 as the height and
        // width basis; see setP for the arithmetic.
        setP(context, mIma_bg, 112, 125);

        // The expiry reminder keeps its text and uses 18sp. Every other title splits the message
        // after its third character and adds a trailing line break, so ABCDEF becomes ABC, DEF and
        // an empty line. message must then be non-null and at least three characters long, or
        // substring throws StringIndexOutOfBoundsException.
        if (title.equals("红包过期提醒")) {
            mMessage.setTextSize(18);
        } else {
            message = message.substring(0, 3) + "\n" + message.substring(3, message.length()) + "\n";
        }
        mMessage.setText(message);
        mIma_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Tapping the image itself opens CouponActivity with type 0, then dismisses.
        mIma_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, CouponActivity.class);
                intent.putExtra("type", "0");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Sets v to the full screen width and its height to hh times a whole ratio from integer
     * division. With a 1080 px screen and showDialogCoupon's 112 and 125, 125 minus 1080 is
     * negative, so height is (1080 / 125) * 112 = 8 * 112 = 896; the true ratio 8.64 is cut to 8.
     * If ww were 1200 on that screen, height would be (1200 / 1080) * hh = hh.
     */
    public static void setP(final Activity context, final View v, final int hh, final int ww) {


        // The cast needs v to sit in a RelativeLayout; any other parent's layout params make it
        // throw ClassCastException.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        p.width = Utils.getScreenWidth(context);

        if ((ww - Utils.getScreenWidth(context)) > 0) {
            p.height = (ww / Utils.getScreenWidth(context)) * hh;
        } else {
            p.height = (Utils.getScreenWidth(context) / ww) * hh;
        }
        v.setLayoutParams(p);
    }

    /**
     * Decodes a resource image with RGB_565, two bytes per pixel and no alpha channel, which
     * halves memory against ARGB_8888 but drops transparency.
     */
    public static Bitmap readBitMap(Activity context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // inPurgeable and inInputShareable are deprecated and ignored from Android 5.0 on, so on
        // those versions only the RGB_565 setting has an effect.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        // decodeStream returns null if the resource cannot be decoded, and setImageBitmap(null)
        // then clears the image.
        return BitmapFactory.decodeStream(is, null, opt);
    }


    /**
     * Same single-button notice as showDialogNotice with a caller title, using the merchants
     * layout; confirming writes the shared CONTENTFLG value.
     */
    public static void showDialogNotice_merchants(final Activity context, String title, String message) {
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_02_merchants, null);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        Button mCancel = (Button) view.findViewById(R.id.cancel);
        Button mDetermine = (Button) view.findViewById(R.id.determine);
        mDetermine.setVisibility(View.GONE);
        mMessage.setText(message);
        mCancel.setText("确定");
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PreferencesUtils.putString(context, PreferencesUtils.CONTENTFLG, "1");
            }
        });
        mTitle.setText(title);
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 结算卡不可删除提示
     */
    public static void showSettlementCardNotDeletableDialog(Activity activity) {
        // Cancelable by default, so back or an outside tap closes it as well as the determine
        // button.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);

        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dailog_01, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        title.setText("系统通知");
        message.setText("结算卡不可删除");
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        Button determine = (Button) view.findViewById(R.id.determine);
        determine.setText("确定");
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The cancel button is hidden, leaving determine as the only button.
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 审核失败提示
     *
     * @param activity
     */
    public static void showAuthFailStep1Dialog(Activity activity, String content) {
        /*创建Dialog实例，并设置style*/
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.authfailstep1_dialog, null);
        LinearLayout mLay_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mLay_bg.getLayoutParams(); //取控件当前的布局参数
        // Multiplying before dividing keeps integer precision: on a 1080 px screen, 1080 * 14 =
        // 15120, and 15120 / 16 = 945 px.
        linearParams.width = Utils.getScreenWidth(activity) * 14 / 16;// 控件的宽设为屏幕宽度的14/16
        mLay_bg.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
        txt_content.setText(content);
        Button bt_rebind = (Button) view.findViewById(R.id.bt_rebind);
        // Dismisses first, then calls BaseApplication exitSmrz.
        bt_rebind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseApplication.getInstance().exitSmrz();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 输入密码窗口
     *
     * @param activity
     * @param view
     */
    @SuppressWarnings("deprecation")
    public static void inputPwdDialog(Activity activity, View view) {
        // Full-width, content-height popup; being focusable lets it take key input and the back
        // key instead of the activity.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        //点击popWindow外面弹出窗口消失，需要给popWindow设置个不为null的背景，否则失效
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //关闭时恢复背景透明度
        popupWindow.setOnDismissListener(new poponDismissListener(activity));

        // Enter and exit animations come from the animation style resource.
        popupWindow.setAnimationStyle(R.style.animation);


    }


    /**
     * popwindow的disdismiss监听
     */
    public static class poponDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Activity whose window alpha is restored when the popup closes; the listener keeps a
         * strong reference to it as long as the popup holds the listener.
         */
        Activity ac;

        public poponDismissListener(Activity ac) {
            this.ac = ac;
        }

        /**
         * Puts the window back to full opacity, undoing any dimming applied through
         * backgroundAlpha while the popup was open.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(ac, 1f);
        }
    }

    /**
     * 设置add屏幕的背景透明度
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        // Window alpha runs from 0 for fully transparent to 1 for opaque, so 0.5f dims the whole
        // activity window by half; changes to the attributes object take effect only once passed
        // back through setAttributes.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * activity提示
     *
     * @param activity
     * @param title
     * @param context
     * @param determent
     * @param offb
     * @param type
     * @param mSp
     */
    public static void ShowPrompting(Activity activity, String title, String context,
                                     String determent, String offb, int type,
                                     SharedPreferences mSp) {
        // Passes SP_type 1, so a type 0 confirm will exit, clear preferences, reset login data in
        // mSp and return to the login screen.
        ShowPromptingDailog(activity, title, context, determent, offb, type, mSp, 1);
    }

    public static void ShowPrompting(Activity activity, String title, String context,
                                     String determent, String offb, int type) {
        // Passes SP_type 0, so confirming only dismisses and the SharedPreferences argument is
        // never written; it only fills the parameter.
        ShowPromptingDailog(activity, title, context, determent, offb, type, activity.getSharedPreferences("", 0), 0);
    }

    /**
     * 提示
     *
     * @param mActivity
     * @param title
     * @param message
     * @param right
     * @param left
     * @param type
     * @param mSp
     * @param SP_type   SP数据保存 1删除 0不变
     */
    public static void ShowPromptingDailog(final Activity mActivity,
                                           String title, String message, String right, String left,
                                           final int type, final SharedPreferences mSp,
                                           final int SP_type) {
        // Not cancelable, so only the two buttons can close it, and both do so only when type is
        // 0.
        final Dialog dialog = new Dialog(mActivity, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.custom_dailog_new, null);


        LinearLayout mLin_dailog_L = (LinearLayout) view.findViewById(R.id.mLin_dailog_L);
        LinearLayout mLin_dailog_R = (LinearLayout) view.findViewById(R.id.mLin_dailog_R);

        Button mText_dailog_determine = (Button) view.findViewById(R.id.mText_dailog_determine);
        Button mText_dailog_cancel = (Button) view.findViewById(R.id.mText_dailog_cancel);
        TextView mText_dailog_title = (TextView) view.findViewById(R.id.mText_dailog_title);
        TextView mText_dailog_message = (TextView) view.findViewById(R.id.mText_dailog_message);
        mText_dailog_title.setText(title);
        mText_dailog_message.setText(message);
        // right labels the determine button and left labels the cancel button, matching their
        // on-screen roles rather than their parameter order.
        mText_dailog_determine.setText(right);
        mText_dailog_cancel.setText(left);
        mText_dailog_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any type other than 0 neither button does anything, so the dialog stays on
                // screen.
                if (type == 0) {
                    dialog.dismiss();
                    //退出
                    if (SP_type == 1) {
                        // Logout order: close app screens through exitAll, clear stored
                        // preferences, overwrite loginPwd and set login to false in mSp, open
                        // LoginActivity, then finish the current activity.
                        BaseApplication.getInstance().exitAll();
                        PreferencesUtils.clear(mActivity);
                        // Each key is written through its own editor and commit, which writes
                        // synchronously on the calling thread before the next step runs.
                        mSp.edit().putString("loginPwd", "").commit();
                        mSp.edit().putBoolean("login", false).commit();
                        mActivity.startActivity(new Intent(mActivity,
                                LoginActivity.class));
                        mActivity.finish();
                    }
                }
            }
        });
        mText_dailog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses, and only for type 0; it never touches mSp.
                if (type == 0) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 缴费异常提示信息
     */
    public static void showDialogInfo(final Activity activity, String title, String centents) {
        // Not cancelable; the single confirm button dismisses and then calls BaseApplication
        // exitYlPay.
        final Dialog dialog = new Dialog(activity, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_dailog_02, null);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        Button mCancel = (Button) view.findViewById(R.id.cancel);
        Button mDetermine = (Button) view.findViewById(R.id.determine);
        mDetermine.setVisibility(View.GONE);
        mMessage.setText(centents);
        mCancel.setText("确定");
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseApplication.getInstance().exitYlPay();
            }
        });
        mTitle.setText(title);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Like showDialogSafety but with the cancel button hidden, so confirming is the only choice
     * and it always runs exitAll and clears preferences. A plain Context works only when it can
     * host a window, such as an Activity.
     */
    public static void showDialogSafety2(final Context context, String title, String message) {
        final Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dailog_01, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        view.findViewById(R.id.cancel).setVisibility(View.GONE);
        view.findViewById(R.id.determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseApplication.getInstance().exitAll();
                PreferencesUtils.clear(context);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


}
