/*
 * Shows the wallet's security settings. Rows open the certificate update, password recovery,
 * password change and user info screens, and a face-scan switch is filled in from a WalletSafety
 * bean in the extras. The switch never keeps a tap directly: each tap registers
 * mSwitchFaceCallBack on WalletPay, starts an open or close flow there and puts the switch back.
 * The final switch state is set later through that callback. Leaving with back reports
 * ACCESS_SAFETY as cancelled to the host callback.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.AuthTypeName
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.utlis.LogUtil

/**
 * 设置页面
 */
class SettingActivity : BaseActivity() {
    override fun initActionBar() {
        super.initActionBar()
        getView<TextView>(R.id.webox_toolbar_name).text = getString(R.string.title_security_settings)
    }

    /**
     * Parceled under the bean key; it stays null when there are no extras, and then the face row
     * keeps the visibility set in the layout.
     */
    var walletSafety: Beans.WalletSafety? = null

    override fun onBackPressed() {
        WalletPay.instance.walletPayCallback?.callback(AuthType.ACCESS_SAFETY.name, Status.CANCEL.name, "用户取消")
        super.onBackPressed()
    }

    override fun setContentView() {
        setContentView(R.layout.webox_activity_webox_setting)
        val bundle = intent?.extras
        if (bundle != null) {
            walletSafety = bundle.getParcelable("bean")
        }
        getView<RelativeLayout>(R.id.rl_certificate).setOnClickListener {
            startActivity(Intent(applicationContext, CertificateActivity::class.java).putExtra("updateCertificate", true))
        }
        getView<RelativeLayout>(R.id.rl_find).setOnClickListener {
            startActivity(Intent(applicationContext, FindPasswordActivity::class.java))
        }
        getView<RelativeLayout>(R.id.rl_update).setOnClickListener {
            // sourceType 2 marks the change-password path for the screen being opened.
            startActivity(Intent(applicationContext, CheckPwdActivity::class.java).putExtra("sourceType", 2))
        }
        getView<RelativeLayout>(R.id.rl_user_info).setOnClickListener {
            startActivity(Intent(this, UserInfoActivity::class.java).putExtra("currentBusinessCode", AuthType.ACCESS_SAFETY.name).putExtra("businessCode", AuthType.ACCESS_SAFETY.name))
        }
        // Logs the elapsed time of the ACCESS_SAFETY business only when a non-zero startTime was
        // passed.
        if (intent.getLongExtra("startTime", 0) != 0L)
            LogUtil.d("SDK${AuthTypeName.valueOf(AuthType.ACCESS_SAFETY.name).code}业务的总时间:" + (System.currentTimeMillis() - intent.getLongExtra("startTime", 0)))
        if (walletSafety != null) {
            // hasFaceScan and faceScanSwitch are strings: the row shows only for "true", and the
            // switch is on only for "OPEN".
            if (walletSafety!!.hasFaceScan == "true") {
                getView<RelativeLayout>(R.id.rl_face_switch).visibility = View.VISIBLE
                getView<Switch>(R.id.switch_face).isChecked = walletSafety!!.faceScanSwitch == "OPEN"
            } else {
                getView<RelativeLayout>(R.id.rl_face_switch).visibility = View.GONE
            }
        }
        setOnFaceCheck()
    }

    fun setOnFaceCheck() {
        // Each tap puts the switch back with the listener detached, so that change does not fire
        // this listener again, and then reattaches it. Example: turning the switch on calls
        // getFacePermission and leaves the switch off until onOpenResult(true) arrives.
        getView<Switch>(R.id.switch_face).setOnCheckedChangeListener { buttonView, isChecked ->
            WalletPay.instance.mSettingFaceCallback = mSwitchFaceCallBack
            if (isChecked) {
                WalletPay.instance.getFacePermission(this, AuthType.ACCESS_SAFETY_OPEN_FACE.name, null)
                getView<Switch>(R.id.switch_face).setOnCheckedChangeListener(null)
                getView<Switch>(R.id.switch_face).isChecked = false
            } else {
                WalletPay.instance.closeFace(this)
                getView<Switch>(R.id.switch_face).setOnCheckedChangeListener(null)
                getView<Switch>(R.id.switch_face).isChecked = true
            }
            setOnFaceCheck()

        }
    }

    /**
     * onOpenResult sets the switch to isCheck, and onCloseResult sets it to the opposite, so a
     * successful close (true) turns the switch off. Both detach the listener first for the same
     * reason as setOnFaceCheck.
     */
    var mSwitchFaceCallBack: SwitchFaceCallBack = object : SwitchFaceCallBack {
        override fun onOpenResult(isCheck: Boolean) {
            getView<Switch>(R.id.switch_face).setOnCheckedChangeListener(null)
            getView<Switch>(R.id.switch_face).isChecked = isCheck
            setOnFaceCheck()
        }

        override fun onCloseResult(isCheck: Boolean) {
            getView<Switch>(R.id.switch_face).setOnCheckedChangeListener(null)
            getView<Switch>(R.id.switch_face).isChecked = !isCheck
            setOnFaceCheck()
        }

    }

    interface SwitchFaceCallBack {
        fun onOpenResult(isCheck: Boolean)
        fun onCloseResult(isCheck: Boolean)
        /**
         * Has an empty default body, so implementers need not handle it.
         */
        fun validateSuccess() {}

    }
}
