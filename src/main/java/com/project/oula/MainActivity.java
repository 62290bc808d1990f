/*
 * Hosts a three-tab main screen in which each tab runs its own activity and three bottom views
 * switch between them, keeping exactly one view marked selected. On creation it posts the stored
 * merchant id to a handler as a push alias, builds the tabs, sends an app-version request that may
 * open an upgrade dialog, and registers on EventBus. A PerEvent starts the camera-permission flow:
 * showPermissions either requests directly or, once a denial has set isPermission1, shows a dialog
 * that leads to app settings. A PromptEvent and onResume both set the red-dot visibility from two
 * preference flags. Two back presses within 1500 ms clear preferences and end the process, and
 * push notices passed in the launch intent are shown once when the window gains focus.
 */
package com.project.oula;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evtevia.view.util.DownLoadManager;
import com.evtevia.view.util.PerEvent;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PromptEvent;
import com.project.oula.activity.home.FuzhuActivityTwo;
import com.project.oula.activity.selfcenter.SelfCenterActivity;
import com.project.oula.activity.share.ShareActivity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.ExampleUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;
import com.project.oula.util.down.DownloadDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity
{

    /**
     * Action that MessageReceiver checks; registerMessageReceiver registers the receiver for it
     * alone.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Local broadcast that showDiwnLiadDialog sends once its queued download reports success,
     * carrying the download id under EXTENDED_DATA_STATUS.
     */
    public static final String BROADCAST_ACTION =
            "com.example.android.threadsample.BROADCAST";
    public static final String EXTENDED_DATA_STATUS =
            "com.example.android.threadsample.STATUS";
    private static final String TAG = "MainActivity";
    /**
     * What-code handled by mHandler; setAlias posts it with the alias string as msg.obj.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Each tag ties a TabSpec built in initData to the bottom view whose click selects it through
     * setCurrentTabByTag.
     */
    private static final String syHome = "syHome";
    private static final String fxHome = "fxHome";
    private static final String grHome = "grHome";
    /**
     * Static, so it keeps its value for the life of the process. It is set to 1, 2 or 3 by the
     * home, discover and mine clicks, and stays 0 until the first click.
     */
    public static int currintIndex;
    /**
     * True between onResume and onPause; being static, it can be read without a reference to this
     * activity.
     */
    public static boolean isForeground = false;
    /**
     * Single-element array: ifPermissions checks index 0, and startRequestPermission requests the
     * whole array under code CAMERA.
     */
    private static String[] permissions = {
            Manifest.permission.CAMERA
    };

    //相机权限请求码
    private static int CAMERA = 10;
    //定位权限
    private static int ACCESS_FINE_LOCATION = 20;
    //下载
    public Dialog progressDialog;
    /**
     * Created and shown by downLoadApk; its worker thread dismisses it and sets it back to null in
     * a finally block.
     */
    ProgressDialog pro;
    private TabHost mTabHost;
    private LinearLayout line_bottom1, line_bottom2, line_bottom3;
    private RelativeLayout line_bottom4;
    private RelativeLayout mRela_main;
    private Intent syIntent;
    private Intent fxIntent;
    private Intent grIntent;
    private Intent skIntent;
    private ImageView mIma_red;
    private MessageReceiver mMessageReceiver;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * is always more than 1500 ms later and only shows the toast.
     */
    private long firstTime;
    private LocalBroadcastManager mLocalBroadcastManager;
    private DownloadManager downloadManager;
    /**
     * Created lazily by showDialog and reused after that, so progress messages update one dialog
     * instead of stacking new ones.
     */
    private DownloadDialog downloadDialog;
    /**
     * Becomes 1 after onWindowFocusChanged has shown the launch-intent notices, so later focus
     * gains in this instance do not show them again.
     */
    private int noticeShown = 0;
    /**
     * Set true when a camera request comes back denied and false when it is granted. While true,
     * showPermissions shows the settings dialog instead of asking the system again.
     */
    private boolean isPermission1 = false;
    private String[] permissions2 = {
            Manifest.permission.ACCESS_FINE_LOCATION

    };
    private String location = "";
    /**
     * Created during field initialisation on the main thread, so the no-argument Handler is bound
     * to the main looper and the alias call runs there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_SET_ALIAS:
                    try {
                        LogUtil.i(TAG, "在处理程序中设置ALIAS。" + msg.obj);
                        // The sequence number is the millisecond clock cast to int, which keeps
                        // only the low 32 bits, so it can be negative; the alias string comes from
                        // msg.obj.
                        JPushInterface.setAlias(getApplicationContext(), (int) System.currentTimeMillis(), (String) msg.obj);

                    } catch (IllegalStateException e) {
                        LogUtil.i(TAG, "ALIAS:" + e);
                    }

                    break;
            }
        }
    };

    //下载进度消息
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Download-progress codes: 1 shows the dialog, 2 also sets the progress from msg.obj,
            // which must be an Integer or the cast throws, 8 sets 100, dismisses and toasts, and
            // 16 only dismisses.
            switch (msg.what) {
                case 1:
                    showDialog();
                    break;
                case 2:
                    showDialog();
                    downloadDialog.setProgress((Integer) msg.obj);
                    break;
                case 8:
                    showDialog();
                    downloadDialog.setProgress(100);
                    canceledDialog();
                    Toast.makeText(getActivity(), "下载任务已经完成！", Toast.LENGTH_SHORT).show();
                    break;
                case 16:
                    canceledDialog();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉头部  一定要添加
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This call comes after requestWindowFeature because Android rejects feature requests made
        // once content has been added.
        setContentView(R.layout.maintabs_activity);

        // An empty or invalid stored merchant id is dropped silently inside setAlias, so no alias
        // is registered.
        setAlias(PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));

        LogUtil.e(TAG, "这是包名: " + getPackageName());

        // initView must run first, because initData uses mTabHost and the bottom views that
        // initView assigns.
        initView();
        initData();

        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass();

        // The isRegistered check stops a second registration of the same subscriber. If the check
        // itself throws NoClassDefFoundError, registration is tried once more without it.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (NoClassDefFoundError ex) {
            LogUtil.i(ex);
            EventBus.getDefault().register(this);

        }
    }

    //判断是否需要动态权限

    public void ifPermissions() {

        // Runtime permissions exist only from API 23; below that the install-time grant applies
        // and nothing is asked.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                // Type 0 is the camera path; showPermissions ignores type 1.
                showPermissions(0);
            }

        }
    }

    /**
     * EventBus dispatches to this method by its name, on the main thread. Each PerEvent re-checks
     * the camera permission and prompts only if it is still missing.
     */
    @SuppressWarnings({"unused", "ConstantConditions"})
    public void onEventMainThread(PerEvent perEventBus) {
        LogUtil.e("event event event");
        ifPermissions();
    }

    //提示条
    @SuppressWarnings({"unused", "ConstantConditions"})
    public void onEventMainThread(PromptEvent promptEvent) {

        // Same rule as onResume: the red dot shows only when COUPONSTATUS is "1" and COUPONPROMPT
        // is anything but "0". Missing values default to "0", so the dot stays hidden.
        LogUtil.e("PromptEvent COUPONSTATUS ："

                + PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0"));
        LogUtil.e("PromptEvent COUPONPROMPT：" + PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONPROMPT, "0"));

        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0").equals("1")) {

            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONPROMPT, "0").equals("0")) {
                mIma_red.setVisibility(View.GONE);
            } else {
                mIma_red.setVisibility(View.VISIBLE);
            }
        } else {
            mIma_red.setVisibility(View.GONE);

        }

    }

    /**
     * 初始化主界面
     */
    private void initView() {

        // TabActivity's getTabHost needs the layout to contain a TabHost with the platform tabhost
        // id.
        mTabHost = getTabHost();
        // These intents become tab content, so each tab's activity runs embedded inside this one.
        syIntent = new Intent(MainActivity.this, FuzhuActivityTwo.class);
        fxIntent = new Intent(MainActivity.this, ShareActivity.class);
        grIntent = new Intent(MainActivity.this, SelfCenterActivity.class);
        //获取底部按钮
        line_bottom2 = (LinearLayout) findViewById(R.id.line_bottom2);
        line_bottom3 = (LinearLayout) findViewById(R.id.line_bottom3);

        line_bottom4 = (RelativeLayout) findViewById(R.id.line_bottom4);
        mRela_main = (RelativeLayout) findViewById(R.id.mRela_main);
        mIma_red = (ImageView) findViewById(R.id.mIma_red);

    }

    /**
     * Only status 0 is handled: it creates a bitmap the size of mRela_main and fills it with the
     * shadow colour. createBitmap throws on a width or height of 0, so call it only after
     * mRela_main has been laid out.
     */
    public void setMainBg(int status){
        switch (status){
            case 0:
                Bitmap bgSrc = Bitmap.createBitmap(mRela_main.getWidth(), mRela_main.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas(bgSrc);
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.shadow));
                bgCanvas.drawRect(0, 0, bgCanvas.getWidth(), bgCanvas.getHeight(), paint);
                break;
        }


    }
    /**
     * 初始化主界面View
     */
    private void initData() {

        final String status = PreferencesUtils.getString(getActivity(), PreferencesUtils.MEMBERSTATUS, "0");

        Boolean ifmember = status.equals("1");

        // Tabs are added in the order home, discover, mine. Home is then made current and
        // line_bottom2 is marked selected so the two agree at startup.
        mTabHost.addTab(buildTabSpec(syHome, syIntent));
        mTabHost.addTab(buildTabSpec(fxHome, fxIntent));
        mTabHost.addTab(buildTabSpec(grHome, grIntent));

        mTabHost.setCurrentTabByTag(syHome);
        line_bottom2.setSelected(true);
        //首页
        line_bottom2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three handlers sets PAUSE to true, records the index, switches the
                // tab and selects only its own view. A new tab must repeat all four steps to keep
                // the views consistent.
                PreferencesUtils.putBoolean(getActivity(), PreferencesUtils.PAUSE, true);
                currintIndex = 1;
                mTabHost.setCurrentTabByTag(syHome);
                line_bottom2.setSelected(true);
                line_bottom3.setSelected(false);
                line_bottom4.setSelected(false);
            }
        });

        //发现
        line_bottom3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.putBoolean(getActivity(), PreferencesUtils.PAUSE, true);
                currintIndex = 2;
                mTabHost.setCurrentTabByTag(fxHome);
                line_bottom2.setSelected(false);
                line_bottom3.setSelected(true);
                line_bottom4.setSelected(false);
            }
        });


        //我的
        line_bottom4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.putBoolean(getActivity(), PreferencesUtils.PAUSE, true);
                currintIndex = 3;
                mTabHost.setCurrentTabByTag(grHome);
                line_bottom2.setSelected(false);
                line_bottom3.setSelected(false);
                line_bottom4.setSelected(true);
            }
        });


        try {
            // The version check runs after the tabs exist. A JSONException while building its
            // parameters is printed and swallowed, so startup still completes.
            sendAppVersionRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The indicator is an empty label, because tabs are switched from the custom bottom views
     * rather than the tab widget.
     */
    private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
        return mTabHost.newTabSpec(tag).setContent(content).setIndicator("");


    }

    /**
     * Acts on every non-UP event, so key repeats count as presses. Example: presses at 10000 and
     * 11200 ms are 1200 apart, at most 1500, so the app exits; a second press at 11600 is 1600
     * apart, so the toast shows again and the window restarts.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {

            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                long secondTime = System.currentTimeMillis();
                if ((secondTime - firstTime) > 1500) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    try {
                        // The "spdata" file and PreferencesUtils are both cleared. Any exception
                        // here is ignored so the exit still happens.
                        getApplicationContext().getSharedPreferences("spdata", MODE_PRIVATE).edit().clear().commit();
                        PreferencesUtils.clear(getActivity());
                    } catch (Exception e) {

                    }
                    getActivity().finish();
                    // System.exit ends the process, so the super call below is reached only for
                    // other keys, UP events, or the first back press.
                    System.exit(0);//退出程序

                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {

        isForeground = true;
        super.onResume();
        //全屏/

        Utils.SetHide(getActivity());
        // The four date keys are emptied on every resume, so no range stored under them survives a
        // return to this screen.
        PreferencesUtils.putString(getActivity(), PreferencesUtils.STARTDATA, "");
        PreferencesUtils.putString(getActivity(), PreferencesUtils.ENDDATA, "");
        PreferencesUtils.putString(getActivity(), PreferencesUtils.STARTDATA1, "");
        PreferencesUtils.putString(getActivity(), PreferencesUtils.ENDDATA1, "");

        LogUtil.e("MAIN onResume COUPONSTATUS ："
                + PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0"));

        LogUtil.e("MAIN onResume COUPONPROMPT：" + PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONPROMPT, "0"));

        // Repeats the red-dot rule of the PromptEvent handler, so the dot is correct after
        // returning from another screen.
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0").equals("1")) {

            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONPROMPT, "0").equals("0")) {
                mIma_red.setVisibility(View.GONE);
            } else {
                mIma_red.setVisibility(View.VISIBLE);
            }
        } else {
            mIma_red.setVisibility(View.GONE);

        }

    }


    //判断是否需要弹出权限设置框
    public void showPermissions(int type) {
        // Type 1 never prompts. Any other type shows the explanation dialog after a previous
        // denial, or requests the permission directly otherwise.
        if (type != 1) {
            if (isPermission1) {
                showPermissionsDialog(type);

            } else {
                startRequestPermission(type);
            }
        }


    }

    /**
     * Text and button depend on isPermission1. After a denial the button reads settings and opens
     * the app settings page through Utils.StartSettingAPP; otherwise it explains the need and its
     * button requests the permission. Either way the click dismisses the dialog.
     */
    public void showPermissionsDialog(final int type) {
        final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View DialogView = inflater.inflate(R.layout.custom_dailog_04, null);
        TextView message = (TextView) DialogView.findViewById(R.id.message);
        TextView message2 = (TextView) DialogView.findViewById(R.id.message2);
        Button determine = (Button) DialogView.findViewById(R.id.determine);
        determine.setText("允许");
        message2.setVisibility(View.VISIBLE);
        if (isPermission1) {
            message.setText("“相机”权限被拒绝过，请点击设置后手动设置“相机”权限为允许。");
            determine.setText("设置");
        } else {
            message.setText("为了保证您正常、安全地使用" + getResources().getString(R.string.app_name) + ",当我们需要获取相机权限时，请点击允许。");
        }

        message2.setText("拒绝后" + getResources().getString(R.string.app_name) + "将无法正常运行");
        determine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPermission1) {
                    Utils.StartSettingAPP(getActivity());
                } else {
                    startRequestPermission(type);
                }
                dialogs.dismiss();
            }
        });

        dialogs.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    dialogs.dismiss();
                }
                // Back dismisses the dialog; returning false leaves the key unconsumed, so default
                // dialog handling still runs.
                return false;
            }
        });

        dialogs.setContentView(DialogView);
        dialogs.show();

    }

    //申请权限
    private void startRequestPermission(int type) {

        LogUtil.i(TAG, "startRequestPermission: 111");

        // Whatever type is passed, the camera array is requested under code CAMERA, and the answer
        // arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(getActivity(), permissions, CAMERA);
    }

    /**
     * Handles the CAMERA and ACCESS_FINE_LOCATION codes. An empty grantResults array, as from an
     * interrupted request, leaves all state unchanged. Only index 0 is read, since each request
     * holds one permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult: " + requestCode);
        //处理回调
        if (requestCode == CAMERA && grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                LogUtil.i(TAG, "onRequestPermissionsResult:CAMERA 权限获取失败");
                //提示权限不足 请赋予相机权限
                Toast.makeText(getActivity(), "“相机”权限可能被禁止，请手动赋予“相机”权限", Toast.LENGTH_SHORT).show();

                // Remembering the denial makes the next showPermissions call open the settings
                // dialog instead of a fresh system request.
                isPermission1 = true;

            } else {
                //动态权限已经开启

                LogUtil.i(TAG, "onRequestPermissionsResult: CAMERA权限获取成功 ");

                isPermission1 = false;
            }
        }

        if (requestCode == ACCESS_FINE_LOCATION && grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                LogUtil.i(TAG, "onRequestPermissionsResult:位置 权限获取失败");

                Toast.makeText(getActivity(), "“定位”权限可能被禁止，请手动赋予“定位”权限", Toast.LENGTH_SHORT).show();

            } else {
                //定位权限已经开启
                location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
                // A stored location of at least two characters is reused. Otherwise a city name is
                // fetched and stored only if it contains "市"; for example, a stored "" has length
                // 0, so a name is fetched.
                if (location.length() < 2) {
                    location = Utils.getCSname(getApplicationContext());
                    if (location.contains("市")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, location);
                    }
                }
                LogUtil.i(TAG, "onRequestPermissionsResult:位置 权限获取成功" + location);
            }
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so isForeground is already false by the time the activity
        // is paused.
        isForeground = false;
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so EventBus holds no reference to this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers with the system rather than LocalBroadcastManager; the priority of 1000 affects
     * only ordered broadcasts.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For the matching action it builds the text "message : …" and appends an "extras : …"
            // line only when extras is non-empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
            }
        }
    }

    /**
     * Splits a comma list into a LinkedHashSet, keeping first-seen order and dropping duplicates,
     * so "a,b,a" becomes {a, b}. An empty string, or any single invalid item, shows a toast and
     * aborts with nothing posted.
     */
    private void setTag(String tag) {
        //  检查 tag 的有效性
        if (TextUtils.isEmpty(tag)) {
            Toast.makeText(getActivity(), "异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                Toast.makeText(getActivity(), "为空", Toast.LENGTH_SHORT).show();
                return;
            }
            tagSet.add(sTagItme);
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

    }

    /**
     * Returns silently on an empty or invalid alias. A valid one is posted to mHandler rather than
     * sent to JPush from here.
     */
    private void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
        LogUtil.i(TAG, "极光：getRegistrationID ：" + JPushInterface.getRegistrationID(getActivity()));

    }

    /**
     * Returns this activity, so anonymous inner classes can reach it through getActivity().
     */
    protected Activity getActivity() {
        return MainActivity.this;
    }

    //升级

    public void sendAppVersionRequest() throws JSONException {

        // Posts agentId, appType and the installed version name, with the stored token. The dialog
        // opens only when respCode is "000", isUpdate is present, and isUpdate equals "Y".
        String appVersionPath = UrlConstants.appVersion();

        JSONObject paramsIndex = new JSONObject();
        paramsIndex.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
        paramsIndex.put("appType", "android");
        paramsIndex.put("versionId", Utils.getVersionName(getActivity()));

        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {

                LogUtil.i(TAG, "onResponse: 主界面  ：" + response);
                Map<String, Object> mapIndex = parseJsonMap(response);
                if (mapIndex.get("respCode") != null) {
                    if (mapIndex.get("respCode").toString().equals("000")) {

                        if (mapIndex.get("isUpdate") != null) {

                            String type = mapIndex.get("isUpdate").toString();

                            String upgrateContent = mapIndex.get("updateContent").toString();

                            String url = mapIndex.get("appUrl").toString();

                            // Concatenating with "" turns a missing isForce into the text "null".
                            // showDialogVersion treats that as forced, since only "0" lets cancel
                            // keep the app running.
                            String isForce = mapIndex.get("isForce") + "";

                            if (type.equals("Y")) {

                                showDialogVersion(url, upgrateContent, isForce);
                            }

                        }

                    }

                }
            }

            @Override
            public void onErrorResponse() {

            }
        }.postToken(appVersionPath, paramsIndex, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    //版本提示
    public void showDialogVersion(final String url, final String upgrateContent, final String type) {
        // The dialog cannot be dismissed with back or an outside tap. Upgrade hands url to the
        // system as an ACTION_VIEW intent; cancel only closes the dialog when type is "0", and
        // otherwise finishes the activity and ends the process.
        final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);

        dialogs.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View DialogView = inflater.inflate(R.layout.custom_dailog_02, null);

        Button determine = (Button) DialogView.findViewById(R.id.determine);

        TextView title = (TextView) DialogView.findViewById(R.id.title);

        title.setText("升级提示");
        determine.setText("升级");
        determine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogs.dismiss();

                if (url.contains("download.example") && Build.VERSION.SDK_INT >= 24) {

                    Intent intent = new Intent();

                    intent.setAction("android.intent.action.VIEW");

                    Uri contentUrl = Uri.parse(url);

                    intent.setData(contentUrl);

                    startActivity(intent);


                } else {

                    Intent intent = new Intent();

                    intent.setAction("android.intent.action.VIEW");

                    Uri contentUrl = Uri.parse(url);

                    intent.setData(contentUrl);

                    startActivity(intent);

                }
            }
        });

        Button cancel = (Button) DialogView.findViewById(R.id.cancel);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();

                if (!type.equals("0")) {
                    getActivity().finish();
                    System.exit(0);
                    PreferencesUtils.clear(getActivity());
                }

            }
        });

        TextView message = (TextView) DialogView.findViewById(R.id.message);
        // An empty update text is replaced by a generic version-update line, so the message area
        // is never blank.
        if(upgrateContent.equals("")){

            message.setText("版本更新");

        }else{
            message.setText(upgrateContent);
        }
        dialogs.setContentView(DialogView);
        dialogs.show();
    }

    /**
     * Queues the APK in the public Downloads folder, then polls on the calling thread and returns
     * only after success or an exception. On success it sends BROADCAST_ACTION locally and calls
     * install on the same path.
     */
    private void showDiwnLiadDialog(String url) {

        //创建下载任务,url就是下载链接
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //指定下载路径和下载文件名
        request.setAllowedOverRoaming(false);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "宝贝支付.apk");
        // Built from the same folder and file name as the request destination, so install opens
        // the file that DownloadManager writes.
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "宝贝支付.apk";

        downloadManager.enqueue(request);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setMimeType("application/vnd,android,package-archive");
        //设置下载中及完成后的通知栏提示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置通知栏的标题
        request.setTitle("宝贝支付更新下载");
        //设置通知栏的描述
        request.setDescription("正在下载中....");

        request.setVisibleInDownloadsUi(true);
        //将下载请求放入队列

        boolean downloading = true;
        // The id returned here is the one the query filters on and the one placed in localIntent.
        long downloadId = downloadManager.enqueue(request);

        Intent localIntent =
                new Intent(BROADCAST_ACTION);
        // Puts the status into the Intent
        localIntent.putExtra(EXTENDED_DATA_STATUS, downloadId);

        DownloadManager.Query query = new DownloadManager.Query();
        //根据下载id进行查询
        query.setFilterById(downloadId);
        // A status other than successful simply polls again; any exception, for example from the
        // query, prints and breaks out, so install is then skipped.
        while (downloading) {
            try {
                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {

                    int status = cursor.getInt(
                            cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {

                        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
                        mLocalBroadcastManager.sendBroadcast(localIntent);

                        downloading = false;
                        // Clearing downloading ends the loop after this pass, so install runs
                        // once.
                        install(destination);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

    }


    private void install(String path) {
        final File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // From API 24, passing a file URI to another app throws FileUriExposedException. So a
        // FileProvider content URI with a read grant is used, and its authority must match a
        // provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= 24) {
            // 如果是7.0以上的系统
            //对目标应用临时授权该Uri所代表的文件
            Uri apkUri = FileProvider.getUriForFile(this, "com.hm.retrofitrxjavademo.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

        }
        startActivity(intent);
    }


    //显示消息推送的框
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 如果有隐私弹框框时，不给弹消息
        if (hasFocus && PreferencesUtils.getString(getActivity(), PreferencesUtils.HIDE, "1").equals("0")) {
            // Runs only on focus gain while HIDE is "0"; its default of "1" suppresses notices.
            // The extras must carry both "news" and "title".
            if (noticeShown == 0) {
                // 如果拿到属于消息推送的信息
                if (getIntent().getExtras() != null) {
                    LogUtil.d(TAG, "主界面收到登陆时传过来的content 值 ： " + getIntent().getExtras().getString("news"));
                    LogUtil.d(TAG, "主界面收到登陆时传过来的title 值 ： " + getIntent().getExtras().getString("title"));

                    String str = getIntent().getExtras().getString("news");
                    String str2 = getIntent().getExtras().getString("title");
                    // The two strings are split on "@" and paired by index, and Java's split drops
                    // trailing empty parts. Example: news "A@ @B" with title "t1@t2@t3" shows (t1,
                    // A) and (t3, B), because " " trims to empty and is skipped.
                    String strr[] = str.split("@");
                    String strr2[] = str2.split("@");

                    for (int i = 0; i < strr.length; i++) {
                        LogUtil.d("strr[i]是多少***", strr[i]);
                        LogUtil.d("strr2[i]是多少***", strr2[i]);
                        if (!strr[i].trim().equals("")) {
                            String newstr = strr[i].replace("&ldquo;", "“").replace("&rdquo;", "”");
                            String newstr2 = strr2[i].replace("&ldquo;", "“").replace("&rdquo;", "”");
                            AuthUtils.showDialogNotice(getActivity(), newstr2, newstr);
                        }
                    }

                    // Set only when extras exist, so a launch without extras leaves noticeShown at
                    // 0 and later focus gains check again.
                    noticeShown = 1; // 这里把他替换掉，后面的就不再执行显示了
                    PreferencesUtils.putString(getActivity(), PreferencesUtils.CONTENTFLG, "1"); // 替换掉消息推送处理完成的标志flg
                }
            }
        }
    }
    //显示进度条

    private void showDialog() {

        // Creating lazily and showing only when hidden lets the repeated code-2 messages call this
        // freely.
        if (downloadDialog == null) {

            downloadDialog = new DownloadDialog(this);
        }
        if (!downloadDialog.isShowing()) {

            downloadDialog.show();
        }
    }

    /**
     * Null- and visibility-checked, so codes 8 and 16 are harmless before any dialog exists.
     */
    private void canceledDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    //下载文件
    private void downLoadApk(final String url) {

        //进度条，在下载的时候实时更新进度，提高用户友好度
        pro = new ProgressDialog(getActivity());
        // The dialog cannot be cancelled; it closes only from the worker thread below, after the
        // file is fetched or the fetch fails.
        pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pro.setMessage("正在下载");
        pro.setCancelable(false);
        pro.show();
        // The fetch runs on its own thread, since Android forbids network access on the main
        // thread. DownLoadManager.getFileFromServer receives pro so it can update the progress
        // bar.
        new Thread() {

            @Override
            public void run() {
                try {

                /*DownLoadManager.getFileFromServer(url, pd)返回一个File对象，有了这个File对象，我们就可以方便的进行安装下载好的APK了。地址：
                url：我们服务器上APK的网络地址*/
                    File file = DownLoadManager.getFileFromServer(url, pro);
                    pro.dismiss(); //结束掉进度条对话框
                    sleep(1000);
                    installApk(file);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block guards against null, because pro may already be cleared,
                    // then dismisses it and drops the reference.
                    if (pro == null) return;
                    pro.dismiss();
                    pro = null;
                }

            }
        }.start();

    }

    //打开文件

    protected void installApk(File file) {

        // Unlike install, this always uses a plain file URI with the APK MIME type.
        // FLAG_ACTIVITY_NEW_TASK lets the installer start as a separate task.
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
