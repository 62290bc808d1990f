package com.project.oula.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evtevia.view.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.oula.R;
import com.project.oula.https.LogUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 应用通用方法：加载框、屏幕、网络、定位、权限、剪贴板、日期与金额格式、运行环境检测。
 */
public class Utils {

    private static final String TAG = "Utils";

    // ---------- 对话框与提示 ----------

    public static Dialog createLoadingDialog(Context context) {
        return createLoadingDialog2(context);
    }

    public static Dialog createLoadingDialog2(Context context) {
        return createLoadingDialog2(context, "加载中...");
    }

    /** 加载等待框（转圈 + 文字），返回键可取消，点外部不取消 */
    public static Dialog createLoadingDialog2(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.base_loading_dialog, null);
        ((TextView) view.findViewById(R.id.base_loading_text)).setText(msg);
        Dialog dialog = new Dialog(context, R.style.BaseLoadingDialog);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 复制到剪贴板：type 1 为订单号 */
    public static void setCopy_Text(Context context, String text, int type) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        showToast(context, type == 1 ? "订单号已复制" : "已复制到剪贴板");
    }

    public static void setCopy_Text(Context context, String text) {
        setCopy_Text(context, text, 0);
    }

    /** 提示文字闪烁，引起注意 */
    public static void startAnimation(View view) {
        AlphaAnimation blink = new AlphaAnimation(1.0f, 0.2f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(5);
        view.startAnimation(blink);
    }

    // ---------- 屏幕与视图 ----------

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 屏幕高度（dp） */
    public static int getAndroiodScreenProperty(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.heightPixels / dm.density);
    }

    /** ScrollView 里的 ListView 按全部条目撑开高度 */
    public static void getListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = total + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public static Bitmap convertViewToBitmap(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 按路径读取图片，缩小到边长不超过 800 像素 */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= 800 || opts.outHeight / (sample * 2) >= 800) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static void ImageLoadView(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static Bitmap createQRImage(String content) {
        return QRCode.createQRCodeWithLogo(content, 500, null);
    }

    // ---------- 网络与版本 ----------

    public static boolean isNetLink(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        return AppUtil.getVersionName(context);
    }

    /** 请求发出时记下接口名 */
    public static String getUrlName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        LogUtil.i(TAG, "请求接口: " + name);
        return name;
    }

    /** 收到应答时记下接口名 */
    public static String getUrlResponse(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        LogUtil.i(TAG, "接口应答: " + name);
        return name;
    }

    /** 服务端 JSON 文本 → Map（fastjson；嵌套对象为 JSONObject、数组为 JSONArray）；解析失败返回空 Map */
    public static Map<String, Object> parseJsonMap(String json) {
        try {
            Map<String, Object> map = JSON.parseObject(json, new TypeReference<Map<String, Object>>() {
            });
            return map != null ? map : new HashMap<String, Object>();
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /** 设备 MAC 地址，存入 PreferencesUtils.MAC（请求时随报文上送） */
    public static String getNewMac(Context context) {
        String mac = "";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                if (bytes != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    mac = sb.toString();
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, e);
        }
        PreferencesUtils.putString(context, PreferencesUtils.MAC, mac);
        return mac;
    }

    // ---------- 格式 ----------

    /** 在线支付页的地址：支付参数 a=b&c=d 的每个值 URL 编码后接在 onlinePay 页面后面 */
    public static String getUrlEncode(String query) {
        StringBuilder sb = new StringBuilder(UrlConstants.SERVER_IP).append("/onlinePay?");
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (i > 0) {
                sb.append('&');
            }
            try {
                sb.append(eq < 0 ? pairs[i] : pairs[i].substring(0, eq + 1) + URLEncoder.encode(pairs[i].substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                sb.append(pairs[i]);
            }
        }
        return sb.toString();
    }

    /** 服务端时间 yyyyMMddHHmmss（或 yyyyMMddHHmm、yyyyMMdd）→ yyyy-MM-dd HH:mm:ss；其他格式原样返回 */
    public static String getDateString(String date) {
        if (date == null || !date.matches("\\d{8}(\\d{4}(\\d{2})?)?")) {
            return date;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(date, 0, 4).append('-').append(date, 4, 6).append('-').append(date, 6, 8);
        if (date.length() >= 12) {
            sb.append(' ').append(date, 8, 10).append(':').append(date, 10, 12);
        }
        if (date.length() == 14) {
            sb.append(':').append(date, 12, 14);
        }
        return sb.toString();
    }

    /** 金额保留两位小数（四舍五入） */
    public static String totalMoney(double money) {
        return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 中国大陆手机号：1 开头 11 位，第二位 3-9 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** HIDE 标记（首页收款/付款入口是否隐藏）跟随用户信息里的 isAppType */
    public static void SetHide(Context context) {
        PreferencesUtils.putString(context, PreferencesUtils.HIDE,
                PreferencesUtils.getString(context, PreferencesUtils.ISAPPTYPE, "1"));
    }

    // ---------- 定位 ----------

    /** 系统定位服务（GPS 或网络定位）是否开启 */
    public static boolean isLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** 由最近一次定位反查城市名（如 "上海市"）；没有定位或查不到时返回 "" */
    public static String getCSname(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return "";
        }
        Location last = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            return "";
        }
        if (last == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
                return list.get(0).getLocality();
            }
        } catch (IOException e) {
            LogUtil.i(TAG, e);
        }
        return "";
    }

    // ---------- 权限与设置 ----------

    /** 例如 isPermission(ctx, "CAMERA") */
    public static boolean isPermission(Context context, String permission) {
        return PermissionUtils.checkPermission(context,
                permission.contains(".") ? permission : "android.permission." + permission);
    }

    /** 有拨打电话权限返回 true；没有则向用户申请并返回 false */
    public static boolean Permission_CALL_PHONE(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
        return false;
    }

    /** 打开本应用的系统设置页（去开权限） */
    public static void StartSettingAPP(Activity activity) {
        PermissionUtils.toAppSetting(activity);
    }

    // ---------- 运行状态与环境 ----------

    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String pkg : p.pkgList) {
                    if (pkg.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** 当前在前台（未暂停）的界面，取自系统 ActivityThread；取不到时返回 null */
    public static Activity getCurrentActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, e);
        }
        return null;
    }

    /** 没有光线传感器（模拟器常见） */
    public static boolean notHasLightSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    /** 按系统属性与电话网络判断是否运行在模拟器上 */
    public static boolean isEmulator(Context context) {
        String fingerprint = Build.FINGERPRINT.toLowerCase(Locale.US);
        String model = Build.MODEL.toLowerCase(Locale.US);
        String hardware = Build.HARDWARE.toLowerCase(Locale.US);
        String product = Build.PRODUCT.toLowerCase(Locale.US);
        boolean byBuild = fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || fingerprint.contains("vbox")
                || model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")
                || Build.MANUFACTURER.toLowerCase(Locale.US).contains("genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || product.equals("sdk") || product.startsWith("sdk_") || product.contains("google_sdk")
                || product.contains("emulator") || product.contains("simulator");
        if (byBuild) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }
}
