/*
 * Runs the face verification screen with two containers: the top shows a start page or a result
 * page, and the bottom always shows a button fragment that is told the current state. The start
 * page appears on creation, and each activity result swaps in a fresh pair of fragments.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.fragment.BottomButtonFragment
import com.fenretix.sdk.wepay.ui.fragment.ResultFragment
import com.fenretix.sdk.wepay.ui.fragment.StartPageFragment

class FaceActivity : BaseActivity() {
    private var mStartPageFragment: StartPageFragment? = null
    private var mResultFragment: ResultFragment? = null
    private var mBottomButtonFragment: BottomButtonFragment? = null
    private var currentBusinessCode = ""
    private var businessCode = ""

    companion object {
        val STATE_START = 0
        var STATE_RESULT = 1
        var EXTRA_RESULT_CODE = "extra_result_code"
    }

    /**
     * Copies the intent's extras into the fragment's existing arguments Bundle; if the intent, its
     * extras, the fragment or that Bundle is null, nothing is copied.
     */
    private fun setFragmentArguments(fragment: Fragment?, intent: Intent?) {
        if (intent == null) return
        val extras = intent.extras
        if (extras != null) {
            fragment ?: return
            fragment.arguments ?: return
            fragment.arguments!!.putAll(extras)
        }
    }

    //切换状态
    private fun switchFragment(state: Int, intent: Intent?) {
        val ft = supportFragmentManager.beginTransaction()
        if (state == STATE_START) {
            mStartPageFragment = StartPageFragment() // r7 的 replace 不能换成同一个实例
            setFragmentArguments(mStartPageFragment, intent)
            ft.replace(R.id.layout_top, mStartPageFragment!!)
        } else if (state == STATE_RESULT) {
            mResultFragment = ResultFragment()
            setFragmentArguments(mResultFragment, intent)
            ft.replace(R.id.layout_top, mResultFragment!!)
        }

        // The bottom fragment is recreated on every switch, even for a state other than start or
        // result, where the top container is left as it is.
        mBottomButtonFragment = BottomButtonFragment()
        // 利用intent传递当前状态
        val bottomLayoutIntent = intent ?: Intent()
        bottomLayoutIntent.putExtra("extra_state", state)
        setFragmentArguments(mBottomButtonFragment, bottomLayoutIntent)
        ft.replace(R.id.layout_bottom, mBottomButtonFragment!!)
        // Allowing state loss keeps the switch from throwing when it is called after the state is
        // saved, but the transaction may then be dropped.
        ft.commitAllowingStateLoss()
    }

    override fun initActionBar() {
        val title: TextView? = findViewById(R.id.webox_toolbar_name)
        title!!.text = "人像认证"
        super.initActionBar()
    }

    override fun setContentView() {
        this.setContentView(R.layout.webox_activity_face)
        switchFragment(STATE_START, this.intent)
        currentBusinessCode = intent.getStringExtra("currentBusinessCode") ?: ""
        businessCode = intent.getStringExtra("businessCode") ?: ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var resultIntent = data
        val state: Int
        // Any code but RESULT_OK, such as RESULT_CANCELED, goes back to the start page with the
        // code under extra_result_code; requestCode is ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (resultIntent == null) resultIntent = Intent()
            resultIntent.putExtra(EXTRA_RESULT_CODE, resultCode)
            state = STATE_START
        } else {
            state = STATE_RESULT
        }
        switchFragment(state, resultIntent)
    }

    override fun onBackPressed() {
        //通知WalletPay回调用户取消
        if (!TextUtils.isEmpty(intent.getStringExtra("businessCode"))) {
            // Cancel is reported only when there is a businessCode and no updateCertificate, and
            // it is skipped when no callback is registered.
            if (TextUtils.isEmpty(intent.getStringExtra("updateCertificate")))
                WalletPay.instance.walletPayCallback?.callback(intent.getStringExtra("businessCode"), Status.CANCEL.name, "用户取消")
        }
        super.onBackPressed()
    }
}
