/*
 * Displays a web page in a WebView, with the toolbar title and the URL taken from the launching
 * intent's "toolBarTitle" and "url" extras.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.webkit.WebView
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.ui.base.BaseActivity

class H5Activity : BaseActivity() {
    override
    fun initActionBar() {
        val title: TextView? = findViewById(R.id.webox_toolbar_name)
        title!!.text = intent.getStringExtra("toolBarTitle")
        super.initActionBar()
        // The page starts loading inside initActionBar, so the wv view from the layout must
        // already exist at this point.
        findViewById<WebView>(R.id.wv).loadUrl(intent.getStringExtra("url"))
    }

    override fun setContentView() {
        this.setContentView(R.layout.webox_activity_h5)
    }
}
