package com.fenretix.sdk.wepay.ui.activity

import android.widget.Button
import android.widget.TextView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.ui.base.BaseActivity

/** 结果页：修改或找回支付密码成功（contentText 为要显示的内容） */
class ResultActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.webox_activity_result)
        findViewById<TextView>(R.id.webox_result_content).text = intent.getStringExtra("contentText") ?: "修改密码成功"
        findViewById<Button>(R.id.webox_result_done).setOnClickListener { finish() }
    }

    override fun initActionBar() {
        findViewById<TextView>(R.id.webox_toolbar_name).text =
            if ("forgetPassword" == intent.getStringExtra("source")) "找回支付密码" else "修改支付密码"
        super.initActionBar()
    }
}
