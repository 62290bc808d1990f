/*
 * Shows a payment page inside a WebView built in code, and returns to the caller with result code
 * 102 and extra type "0" once the flow ends. initView reads the page address and the title from
 * the launching intent's extras "content" and "name", then configures the WebView. It also
 * installs a client that checks each navigation and each loaded resource for end-of-flow markers.
 * The same result-and-finish step runs from the title-bar button and from the hardware back key.
 * File uploads requested by the page open a system image chooser, and onActivityResult passes the
 * picked item back through whichever WebView callback was stored.
 */
package com.project.oula.activity.home.fk;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.https.LogUtil;

public class FkResultActivity extends BaseActivity {

    /**
     * Holds the WebView added in initView; onDestroy empties this container before destroying the
     * WebView.
     */
    private FrameLayout mWebContainer;
    private WebView mContentTetView;
    private ProgressBar pbProgress;
    private ImageButton leftButton;
    private String content;
    private String name;
    private TextView tv_title;

    /**
     * Pending callback for the single-Uri openFileChooser path; it is set before the chooser
     * starts and cleared once a result is delivered.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for onShowFileChooser, answered with an array of zero or one Uri.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;


    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell which
     * stored callback to answer.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;


    @Override
    public void initLayout() {
        // Registers this screen in the application-wide FK activity list, as PushCodeActivity also
        // does.
        BaseApplication.getInstance().addFKActivity(this);
        setContentView(R.layout.yl_payresult);
        LogUtil.i(TAG, "initLayout: FkResultActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container before destroy, so it is no longer in the
        // view tree when it is released.
        mWebContainer.removeAllViews();
        mContentTetView.destroy();
    }


    @Override
    public void initView() {

        // getExtras() must be non-null, because the launching intent has to carry both "content"
        // (the URL loaded below) and "name" (the title).
        content = getIntent().getExtras().getString("content");
        name = getIntent().getExtras().getString("name");
        tv_title = findViewById(R.id.tv_title);
        leftButton = findViewById(R.id.leftButton);
        pbProgress = findViewById(R.id.pbProgress);
        mWebContainer = this.findViewById(R.id.mWebContainer);
        pbProgress.setProgress(0);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller receives result code 102 with type "0", the same result that every
                // exit path in this screen sends.
                intent.putExtra("type", "0");
                setResult(102, intent);
                finish();
            }
        });
        tv_title.setText(name);
        // The WebView is created with this activity as its context and placed into the layout's
        // container instead of being declared in XML.
        mContentTetView = new WebView(FkResultActivity.this);
        mWebContainer.addView(mContentTetView);
        mContentTetView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Returning true consumes long presses, so the WebView's default long-press
                // handling does not run.
                return true;
            }
        });

        LogUtil.d("11111111111111", "urls  " + content);
        mContentTetView.loadUrl(content);
        if (Build.VERSION.SDK_INT >= 19) {
            mContentTetView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mContentTetView.getSettings().setLoadsImagesAutomatically(false);
        }

        WebSettings setting = mContentTetView.getSettings();
        //设置webview支持javascript脚本
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);//是否支持缩放
        mContentTetView.setInitialScale(25); // 一开始显示网页的大小  百分比

        // Every request reports this fixed mobile browser user agent instead of the WebView's own.
        setting.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; zh-cn; MB525 Build/3.4.2-117) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        setting.setBuiltInZoomControls(true);//设置使用页面缩放

        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content mode exists only from API 21, hence the guard; compatibility mode lets
            // some insecure subresources load on a secure page.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // File access is switched off, including access from file URLs, so pages cannot read local
        // files through the WebView.
        setting.setAllowFileAccess(false);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);

        // 支持设置在硬件加速下工作
        mContentTetView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mContentTetView.getSettings().setJavaScriptEnabled(true);
        mContentTetView.getSettings().setDomStorageEnabled(true);// 开启DOM storage API功能
        mContentTetView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认的编码格式，防止乱码
        mContentTetView.setEnabled(true);
        mContentTetView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存

        mContentTetView.setDrawingCacheEnabled(true);

        mContentTetView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mContentTetView.setAlwaysDrawnWithCacheEnabled(true);
        mContentTetView.getSettings().setSupportZoom(true); // WebView放大界面
        mContentTetView.getSettings().setUseWideViewPort(true); //设置是否支持viewport属性，默认值 false
        mContentTetView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //WebView适应屏幕内容
        mContentTetView.getSettings().setLoadWithOverviewMode(true);
        mContentTetView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("shouldOverrideUrlLoading url***********", url+"");
                // A URL containing "mobile/finishWeb" ends the screen with result 102; any other
                // URL is loaded again into the same WebView.
                if (url.contains("mobile/finishWeb")) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "0");
                    setResult(102, intent);
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.e("onLoadResource url***********", url+"");
                // 加载到结束页面的资源时，直接finish当前界面
                if (url.contains("pay-return.example") || url.contains("mobile/finishWeb") || url.contains("mobile/frontRcvResponse")) {

                    Intent intent = new Intent();
                    intent.putExtra("type", "0");
                    setResult(102, intent);
                    finish();
                } else {
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate problem is not
                // shown.
                handler.cancel();
            }

        });

        mContentTetView.setWebChromeClient(new WebChromeClient() {

            // These three openFileChooser overloads are not overrides: older WebViews look them up
            // by signature. All of them route to the single-Uri chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this activity now holds filePathCallback
                // and will answer it in onActivityResult.
                onenFileChooseImpleForAndroid(filePathCallback);
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are confirmed at once and true is returned, so no dialog appears and the
                // script continues.
                result.confirm();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A result that arrives with no stored callback is ignored.
            if (null == mUploadMessage) return;
            // A cancelled pick or a missing intent sends null, which tells the page that no file
            // was chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                // An empty array marks a cancelled pick. The callback is then cleared after its
                // single answer, so the next request stores a fresh one.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        FkResultActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // Same image picker as the single-Uri path, but built as an explicit ACTION_CHOOSER intent
        // with a title.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key sends the same 102 result and finishes before passing the key on to the
            // superclass.
            Intent intent = new Intent();
            intent.putExtra("type", "0");
            setResult(102, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
