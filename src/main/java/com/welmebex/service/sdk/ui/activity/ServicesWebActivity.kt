package com.welmebex.service.sdk.ui.activity

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.welmebex.service.sdk.instance.ValueAddedServices

/**
 * 增值服务页：证书检查通过后打开钱包服务的增值服务网页（{baseUrl}services），带上 token、walletId、source、merchantId。
 */
class ServicesWebActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.webox_activity_h5)
        val webView = findViewById<WebView>(R.id.wv)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        val url = Uri.parse(Constants.baseUrl + "services").buildUpon()
        for (key in arrayOf("token", "walletId", "source", "merchantId")) {
            url.appendQueryParameter(key, intent.getStringExtra(key) ?: "")
        }
        webView.loadUrl(url.build().toString())
    }

    override fun initActionBar() {
        findViewById<TextView>(R.id.webox_toolbar_name).text = "增值服务"
        super.initActionBar()
    }

    override fun onBackPressed() {
        ValueAddedServices.getInstance().servicePayCallback?.callback(intent.getStringExtra("source"), Status.CANCEL, "用户取消")
        super.onBackPressed()
    }
}
