/*
 * Hosts the merchant home screen. A TabHost holds three tabs, each running its own activity, and
 * three bottom LinearLayouts serve as the tab buttons; each click keeps the selection state and a
 * shared static index in step. On creation it reads the stored merchant ID and sends it as JPush
 * tags through mHandler, which also re-sends tag or alias calls after a timeout result. Each
 * resume checks camera permission on API 23 and later, then asks the server for a newer app
 * version; a forced update that the user declines exits the process. A back key press asks the
 * server to switch role and finishes the activity once the server confirms role "0". Notices
 * passed in the launch intent are shown once, the first time the window gains focus.
 */
package com.project.oula.activity_merchants.main;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evtevia.view.util.DownLoadManager;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.R;
import com.project.oula.activity_merchants.selfcenter.MyCodeActivity_merchants;
import com.project.oula.activity_merchants.selfcenter.SelfCenterActivity_merchants;
import com.project.oula.activity_merchants.trading.TransactActivity_merchants;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.ExampleUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity_merchants extends TabActivity {
    private TabHost mTabHost;
    /**
     * Custom tab buttons for tabs 0, 1 and 2. The click handlers keep exactly one of them
     * selected, matching the tab shown.
     */
    private LinearLayout line_bottom1,
            line_bottom2,
            line_bottom3;

    /**
     * Built in initView and consumed by buildTabSpec in initData, so initView has to run first or
     * the tabs get null intents.
     */
    private Intent syIntent, jyIntent, grIntent;

    /**
     * Tags that identify the tabs inside the TabHost. Every tab switch in this class goes by tag,
     * not by index.
     */
    private static final String syHome = "syHome";
    private static final String jyHome = "jyHome";
    private static final String grHome = "grHome";
    private long firstTime;
    /**
     * Public static, so it is shared by all instances and can be read from other classes. Only the
     * bottom-bar clicks write 0, 1 or 2 here; the default tab chosen in initData leaves it as it
     * was.
     */
    public static int currintIndex;
    /**
     * Stays 0 until the launch notices have been shown in onWindowFocusChanged, then becomes 1 so
     * later focus gains do not show them again.
     */
    private int not = 0;

    private String TAG = "";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static int CAMERA = 999;
    ProgressDialog pro;
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * True from onResume until onPause. Public static, so code outside the activity can read it.
     */
    public static boolean isForeground = false;

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Message codes for mHandler. An alias message carries a String in obj and a tags message
     * carries a Set<String>.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;

    /**
     * Order matters here. requestWindowFeature has to come before setContentView, and initView has
     * to come before initData because initData uses mTabHost and the bottom bars that initView
     * looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.maintabs_activity_merchants);
        ActivityManager am = ((ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE));
        // An empty stored merchant ID makes setTag show a toast and return, so no tags are sent.
        setTag(PreferencesUtils.getString(this, PreferencesUtils.MERID));

        String pkname = this.getPackageName();
        LogUtil.e(TAG, "这是包名: " + pkname);
        initView();
        initData();

        int memClass = am.getMemoryClass();
    }

    private void initView() {
        mTabHost = getTabHost();
        syIntent = new Intent(this, MyCodeActivity_merchants.class);
        jyIntent = new Intent(this, TransactActivity_merchants.class);
        grIntent = new Intent(this, SelfCenterActivity_merchants.class);
        line_bottom1 = (LinearLayout) findViewById(R.id.line_bottom1);
        line_bottom2 = (LinearLayout) findViewById(R.id.line_bottom2);
        line_bottom3 = (LinearLayout) findViewById(R.id.line_bottom3);

        // A JSONException while building the request body is only printed, so the screen still
        // builds. onResume sends this same request, so a fresh launch issues it twice: once from
        // onCreate and once from onResume.
        try {
            sendAppVersionRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 底部导航菜单的数据适配
     */
    private void initData() {
        // The order of the addTab calls fixes tab indices 0, 1 and 2, which currintIndex mirrors.
        mTabHost.addTab(buildTabSpec(syHome, syIntent));
        mTabHost.addTab(buildTabSpec(jyHome, jyIntent));
        mTabHost.addTab(buildTabSpec(grHome, grIntent));
        // Opens on the first tab and highlights bar 1 to match; bars 2 and 3 start unselected.
        mTabHost.setCurrentTabByTag(syHome);
        line_bottom1.setSelected(true);
        line_bottom1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                currintIndex = 0;
                mTabHost.setCurrentTabByTag(syHome);
                line_bottom1.setSelected(true);
                line_bottom2.setSelected(false);
                line_bottom3.setSelected(false);
            }
        });
        line_bottom2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Tabs 2 and 3 write PAUSE as true before switching; tab 1 does not touch it.
                PreferencesUtils.putBoolean(MainActivity_merchants.this, PreferencesUtils.PAUSE, true);
                currintIndex = 1;
                mTabHost.setCurrentTabByTag(jyHome);
                line_bottom1.setSelected(false);
                line_bottom2.setSelected(true);
                line_bottom3.setSelected(false);
            }
        });
        line_bottom3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferencesUtils.putBoolean(MainActivity_merchants.this, PreferencesUtils.PAUSE, true);
                currintIndex = 2;
                mTabHost.setCurrentTabByTag(grHome);
                line_bottom1.setSelected(false);
                line_bottom2.setSelected(false);
                line_bottom3.setSelected(true);
            }
        });

    }

    /**
     * The indicator is empty because the visible buttons are the custom LinearLayouts. The content
     * is an activity intent, which the TabHost starts when the tab is first shown.
     */
    private TabSpec buildTabSpec(String tag, Intent intent) {
        TabSpec spec = mTabHost.newTabSpec(tag);
        spec.setContent(intent);
        spec.setIndicator("");
        return spec;
    }

    // 按下返回键时切换商户角色
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Acts on every action except ACTION_UP. A held back key produces repeated ACTION_DOWN
        // events, and each one sends another role-switch request. The event is then passed to
        // super either way, so normal back handling still runs.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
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
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    protected void onResume() {
        isForeground = true;
        // Runtime permissions exist only from API 23 (M). On older versions the permission is
        // granted at install time, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(this, permissions[0]);
            // Runs on every resume while the permission is missing. That includes the resume that
            // follows a denied system prompt, so the dialog comes back.
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                showPermissionsDialog();
            }
        }
        try {
            sendAppVersionRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each call creates a new receiver and overwrites mMessageReceiver. Priority 1000 only affects
     * the order of ordered broadcasts.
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
            // Builds a "key : value" text from the message and extras. The extras line is added
            // only when extras is non-empty, and a null message is appended as "null".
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

/**------------------------------------------------------ 分割线  ↓ ↓ ↓（为极光推送集成单独添加的内容） -----------------------------------------------------------*/

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        // Result handler for alias calls made through mHandler. Code 0 is logged as success. Code
        // 6002, which the log describes as a timeout, posts the same alias again after 1000 * 60 =
        // 60000 ms if a network is connected, and gives up otherwise. Any other code is only
        // logged. As long as each try returns 6002, retries keep repeating with no limit.
        @SuppressWarnings("unchecked")
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    LogUtil.i(TAG, "Set tag and alias success");
                    break;
                case 6002:
                    LogUtil.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        LogUtil.i(TAG, "No network");
                    }
                    break;
                default:
                    String logs = "Failed with errorCode = " + code;
                    LogUtil.e(TAG, logs);
            }

        }

    };

    /**
     * Same handling as mAliasCallback, but a 6002 result re-posts MSG_SET_TAGS with the tag set
     * passed into this callback.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    LogUtil.i(TAG, "Set tag and alias success");
                    break;
                case 6002:
                    LogUtil.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        LogUtil.i(TAG, "No network");
                    }
                    break;
                default:
                    String logs = "Failed with errorCode = " + code;
                    LogUtil.e(TAG, logs);
            }

        }
    };

    /**
     * Splits a comma-separated string into tags. LinkedHashSet drops duplicates and keeps the
     * first-seen order, so "a,b,a" becomes {a, b}. String.split drops trailing empty items, so
     * "a,b," gives just "a" and "b". A single invalid item aborts the whole call and sends
     * nothing.
     */
    private void setTag(String tag) {
        // 检查 tag 的有效性
        if (TextUtils.isEmpty(tag)) {
            Toast.makeText(MainActivity_merchants.this, "异常", Toast.LENGTH_SHORT).show();
            return;
        }

        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                Toast.makeText(MainActivity_merchants.this, "为空", Toast.LENGTH_SHORT).show();
                return;
            }
            tagSet.add(sTagItme);
        }

        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

    }

    /**
     * Built during field initialisation on the main thread with the no-argument constructor, so
     * messages run on the main looper. MSG_SET_ALIAS and MSG_SET_TAGS forward to setAliasAndTags
     * with the matching callback; other codes are only logged.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogUtil.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    LogUtil.d(TAG, "Set tags in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
                    LogUtil.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * An empty alias and an alias the validator rejects both end in the same toast, and neither is
     * posted to mHandler.
     */
    private void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(MainActivity_merchants.this, "异常", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            Toast.makeText(MainActivity_merchants.this, "异常", Toast.LENGTH_SHORT).show();
            return;
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**------------------------------------------------------- 分割线  以上为极光推送集成添加的内容 -----------------------------------------------------------*/

    /**
     * version 版本更新
     */
    public void sendAppVersionRequest() throws JSONException {
        // The request body holds the agent ID, the platform and the installed version name. The
        // dialog opens only when respCode is "000", isUpdate is present and isUpdate equals "Y".
        String url = UrlConstants.appVersion();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("agentId", PreferencesUtils.getString(this, PreferencesUtils.AGENTID));
        jsonObject.put("appType", "android");
        jsonObject.put("versionId", Utils.getVersionName(this));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String s) {
                Map<String, Object> map = parseJsonMap(s);
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        if (map.get("isUpdate") != null) {
                            String str = map.get("isUpdate").toString();
                            // These reads assume updateContent and appUrl are present whenever
                            // isUpdate is; if either is missing, toString throws in onResponse.
                            String content = map.get("updateContent").toString();
                            String url = map.get("appUrl").toString();
                            // Concatenating with "" turns a missing isForce into the string
                            // "null". That is not "0", so showDialogVersion treats it as a forced
                            // update.
                            String type = "" + map.get("isForce");
                            if (str.equals("Y")) {
                                showDialogVersion(url, content, type);
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(this, PreferencesUtils.TOKEN));
    }

    /**
     * setCancelable(false) stops back presses and outside taps from closing the dialog, so the
     * user has to press a button. An empty Content shows a default message instead.
     */
    public void showDialogVersion(final String url, String Content, final String type) {

        final Dialog dialogs = new Dialog(MainActivity_merchants.this, R.style.flashbuyDialog);
        dialogs.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(MainActivity_merchants.this);
        View v = inflater.inflate(R.layout.custom_dailog_02, null);
        Button btn_determine = (Button) v.findViewById(R.id.determine);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText("升级提示");
        btn_determine.setText("升级");

        btn_determine.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogs.dismiss();
                if (url.contains("downloads.example")) {
                    // Both branches pass the URL to the system as an ACTION_VIEW intent. Whichever
                    // app handles that URI opens it; nothing is downloaded inside this activity.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
        Button btn_cancel = (Button) v.findViewById(R.id.cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogs.dismiss();
                // "0" means optional: cancel only closes the dialog. Any other type value,
                // including "null", finishes the activity and ends the process.
                if (!type.equals("0")) {
                    finish();
                    System.exit(0);
                    PreferencesUtils.clear(MainActivity_merchants.this);
                }
            }
        });

        TextView message = (TextView) v.findViewById(R.id.message);
        if (Content.equals("")) {
            message.setText("版本更新");
        } else {
            message.setText(Content);
        }
        dialogs.setContentView(v);
        dialogs.show();
    }

    /**
     * The download runs on a new thread because Android forbids network I/O on the main thread.
     * The progress dialog and the URL are both passed to DownLoadManager.getFileFromServer.
     * TYPE_SYSTEM_ALERT gives the dialog a system-level window type.
     */
    private void downLoadApk(final String url) {
        pro = new ProgressDialog(MainActivity_merchants.this);
        pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置下载的样式，这里是进度条的样式（STYLE_SPINNER转动）
        pro.setMessage("正在下载");
        pro.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        pro.show();// 显示
        new Thread() {

            @Override
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer(url, pro);
                    pro.dismiss();
                    // Waits 1000 ms after closing the dialog before starting the installer.
                    sleep(1000);
                    installApk(file);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure alike. It clears the shared pro field so no
                    // dialog is left showing.
                    if (pro != null) {
                        pro.dismiss();
                        pro = null;
                    }
                }
            }

        }.start();// 开始线程
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start outside an activity task. The APK MIME type
     * routes the file to whichever app handles package archives.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Shows, once, the notices passed as "@"-separated "news" and "title" extras. Item i of news
     * pairs with item i of title. With no extras at all, nothing is shown and the check repeats on
     * every focus gain.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && not == 0) {
            if (getIntent().getExtras() != null) {
                LogUtil.d(TAG, "主界面收到登陆时传过来的content 值 ： " + getIntent().getExtras().getString("news"));
                LogUtil.d(TAG, "主界面收到登陆时传过来的title 值 ： " + getIntent().getExtras().getString("title"));
                String news = getIntent().getExtras().getString("news");
                String title = getIntent().getExtras().getString("title");
                // Both extras must be present, and title must split into at least as many parts as
                // news; otherwise this loop throws. Example: news "A@@B" splits into ["A", "",
                // "B"]. The blank middle item is skipped, so two dialogs appear, titled with parts
                // 0 and 2 of title.
                String str[] = news.split("@");
                String strr[] = title.split("@");
                for (int i = 0; i < str.length; i++) {
                    LogUtil.d("strr[i]是多少***", str[i]);
                    LogUtil.d("strr2[i]是多少***", strr[i]);
                    if (str[i].trim().equals("")) {

                    } else {
                        // Replaces the &ldquo; and &rdquo; entities with the curly quote
                        // characters before display.
                        String s = str[i].replace("&ldquo;", "“").replace("&rdquo;", "”");
                        String strTiele = strr[i].replace("&ldquo;", "“").replace("&rdquo;", "”");
                        AuthUtils.showDialogNotice_merchants(this, strTiele, s);
                    }
                }
                // Set after the loop so every item is shown before the flag blocks later focus
                // events; CONTENTFLG records it in preferences.
                not = 1;
                PreferencesUtils.putString(this, PreferencesUtils.CONTENTFLG, "1");
            }
        }
    }


    /**
     * Explains the camera request before the system prompt appears. Outside taps are ignored, and
     * pressing Allow starts the request.
     */
    public void showPermissionsDialog() {
        final Dialog dialogs = new Dialog(MainActivity_merchants.this, R.style.flashbuyDialog);
        dialogs.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(MainActivity_merchants.this);
        View v = inflater.inflate(R.layout.custom_dailog_04, null);
        TextView message = (TextView) v.findViewById(R.id.message);
        TextView message2 = (TextView) v.findViewById(R.id.message2);
        Button btn_determine = (Button) v.findViewById(R.id.determine);
        btn_determine.setText("允许");
        message2.setVisibility(View.VISIBLE);
        message.setText("为了保证您正常、安全地使用" + getResources().getString(R.string.app_name) + ",当我们需要获取相机权限时，请点击允许。");
        btn_determine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                startRequestPermission();
                dialogs.dismiss();
            }
        });

        dialogs.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // onKey fires for both key-down and key-up. The first back event already finishes
                // the activity and ends the process.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        System.exit(0);
                        dialogs.dismiss();
                        PreferencesUtils.clear(MainActivity_merchants.this);

                        break;
                }
                return false;
            }
        });
        dialogs.setContentView(v);
        dialogs.show();
    }


    /**
     * Opens the system prompt for every entry in permissions. The answer arrives in
     * onRequestPermissionsResult with request code CAMERA.
     */
    private void startRequestPermission() {
        LogUtil.i(TAG, "startRequestPermission: 111");
        ActivityCompat.requestPermissions(this, permissions, CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == CAMERA) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android delivers an empty grantResults when the request is interrupted, so the
                // length is checked before index 0 is read. The result is only logged; a denial
                // makes the explanation dialog appear again on the next onResume.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "onRequestPermissionsResult: 权限获取失败");
                } else {
                    LogUtil.i(TAG, "onRequestPermissionsResult: 权限获取成功 ");
                }
            }
        }

    }

    /**
     * 商户切换接口
     */
    public void SetRoleType() throws JSONException {
        // Sends the merchant ID with roleType "0". If respCode is "000" and the server returns
        // roleType "0", the role is stored in preferences and the activity finishes. Any other
        // reply shows a failure toast and the screen stays, and a network error shows the
        // error_prompt string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(this, PreferencesUtils.MERID));
        jsonObject.put("roleType", "0");
        String url = UrlConstants.getSetRoleType();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String s) {
                Map<String, Object> map = parseJsonMap(s);
                LogUtil.i(MainActivity_merchants.this.TAG, "onResponse: " + map.toString());
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        String roleType = map.get("roleType").toString();
                        LogUtil.i(MainActivity_merchants.this.TAG, " 服务器返回的 roleType " + roleType);
                        if (roleType.equals("0")) {
                            PreferencesUtils.putString(MainActivity_merchants.this, PreferencesUtils.ROLETYPE, roleType);
                            MainActivity_merchants.this.finish();
                        } else {
                            Utils.showToast(MainActivity_merchants.this, "切换失败");
                        }
                    } else {
                        Utils.showToast(MainActivity_merchants.this, "切换失败");
                    }
                } else {
                    Utils.showToast(MainActivity_merchants.this, "切换失败");
                }
            }

            @Override
            public void onErrorResponse() {
                Utils.showToast(MainActivity_merchants.this, MainActivity_merchants.this.getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(this, PreferencesUtils.TOKEN));
    }
}
