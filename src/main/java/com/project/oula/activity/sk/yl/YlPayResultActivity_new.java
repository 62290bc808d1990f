/*
 * Hosts a payment web page in a WebView built at runtime and loaded from the "content" intent
 * extra, and ends the flow by opening YlPaySuccessActivity when the page navigates to a URL
 * containing "payFinish". Page script can call the "android" bridge's showShare, which posts a
 * token-authenticated request. On a "000" reply the returned tgCodeNo string is saved to shared
 * preferences and handed through the Handler to handlerCon, which builds a QR bitmap and starts a
 * share. File inputs open an image picker; the pending WebView callback is kept in one of two
 * fields until onActivityResult answers it and clears it.
 */
package com.project.oula.activity.sk.yl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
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

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UmengShareUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YlPayResultActivity_new extends BaseActivity {
    private TextView tv_title;
    private ImageButton leftButton;
    private String content_url;
    private ProgressBar pbProgress;
    private WebView mContentTetView;
    private FrameLayout mWebContainer;
    private UmengShareUtils umengShareUtils;
    /**
     * Filled by sendAgentRequest from the server reply and read later by handlerCon; the empty
     * default is what gets shared when the reply lacks the key.
     */
    private String Sharecontent="";
    private String Sharetitle="";
    /**
     * Callback from the legacy openFileChooser path; it is non-null only while a picker started by
     * openFileChooserImpl is waiting for its result.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Request code that lets onActivityResult route a result to mUploadMessage rather than
     * mUploadMessageForAndroid5.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Array-form callback from onShowFileChooser, answered and cleared in onActivityResult.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Loading dialog created and shown by sendAgentRequest and dismissed in both the success and
     * the error callback.
     */
    public Dialog progressDialog2;

    @Override
    public void initLayout() {
        // Registers this activity with the application before the layout is set, so that the later
        // exitYlPay calls can refer to it.
        BaseApplication.getInstance().addYlActivity(this);
        setContentView(R.layout.yl_payresult);
        LogUtil.i(TAG, "initLayout: YlPayResultActivity_new");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its container before destroy(); initView added it there in
        // code.
        mWebContainer.removeAllViews();
        mContentTetView.destroy();

        if (handler != null) {
            // A null token removes every pending message, so a share queued by sendAgentRequest's
            // worker thread cannot reach handlerCon after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread
     * even when the message is sent from the worker thread in sendAgentRequest.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerCon(msg);

        }
    };


    /**
     * msg.obj is the tgCodeNo string; it is both encoded into the QR bitmap and passed to
     * UmengShareUtils alongside the stored share text and title.
     */
    private void handlerCon(Message msg) {
        String test = (String) msg.obj;
        Bitmap bitmap = Utils.createQRImage(test);
        umengShareUtils = new UmengShareUtils(getActivity(), Sharecontent, test, Sharetitle, bitmap, 1);
        umengShareUtils.share();

    }

    @Override
    public void initView() {
        // Assumes the starting intent carries extras; with none, getExtras() returns null and this
        // line throws, and a missing "content" key passes null to loadUrl.
        content_url = getIntent().getExtras().getString("content");

        tv_title = findViewById(R.id.tv_title);
        leftButton = findViewById(R.id.leftButton);
        pbProgress = findViewById(R.id.pbProgress);
        mWebContainer = findViewById(R.id.mWebContainer);
        pbProgress.setProgress(0);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closing via the title-bar button follows the same finish-then-exitYlPay sequence
                // used by the back key and the payFinish redirect.
                BaseApplication.getInstance().exitYlPay();
            }
        });

        tv_title.setText("在线支付");

        // Created in code rather than in the layout, which is why onDestroy removes it from
        // mWebContainer before destroying it.
        mContentTetView = new WebView(this);
        mWebContainer.addView(mContentTetView);
        mContentTetView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling never runs.
                return true;
            }
        });

        // 加载url请求地址
        LogUtil.i("11111111111111", "urls  " + content_url);
        // The load is requested before the bridge and the settings below are applied.
        mContentTetView.loadUrl(content_url);

        // Exposes JsInterface to page script as the global object "android", so the page calls
        // android.showShare().
        mContentTetView.addJavascriptInterface(new JsInterface(), "android");

        if (Build.VERSION.SDK_INT >= 19) {
            mContentTetView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mContentTetView.getSettings().setLoadsImagesAutomatically(false);
        }

        WebSettings settings = mContentTetView.getSettings();
        settings.setSupportZoom(true);
        mContentTetView.setInitialScale(25);// 初始缩放比例为25%


        // Fixed user agent string sent instead of the device default, so the server receives the
        // same value on every device.
        settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; zh-cn; MB525 Build/3.4.2-117) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 21) {// HTTPS页面不加载HTTP脚本（兼容模式）
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setAllowFileAccess(true);
        mContentTetView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mContentTetView.getSettings().setJavaScriptEnabled(true);
        mContentTetView.getSettings().setDomStorageEnabled(true);
        mContentTetView.getSettings().setDefaultTextEncodingName("UTF-8");// 编码
        mContentTetView.setEnabled(true);// 设置可用
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies of the
        // payment pages.
        mContentTetView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置不进行缓存
        mContentTetView.setDrawingCacheEnabled(true);
        mContentTetView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mContentTetView.setAlwaysDrawnWithCacheEnabled(true);

        mContentTetView.getSettings().setSupportZoom(true);// 设置出现缩放工具
        mContentTetView.getSettings().setUseWideViewPort(true);
        mContentTetView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应内容大小
        mContentTetView.getSettings().setLoadWithOverviewMode(true);

        mContentTetView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e(TAG + "url***********", "" + url);

                // Matches "payFinish" anywhere in the URL, query string included; for example
                // ".../notify?state=payFinish" opens the success screen.
                if (url.contains("payFinish")) {

                    Intent intent = new Intent(getActivity(), YlPaySuccessActivity.class);
                    startActivity(intent);
                    finish();
                    BaseApplication.getInstance().exitYlPay();
                } else {
                    // Any other URL is loaded into this same WebView instead of being handed to an
                    // external app.
                    view.loadUrl(url);
                }


                return super.shouldOverrideUrlLoading(view, url);


            }

            // 接收到SSL证书错误时拒绝加载
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel();
            }


        });

        mContentTetView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.i(TAG, "onProgressChanged:进度：" + newProgress + "%");

                // At 100 the bar is hidden, and nothing sets it visible again, so later page loads
                // show no progress.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);

            }


            // These three overloads carry no @Override because older WebView versions call them by
            // name; each ignores acceptType and capture and sends the callback to the same image
            // picker.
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
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
                onenFileChooseImpleForAndroid(uploadMsg);
                // Returning true tells the WebView that uploadMsg will be answered later, which
                // happens in onActivityResult.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed immediately without showing any UI, so page script
                // continues as if the user had pressed OK.
                result.confirm();
                return true;
            };






        });



    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled picker or an empty result intent yields null, which tells the page that
            // no file was chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            // On this path a cancel is answered with an empty array rather than null; the field is
            // then cleared so the callback is answered only once.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered, whatever accept type the page asked for.
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        // Wrapping the content intent in ACTION_CHOOSER with EXTRA_INTENT and EXTRA_TITLE shows a
        // titled app picker.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听到返回按钮点击事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The back key never navigates back within the WebView's history; it closes the
            // payment flow, and the event still goes to super.onKeyDown.
            finish();
            BaseApplication.getInstance().exitYlPay();
        }

        return super.onKeyDown(keyCode, event);
    }

    private class JsInterface {
        //支持Js调原生方法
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
    /**
     * Must run on the main thread because it creates and shows a dialog; it sends merId from
     * preferences and appType "android", and postToken adds the stored TOKEN.
     */
    public void sendAgentRequest() throws JSONException {

        progressDialog2 = Utils.createLoadingDialog(getActivity());
        progressDialog2.show();

        String url = UrlConstants.searchRebateMerInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("appType", "android");
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {


                progressDialog2.dismiss();
                Map<String, Object> mapdata = parseJsonMap(result);
                LogUtil.i("数据请求", "onResponse: " + mapdata.toString());
                // Continues only when respCode is "000" and tgCodeNo is present and non-null; any
                // other reply just closes the dialog with no message.
                if (mapdata.get("respCode") != null) {
                    if (mapdata.get("respCode").toString().equals("000")) {
                        if (mapdata.containsKey("tgCodeNo")) {
                            if (mapdata.get("tgCodeNo") != null) {


                                SharedPreferences sp = getSharedPreferences("code", Context.MODE_PRIVATE);
                                // commit() writes synchronously, storing tgCodeNo under key "url"
                                // in the "code" preferences file.
                                sp.edit().putString("url", "" + mapdata.get("tgCodeNo").toString()).commit();

                                // A missing key and a null value both give ""; for example a reply
                                // without "Sharecontent" leaves Sharecontent empty.
                                Sharecontent = mapdata.containsKey("Sharecontent") == true ? (mapdata.get("Sharecontent") == null ? "" : mapdata.get("Sharecontent").toString()) : "";
                                Sharetitle = mapdata.containsKey("Sharetitle") == true ? (mapdata.get("Sharetitle") == null ? "" : mapdata.get("Sharetitle").toString()) : "";


                                // The worker thread does nothing but post tgCodeNo to handler, so
                                // the QR bitmap and the share run later on the main thread in
                                // handlerCon.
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

            }

            @Override
            public void onErrorResponse() {
                // A failed request closes the dialog and shows the generic error_prompt string.
                progressDialog2.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }

        };

        httpRequest.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

}
