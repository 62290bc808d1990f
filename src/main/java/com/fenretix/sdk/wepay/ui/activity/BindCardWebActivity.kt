/*
 * Shows a bank-card binding web page from the intent's "url" extra in a WebView, and closes the
 * screen once navigation reaches an address containing /jumpPage.jsp. setContentView configures
 * the WebView and attaches clients that keep every navigation inside the view. initActionBar
 * clears the toolbar title, and onPageFinished fills it from the page title once a page has
 * loaded.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.pm.ApplicationInfo
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.utlis.isContainChinese
import com.fenretix.sdk.wepay.utlis.LogUtil

/**
 * 添加银行卡
 */
class BindCardWebActivity : BaseActivity() {

    lateinit var webView: WebView

    override fun setContentView() {
        setContentView(R.layout.webox_activity_h5)

        webView = findViewById<WebView>(R.id.wv)
        val webSettings = webView.settings
        webView!!.requestFocus()

        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // Uses cached copies whenever they exist, even stale ones, and goes to the network only on
        // a cache miss.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.supportMultipleWindows()
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load some HTTP subresources instead of blocking all mixed
            // content.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection is on only when the app's manifest marks it debuggable.
            WebView.setWebContentsDebuggingEnabled(
                (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            );
        }

        webSettings.javaScriptCanOpenWindowsAutomatically = true


        webView.setWebChromeClient(object : WebChromeClient() {

            // Returning true marks each console message as handled, so the page's console output
            // is not logged by the WebView.
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                return true
            }
        })

        //webView配置
        webView!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                val title = view.title
                if (!TextUtils.isEmpty(title)) {
                    // The title is shown only when it contains Chinese text, so a page that
                    // reports its URL or an English title leaves the toolbar unchanged.
                    if (isContainChinese(title)) {
                        this@BindCardWebActivity.findViewById<TextView>(R.id.webox_toolbar_name).text =
                            title
                    }
                }
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // Any certificate error aborts the load instead of proceeding, so the page stays
                // unloaded.
                Log.d("err", error.toString())
                //证书错误时取消加载
                handler.cancel()
            }

            // Returning true for every URL means the WebView never navigates on its own. A URL
            // containing /jumpPage.jsp closes the activity without being loaded, and any other URL
            // is loaded into the same view.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                LogUtil.i("加载的URL=$url")
                when {

                    url.contains("/jumpPage.jsp") -> {//服务器跳转
                        finish()
                    }

                    else -> view.loadUrl(url)
                }

                return true

            }
        }


        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webView.loadUrl(intent.getStringExtra("url"))


    }


    /**
     * The toolbar starts empty and is filled later by onPageFinished. The intent's "url" is also
     * loaded into the wv view here.
     */
    override fun initActionBar() {
        // 标题从网页获取
        findViewById<TextView>(R.id.webox_toolbar_name).text = ""

        super.initActionBar()

        findViewById<WebView>(R.id.wv).loadUrl(intent.getStringExtra("url"))

    }


}
