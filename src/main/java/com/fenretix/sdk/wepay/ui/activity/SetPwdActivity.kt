/*
 * Collects a new payment password in two rounds on a password pad. The first entry is held in
 * memory, and the second entry must match it before one of three password-setting requests is
 * sent. isConfirm marks which round is showing. The UI helpers, back handling and request
 * callbacks all read it or reset it together with lastPassword. After a successful request, the
 * businessCode extra (mSource) and the source extra decide whether the flow goes on to card
 * listing, validation, ID-card upload or a result page.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.view.keyboard.FenretixPasswordInputSuccessHandler
import com.fenretix.sdk.wepay.ui.view.keyboard.FenretixPasswordInputView
import com.fenretix.sdk.wepay.utlis.ActivityManager
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.fenretix.sdk.wepay.utlis.confirm
import com.fenretix.sdk.wepay.utlis.sendApiRequest
import com.fenretix.sdk.wepay.utlis.setTimeout

import org.greenrobot.eventbus.EventBus

/**
 * 设置支付密码
 */
class SetPwdActivity : BaseActivity(),
        FenretixPasswordInputSuccessHandler {
    /**
     * Business code from the businessCode extra, or empty when that extra is absent; it is
     * compared with AuthType names to choose the route after saving and the back behaviour.
     */
    private var mSource = ""
    override fun setContentView() {
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays while a
        // password is being typed.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.webox_activity_set_pwd)
        mSource = intent?.getStringExtra("businessCode") ?: ""
    }

    /**
     * False while the first entry is awaited, true while the confirmation entry is awaited.
     */
    var isConfirm = false
    /**
     * First entry, kept so the confirmation entry can be compared with it.
     */
    private var lastPassword = ""

    /**
     * These three view helpers post to the UI thread, so the delayed step and the request
     * callbacks can call them whatever thread those run on.
     */
    private fun setErrorMsg(text: String) {
        runOnUiThread {
            getView<FenretixPasswordInputView>(R.id.webox_setPwd_pwd_input).setErrorText(text)
        }
    }

    private fun setInputMessage(text: String) {
        runOnUiThread {
            getView<FenretixPasswordInputView>(R.id.webox_setPwd_pwd_input).setMessageText(text)
        }
    }

    private fun setPassword(password: String) {
        runOnUiThread {
            getView<FenretixPasswordInputView>(R.id.webox_setPwd_pwd_input).password = password
        }
    }

    override fun fetchData() {
        // Registers this activity so each completed entry on the pad arrives in onSuccess.
        getView<FenretixPasswordInputView>(R.id.webox_setPwd_pwd_input).setOnSuccessHandler(getView<FenretixPasswordInputView>(R.id.webox_setPwd_pwd_input), this)
        setInputMessage("请设置新密码")
        getView<FenretixPasswordInputView>(R.id.webox_setPwd_pwd_input).titleText = ""

    }

    override fun initActionBar() {
        getView<TextView>(R.id.webox_toolbar_name).text = "设置支付密码"
        super.initActionBar()
        // In the AUTO_CHECK_CER flow the up arrow is hidden, which matches onBackPressed ignoring
        // back during the first round of that flow.
        if (mSource == AuthType.AUTO_CHECK_CER.name) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    override fun onSuccess(view: View, pwd: String) {
        super.onSuccess(view, pwd)
        // First round: after a one-second loading pause, the pad is cleared, the entry is saved
        // for comparison and the confirmation prompt is shown.
        if (!isConfirm) {

            showLoadingDialog()
            setTimeout(1000) {
                hideLoadingDialog()
                setPassword("")
                lastPassword = pwd
                isConfirm = true
                setErrorMsg("")
                setInputMessage("请再次确认新密码")
            }
            // The up arrow is shown for confirmation even in AUTO_CHECK_CER, because back in that
            // round only returns to the first round through resetUi.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

        } else {
            // A mismatch returns to the first round with an error; the old lastPassword is
            // replaced by the next first-round entry.
            if (lastPassword != pwd) {
                setInputMessage("请设置新密码")
                setPassword("")
                setErrorMsg("两次输入密码不一致，请重新输入")
                isConfirm = false
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
            } else {
                showLoadingDialog()
                // The source extra picks the request: update sends the original password with the
                // new one, forgetPassword sends the stored reset token with it, and any other
                // value sets a trade password.
                sendApiRequest({ webOXApi ->
                    if ("update" == intent.getStringExtra("source")) {
                        webOXApi.setPayPassWordValidOriginal(RequestBean.PayPassWordValidOriginal(intent.getStringExtra("originalPayPassWord"), pwd))
                    } else if ("forgetPassword" == intent.getStringExtra("source")) {
                        webOXApi.setPayPassWordForForgetPassword(RequestBean.PayPassWordForForgetPassword(intent.getStringExtra(Constants.forgetPasswordToken), pwd))
                    } else {
                        webOXApi.setTradePassword(RequestBean.SetTradePasswordRequest(pwd))
                    }
                }, {
                    // Success with a business code other than AUTO_CHECK_CER: a forgotten-password
                    // flow refreshes FindPasswordActivity and reloads the card list unless isAuth
                    // is set or the code is VALIDATE_PASSWORD; otherwise the business goes to
                    // validateAndQueryInfo with the tokenId extra. AUTO_CHECK_CER goes on to
                    // ID-card upload.
                    setPassword("")
                    if (!TextUtils.isEmpty(mSource)) {
                        if (mSource != AuthType.AUTO_CHECK_CER.name) {
                            if (intent.getBooleanExtra("isForgetPassword", false)) {
                                EventBus.getDefault().post(ActivityRefreshEvent(FindPasswordActivity::class.java, true))
                                if (!intent.getBooleanExtra("isAuth", false)) {
                                    if (mSource != AuthType.VALIDATE_PASSWORD.name) {
                                        WalletPay
                                                .instance
                                                .getAllCardList(mSource)
                                    } else {
                                        hideLoadingDialog()
                                    }
                                } else {
                                    hideLoadingDialog()
                                }
                                finish()
                            } else {
                                LogUtil.d("businessCode:$mSource")
                                WalletPay
                                        .instance
                                        .validateAndQueryInfo(intent.getStringExtra("tokenId"), mSource, mSource)
                            }
                        } else {
                            startActivity(Intent(this, UploadIdCardActivity::class.java).putExtra("toolBarTitle", "上传身份证").putExtra("businessCode", mSource).putExtra("currentBusinessCode", mSource))
                        }
                    } else if ("update" == intent.getStringExtra("source")) {
                        hideLoadingDialog()
                        startActivity(Intent(applicationContext, ResultActivity::class.java))
                        ActivityManager.getActivityManager().finishCheckPwdActivity()
                    } else if ("forgetPassword" == intent.getStringExtra("source")) {
                        hideLoadingDialog()
                        startActivity(Intent(applicationContext, ResultActivity::class.java).putExtra("source", "forgetPassword")
                                .putExtra("contentText", "找回密码成功"))
                    }

                    // Every success path ends by closing this screen.
                    finish()
                }, {
                    // Failure restarts from the first round with a different prompt.
                    hideLoadingDialog()
                    setPassword("")
                    setInputMessage("请设置密码，用于支付验证")
                    isConfirm = false
                })


            }

        }
    }

    override fun onBackPressed() {
        // Back is ignored in the first round of AUTO_CHECK_CER, so that flow cannot be left from
        // here with back.
        if (!isConfirm && mSource == AuthType.AUTO_CHECK_CER.name) {
            return
        }
        // In the confirmation round, back only returns to the first round and asks nothing.
        if (isConfirm) {
            resetUi()
        } else {
            confirm("是否放弃设置密码？", noBtnText = "否", yesBtnText = "是") {
                if ("register" == intent.getStringExtra("from")) {
                    finish()
                } else {
                    // Cancel is reported to the host callback only for a business flow that is not
                    // isAuth and is a first-time setup.
                    if (!TextUtils.isEmpty(mSource) && !intent.getBooleanExtra("isAuth", false) && intent.getBooleanExtra("isFirstSetPwd",false)) {
                        WalletPay.instance.walletPayCallback?.callback(mSource, Status.CANCEL.name, "用户取消")
                    }
                    EventBus.getDefault().post(ActivityRefreshEvent(FindPasswordActivity::class.java, true))
                    super.onBackPressed()
                }

                // Runs after either branch once the user answers yes: outside a forgotten-password
                // flow, and when sourceType is 2, the check-password screen is closed as well.
                if (!intent.getBooleanExtra("isForgetPassword", false) && 2 == intent.extras.getInt("sourceType")) {
                    ActivityManager.getActivityManager().finishCheckPwdActivity()
                }
            }
        }
    }

    /**
     * Returns to the first round; the up arrow is shown unless the flow is AUTO_CHECK_CER.
     */
    private fun resetUi() {
        setPassword("")
        setInputMessage("请设置新密码")
        setErrorMsg("")
        isConfirm = false
        supportActionBar?.setDisplayHomeAsUpEnabled(mSource != AuthType.AUTO_CHECK_CER.name)
    }

}
