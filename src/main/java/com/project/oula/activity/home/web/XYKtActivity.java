/*
 * Shows the web page whose URL arrives as the "content" Intent extra in a WebView built in code,
 * titled first by the "text" extra. initView reads the extras, wires back navigation, sends a
 * prompt request for three titles, applies WebView settings and calls showWeb. showWeb installs
 * the page clients, a download listener and a JavaScript bridge named "android". The page's
 * showShare call runs sendAgentRequest; a good reply stores a code, which a worker thread posts to
 * handler so handlerCon can build a QR image and open sharing. File inputs go through openCamera
 * to a capture intent, and onActivityResult returns the outcome through the stored uploadFile or
 * uploadFiles callback.
 */
package com.project.oula.activity.home.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.PhotoUtils;
import com.project.oula.util.UmengShareUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class XYKtActivity extends BaseActivity {
    private WebView mContentTetView;
    private TextView tv_title;
    private ImageButton leftButton;
    /**
     * Start URL from the Intent; the back button and Back key compare the current page URL with it
     * to choose between finishing and stepping back.
     */
    private String content;
    /**
     * Title from the Intent, "" when absent; initView also uses it to pick which prompt type, if
     * any, SetPrompt sends.
     */
    private String text;
    private ProgressBar pbProgress;
    /**
     * Share text and title filled by sendAgentRequest and read later by handlerCon; they stay ""
     * when the reply lacks the keys.
     */
    private String Sharecontent = "";
    private String Sharetitle = "";
    // 分享
    private UmengShareUtils umengShareUtils;
    private FrameLayout mWebContainer;
    private static final String TAG = "PaxWebChromeClient";
    /**
     * PHOTO_REQUEST is 34 and VIDEO_REQUEST is 17, which is the literal case 17 in
     * onActivityResult.
     */
    private static final int PHOTO_REQUEST = 0x22;
    private static final int VIDEO_REQUEST = 0x11;

    /**
     * uploadFile holds the single-URI callback from the openFileChooser overloads and uploadFiles
     * the array callback from onShowFileChooser; onActivityResult answers each one once and then
     * nulls it.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Output target for the camera, set in openCamera; onActivityResultAboveL returns it when the
     * camera result carries no Intent.
     */
    private Uri imageUri;
    private PaxWebChromeClient chromeClient;
    /**
     * Set to the start URL in initView and to each URL intercepted in shouldOverrideUrlLoading;
     * goBack rewinds it from urlCollection.
     */
    private String prevUrl = "";
    private String latestUrl = "";
    private List<String> urlCollection;
    /**
     * Error text stored by onReceivedError just before it messages mHandler, so the handler can
     * put it in the error page URL.
     */
    String descriptions = "";

    // 页面加载出错时显示本地错误页
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LogUtil.i("接收到通知");
            // The description becomes the "content" query parameter, so the local error page reads
            // the text from its own URL.
            mContentTetView.loadUrl("file:///android_asset/error.html?content=" + descriptions);
        }
    };
    /**
     * Loading dialog built anew in each sendAgentRequest call and dismissed in both the success
     * and error callbacks.
     */
    public Dialog progressDialog2;

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addYlActivity(this);
        setContentView(R.layout.yl_payresult);
    }


    @Override
    public void initView() {
        // The launching Intent must carry extras with a "content" string, because length() is
        // called on it below.
        content = getIntent().getExtras().getString("content");
        text = getIntent().getExtras().getString("text", "");
        tv_title = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        pbProgress.setProgress(0);
        mWebContainer = (FrameLayout) findViewById(R.id.mWebContainer);
        // The WebView is created here rather than inflated, and added to the container so
        // onDestroy can detach it before destroying it.
        mContentTetView = new WebView(this);
        mWebContainer.addView(mContentTetView);

        // URLs shorter than four characters get a toast and finish(); finish() only schedules
        // closing, so the setup below still runs.
        if (content.length() == 0 || content.length() < 4) {
            showToast("请确认网络链接地址");
            finish();
        }
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mContentTetView.canGoBack()) {
                    finish();
                } else {
                    if (mContentTetView.getUrl().equals(content)) {
                        finish();
                    } else {
                        mContentTetView.goBack();
                    }
                }

            }
        });
        // Finishes when there is no history or the page is back at the start URL; otherwise steps
        // back one page. With history start → A → B, the first tap goes to A.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mContentTetView.canGoBack()) {
                    finish();
                } else {
                    if (mContentTetView.getUrl().equals(content)) {
                        finish();
                    } else {
                        mContentTetView.goBack();
                    }
                }

            }
        });

        tv_title.setText(text);
        // With the title "信用卡代还" and a stored loan type of "1", a privacy dialog appears over the
        // page; SetLoanType stores "0", which stops it.
        String loanType = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOANTYPE);
        LogUtil.i(TAG, "initView: LoanType " + loanType);
        if (text.equals("信用卡代还") && loanType.equals("1")) {
            AuthUtils.showDialogLoan(getActivity(), "以下界面将涉及您个人的手机号等隐私权限，允许后方可访问该界面。");
        }
        // The titles "我的费率", "银行限额表" and "账单设置" send prompt types 0, 1 and 2; any other title
        // sends none. A JSONException can only come from building the request body and is just
        // printed.
        if (text.equals("我的费率")) {
            try {
                SetPrompt(getActivity(), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (text.equals("银行限额表")) {
            try {
                SetPrompt(getActivity(), 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (text.equals("账单设置")) {
            try {
                SetPrompt(getActivity(), 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // First settings pass; showWeb runs after it and sets several values again, so its initial
        // scale of 68 replaces the 25 set here.
        WebSettings webSettings = mContentTetView.getSettings();
        webSettings.setJavaScriptEnabled(true); //设置支持JavaScript

        webSettings.setSupportZoom(true);

        mContentTetView.setInitialScale(25);//调整网页初始化缩放

        // A fixed user agent string replaces the WebView default, so every device sends the same
        // agent with its requests.
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; zh-cn; MB525 Build/3.4.2-117) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

        webSettings.setBuiltInZoomControls(true);//启用内置的缩放元素

        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {//设置混合内容模式
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // chromeClient is kept in a field, but showWeb installs the separate webChromeClient field
        // on the view.
        prevUrl = content;
        chromeClient = new PaxWebChromeClient(XYKtActivity.this);

        showWeb(content);

    }

    /**
     * Runs on the main thread; it receives the code string that sendAgentRequest's worker thread
     * posts and passes it to handlerCon, which builds share UI.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerCon(msg);
        }
    };

    /**
     * Shows a loading dialog, then posts merId and appType with the stored token. Only a respCode
     * of "000" with a non-null tgCodeNo goes on to sharing; any other reply just closes the
     * dialog, and a failed request adds an error toast.
     */
    public void sendAgentRequest() throws JSONException {
        progressDialog2 = Utils.createLoadingDialog(getActivity());
        progressDialog2.show();
        //请求代理合伙人地址码
        String url = UrlConstants.searchRebateMerInfo();

        JSONObject param = new JSONObject();

        param.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        param.put("appType", "android");

        // 普通请求
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String s) {
                progressDialog2.dismiss();
                // The reply is parsed into a Map, and toString() is called on it directly, so
                // parsing has to yield a non-null map.
                final Map mapdata = parseJsonMap(s);
                LogUtil.i("数据请求", "onResponse: " + mapdata.toString());

                if (mapdata.get("respCode") != null && mapdata.get("respCode").toString().equals("000")) {
                    if (mapdata.containsKey("tgCodeNo")) {
                        if (mapdata.get("tgCodeNo") != null) {//持卡人推广码
                            SharedPreferences sp_code = getSharedPreferences("code", 0);
                            // Stores the code under "url" in the "code" preferences; commit()
                            // writes synchronously before the share data is read.
                            sp_code.edit().putString("url", "" + mapdata.get("tgCodeNo").toString()).commit();//推广码

                            // A missing key or null value becomes "", so handlerCon never hands
                            // null share text or title to the share helper.
                            Sharecontent = (mapdata.containsKey("Sharecontent") && mapdata.get("Sharecontent") != null) ? mapdata.get("Sharecontent").toString() : "";
                            Sharetitle = (mapdata.containsKey("Sharetitle") && mapdata.get("Sharetitle") != null) ? mapdata.get("Sharetitle").toString() : "";
                            // The code is posted to handler from a short worker thread; handler
                            // then runs handlerCon back on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = mapdata.get("tgCodeNo").toString();
                                    handler.sendMessage(msg);
                                }
                            }).start();
                        }
                    }

                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog2.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }

        }.postToken(url, param, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    /**
     * Back with history goes back one page unless the current URL is the start URL; there it calls
     * finish() and still falls through to super. Without history, super handles the key as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((KeyEvent.KEYCODE_BACK == keyCode) && mContentTetView.canGoBack()) {
            if (!mContentTetView.getUrl().equals(content)) {
                mContentTetView.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps the WebView back and rewinds prevUrl to the second-to-last urlCollection entry,
     * dropping the last one. A non-empty list must hold at least two entries: with three, prevUrl
     * becomes entry 1 and entry 2 is removed.
     */
    private void goBack() {
        if (null != mContentTetView) {
            if (mContentTetView.canGoBack()) {
                if (null == latestUrl) {
                    finish();
                } else {
                    mContentTetView.goBack();
                    if (null != urlCollection && urlCollection.size() > 0) {
                        prevUrl = urlCollection.get(urlCollection.size() - 2);
                        urlCollection.remove(urlCollection.size() - 1);
                    }
                }
            } else {
                finish();
            }
        }
    }

    /***
     * 展示网页。
     *
     * @param urls
     */

    public void showWeb(String urls) {
        // Loads the URL, then applies storage, cache, zoom and layout settings, the clients, a
        // download listener and the JavaScript bridge.
        LogUtil.d("11111111111111", "urls  " + urls);
        // WebView加载web资源
        mContentTetView.loadUrl(urls);

        mContentTetView.getSettings().setJavaScriptEnabled(true);
        mContentTetView.getSettings().setDomStorageEnabled(true);//添加前端本机存储   要不然无法使用本地存储的HTML5 localstorage
        mContentTetView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        // The database and app cache are off and LOAD_NO_CACHE is set below, so each load asks the
        // network rather than local copies.
        mContentTetView.getSettings().setDatabaseEnabled(false);
        mContentTetView.getSettings().setAppCacheEnabled(false);

        //指定WebChromeClient
        mContentTetView.setWebChromeClient(webChromeClient);
        // 设置下载监听
        mContentTetView.setDownloadListener(new MyWebViewDownLoadListener());
        mContentTetView.setInitialScale(68);//调整网页初始化缩放
        mContentTetView.getSettings().setDefaultTextEncodingName("UTF-8");
        mContentTetView.setEnabled(true);
        mContentTetView.getSettings().setAllowFileAccessFromFileURLs(true);
        mContentTetView.getSettings().setAllowUniversalAccessFromFileURLs(true);//解决跨域问题
        mContentTetView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mContentTetView.setDrawingCacheEnabled(true);
        mContentTetView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Bridge registered as "android", so page script calls window.android.showShare() to start
        // sharing.
        mContentTetView.addJavascriptInterface(new JsInterface(), "android");//添加js监听
        mContentTetView.setAlwaysDrawnWithCacheEnabled(true);
        //支持内容重新布局
        mContentTetView.getSettings().setSupportZoom(true);
        mContentTetView.getSettings().setBuiltInZoomControls(true);
        mContentTetView.getSettings().setUseWideViewPort(true);
        mContentTetView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mContentTetView.getSettings().setLoadWithOverviewMode(true); // 设置WebView是否使用预览模式加载界面。
        // 支持屏幕缩放
        mContentTetView.getSettings().setSupportZoom(true);

        mContentTetView.setWebViewClient(new WebViewClient() {
            // Only URLs that are non-empty while getHitTestResult() is null are handled here. A
            // URL not starting with "flypay" or "http" is replaced by the current page URL, so
            // "tel:123" reloads the page it came from. The network checks may show a dialog (mode
            // 1 offline, mode 2 for an unmatched link), and the URL is then loaded anyway.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && null == hitTestResult) {
                    LogUtil.e("PaxWebChromeClienturl***********", url);
                    LogUtil.e("PaxWebChromeClienturl***********", view.getUrl());
                    // 非 flypay/http 链接改用当前页面地址
                    url = (url.startsWith("flypay") || url.startsWith("http")) ? url : view.getUrl();
                    prevUrl = url;
                    if (Utils.isNetLink(XYKtActivity.this.getActivity())) {
                        if (url.startsWith("flypay") || url.startsWith("http") || url.contains("shseline") || url.contains("bbpurse")||url.contains("192.168.102.24:8020")) {
                            view.loadUrl(url);
                        } else {
                            AuthUtils.showIsNetLinkDialog(XYKtActivity.this.getActivity(),2);
                        }
                    } else {
                        AuthUtils.showIsNetLinkDialog(XYKtActivity.this.getActivity(),1);
                    }

                    view.loadUrl(url);

                    // Returning true tells WebView the load was handled here, so it does not load
                    // the original URL again.
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //获取网页的标题
                final String title = view.getTitle();
                LogUtil.i("onPageFinished Title:" + title);
                if (title != null && title.length() > 1 && isContainChinese(title)) {
                    tv_title.setText(title);
                }
            }

            // Stops the load and blanks the view, then stores the description in the field before
            // messaging mHandler, which swaps in the local error page. The message's what value is
            // not read there.
            public void onReceivedError(WebView webView, int errorCode, final String descriptions, String failingUrl) {
                LogUtil.i(failingUrl);
                webView.stopLoading();
                webView.clearView();
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                XYKtActivity.this.descriptions = descriptions;
                mHandler.sendMessage(msg);
            }
        });

        // 屏蔽长按事件
        mContentTetView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 判断首字符是否为中文
     * <p>
     * param str 待校验字符串
     *
     * @return true 长度大于1且首字符为中文 false 其他情况
     */

    public static boolean isContainChinese(String str) {
        String regex = "[\u4E00-\u9FA5]";
        Pattern pattern = Pattern.compile(regex);
        if (str.length() > 1) {
            String t1 = str.substring(0, 1);
            boolean result = pattern.matcher(t1).find();
            return result;
        }

        return false;
    }

    // 定义JS需要调用的方法
    // 被JS调用的方法必须加入@JavascriptInterface注解
    private class JsInterface {
        /**
         * Bridge methods run on a WebView background thread, so the work is passed to
         * runOnUiThread before any dialog or request starts.
         */
        @JavascriptInterface
        public void showShare() {
            LogUtil.i("源生方法，开始分享功能");
            runOnUiThread(new Runnable() {// 桥接方法在 WebView 的线程上被调用，对话框和请求要回到主线程
                @Override
                public void run() {
                    try {
                        sendAgentRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebContainer.removeAllViews();
        mContentTetView.destroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * msg.obj is the tgCodeNo string; it is encoded into a QR bitmap and passed, with the stored
     * share text and title, to the share helper, which opens at once.
     */
    private void handlerCon(Message msg) {
        String result = (String) msg.obj;
        Bitmap shareQR = Utils.createQRImage(result);
        umengShareUtils = new UmengShareUtils(getActivity(), Sharecontent, result, Sharetitle, shareQR, 1);
        umengShareUtils.share();
    }

    /**
     * The WebView downloads nothing itself; each download URL goes to whichever app handles
     * ACTION_VIEW for it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //系统获取网页标题后会回调此方法
            if (title == null || title.length() <= 1 || !isContainChinese(title)) {
                return;
            }
            LogUtil.i("2ReceivedTitle:" + title);
            tv_title.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            new AlertDialog.Builder(XYKtActivity.this)
                    .setMessage(request.getOrigin() + " 请求使用摄像头或麦克风，是否允许？")
                    .setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.grant(request.getResources());
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.deny();
                        }
                    })
                    .show();
        }

        // This overload only stores the callback and opens no capture, so it is answered only by a
        // later onActivityResult.
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadFile = valueCallback;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback,
                String acceptType, String capture) {
            uploadFile = valueCallback;
            openCamera(acceptType);
        }

        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            uploadFiles = filePathCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            int length = acceptTypes.length;
            for (int i = 0; i < length; i++) {
                LogUtil.e("接收到的类型为:" + acceptTypes[i]);
                if (acceptTypes[i].equals("")){
                    openCamera("image/*");
                }else {
                    openCamera(acceptTypes[i]);
                }
            }
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            uploadFile = valueCallback;
            openCamera(acceptType);
        }

        // Both the "image" branch and the fallback branch take a photo into the external Pictures
        // directory as IMG_ plus a yyyyMMdd_hhmmss stamp (12-hour hour) and ".jpg"; types
        // containing "video" start a video capture instead.
        private void openCamera(String accept) {
            LogUtil.i("accept : " + accept);
            if (accept.contains("image")) {
                String imageFilePath = Environment.getExternalStorageDirectory()
                        + File.separator + Environment.DIRECTORY_PICTURES
                        + File.separator;
                String timeStamp = DateFormat.format("yyyyMMdd_hhmmss",
                        Calendar.getInstance(Locale.CHINA)) + ".jpg";
                imageFilePath += "IMG_" + timeStamp;
                File image = new File(imageFilePath);
                imageUri = Uri.fromFile(image);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(getActivity(), "com.project.oula.fileprovider", image);
                }

                PhotoUtils.takePicture(getActivity(), imageUri, PHOTO_REQUEST);
            } else if (accept.contains("video")) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
                // EXTRA_DURATION_LIMIT is in seconds, so recordings stop at five seconds.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
                startActivityForResult(intent, VIDEO_REQUEST);
            } else {
                String imageFilePath = Environment.getExternalStorageDirectory()
                        + File.separator + Environment.DIRECTORY_PICTURES
                        + File.separator;
                String timeStamp = DateFormat.format("yyyyMMdd_hhmmss",
                        Calendar.getInstance(Locale.CHINA)) + ".jpg";
                imageFilePath += "IMG_" + timeStamp;
                File image = new File(imageFilePath);
                imageUri = Uri.fromFile(image);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(getActivity(), "com.project.oula.fileprovider", image);
                }

                PhotoUtils.takePicture(getActivity(), imageUri, PHOTO_REQUEST);
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK and 0 is RESULT_CANCELED. On cancel both pending callbacks get null, so
        // the page's file input is released; other result codes leave them pending.
        if (resultCode == -1) {
            LogUtil.i("onActivityResult" + requestCode);
            switch (requestCode) {
                // 17 is VIDEO_REQUEST; both callback kinds get the returned data URI, or null when
                // there is no Intent.
                case 17:
                    if (uploadFile != null) {
                        Uri result = data == null || resultCode !=
                                RESULT_OK ? null : data.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        Uri result = data == null || resultCode !=
                                RESULT_OK ? null : data.getData();
                        uploadFiles.onReceiveValue(new Uri[]{result});
                        uploadFiles = null;
                    }
                    break;
                case PHOTO_REQUEST:
                    LogUtil.i(TAG, "PHOTO_REQUEST");
                    // Returns early when no file request is pending, for example after a callback
                    // was already answered.
                    if (uploadFile == null && uploadFiles == null) {
                        return;
                    }
                    Uri result = null;
                    if (data != null && resultCode == -1) {
                        result = data.getData();
                    }
                    // The array callback goes through onActivityResultAboveL, which can fall back
                    // to imageUri; the single callback gets only the Intent's data URI, which is
                    // null for a camera shot with no result Intent.
                    if (uploadFiles != null) {
                        onActivityResultAboveL(requestCode, resultCode, data);
                    } else if (uploadFile != null) {
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 0) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != PHOTO_REQUEST || uploadFiles == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == -1) {
            if (intent == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadFiles.onReceiveValue(results);
        uploadFiles = null;
    }

    /*
       设置贷款类型
       */
    public static void SetLoanType(final Activity getActivity) throws JSONException {
        JSONObject param = new JSONObject();

        param.put("merId", PreferencesUtils.getString(getActivity, PreferencesUtils.MERID));
        param.put("loanType", "0");

        String url = UrlConstants.getSetLoanType();
        // 普通请求
        new HttpRequest(getActivity) {

            @Override
            public void onResponse(String s) {
                final Map map = parseJsonMap(s);
                LogUtil.i("", "onResponse: " + map.toString());
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    LogUtil.i("", " 服务器返回的 loanType " + map.get("loanType").toString());
                    Utils.showToast(getActivity, "修改成功");
                    PreferencesUtils.putString(getActivity, PreferencesUtils.LOANTYPE, "0");

                }

            }

            @Override
            public void onErrorResponse() {
                Utils.showToast(getActivity, getActivity.getResources().getString(R.string.error_prompt));
            }

        }.postToken(url, param, PreferencesUtils.getString(getActivity, PreferencesUtils.TOKEN));
    }

    /*
       设置提示类型
       */
    public static void SetPrompt(final Activity getActivity, int type) throws JSONException {
        JSONObject param = new JSONObject();

        param.put("promptType", type + "");

        String url = UrlConstants.getSetPrompt();
        // 普通请求
        new HttpRequest(getActivity) {

            @Override
            public void onResponse(String s) {
                final Map map = parseJsonMap(s);
                LogUtil.i("", "onResponse: " + map.toString());
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                    }
                }


            }

            @Override
            public void onErrorResponse() {
                Utils.showToast(getActivity, getActivity.getResources().getString(R.string.error_prompt));
            }

        }.postToken(url, param, PreferencesUtils.getString(getActivity, PreferencesUtils.TOKEN));
    }

}
