/*
 * Verifies the wallet payment password and then continues the flow chosen by the "sourceType"
 * extra: 1 adds a bank card, 2 changes the password, 3 unbinds a card, and any other value only
 * verifies. setContentView reads sourceType into type and secures the window. fetchData sets the
 * prompt and title on the password view, whose success handler calls onSuccess with the typed
 * password. onSuccess checks the password on the server, then either branches by type or shows an
 * error dialog that offers a forgotten-password route for one error code.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.ErrorCode
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.ui.view.keyboard.FenretixPasswordInputSuccessHandler
import com.fenretix.sdk.wepay.ui.view.keyboard.FenretixPasswordInputView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

/**
 * 钱包密码验证
 */
class CheckPwdActivity : BaseActivity(), FenretixPasswordInputSuccessHandler {
    /**
     * Source type from the launching intent; it is 0 when the extra is absent, and 0 takes the
     * plain verify path.
     */
    private var type: Int = 0

    override fun setContentView() {
        // extras不为空时读取来源类型
        if (intent.extras != null) {
            // getInt returns 0 when the key is missing from the extras.
            type = intent.extras.getInt("sourceType")
        }
        // FLAG_SECURE keeps this password screen out of screenshots and off non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.webox_activity_check_pwd)

    }

    override fun fetchData() {
        // Example: type 3 gives the identity-verification prompt and the title 解绑银行卡. Type 2 gives
        // the same prompt with an empty title. Type 0 gives the plain prompt and no title.
        var message = when (type) {
            1, 2, 3 -> {
                "请输入支付密码,以验证身份"
            }

            else -> {
                "请输入支付密码"
            }
        }
        var title = when (type) {
            1 -> {
                "添加银行卡"
            }
            2 -> {
                ""
            }
            3 -> {
                "解绑银行卡"
            }
            else -> ""
        }
        // The input view reports a completed password to this activity's onSuccess.
        findViewById<FenretixPasswordInputView>(R.id.webox_checkPwd_pwd_input).setOnSuccessHandler(
            findViewById<FenretixPasswordInputView>(R.id.webox_checkPwd_pwd_input), this
        )
        findViewById<FenretixPasswordInputView>(R.id.webox_checkPwd_pwd_input).messageText =
            message
        findViewById<FenretixPasswordInputView>(R.id.webox_checkPwd_pwd_input).titleText = title
    }

    override fun initActionBar() {
        val bundle = intent
        // This local type shadows the field but reads the same extra. The toolbar titles here
        // mirror the view titles: types 1 and 3 get an empty title, while 2 and every other value
        // get 身份认证.
        val type = bundle.getIntExtra("sourceType", 0)
        val title = when (type) {
            1 -> {
                ""
            }
            2 -> {
                "身份认证"
            }
            3 -> {
                ""
            }

            else -> "身份认证"
        }
        findViewById<TextView>(R.id.webox_toolbar_name).text = title

        super.initActionBar()
    }

    override fun onBackPressed() {

        super.onBackPressed()
    }

    override fun onSuccess(view: View, password: String) {

        showLoadingDialog()

        // The input is cleared before the request, so a retry starts from an empty field.
        findViewById<FenretixPasswordInputView>(R.id.webox_checkPwd_pwd_input).password = ""

        RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)
            .checkTradePassword(RequestBean.CheckTradePasswordRequest(password))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Beans.CheckPassword> {
                override fun accept(result: Beans.CheckPassword?) {
                    // Both status and safeStatus must equal SUCCESS, and result is asserted
                    // non-null.
                    if (result!!.status == Status.SUCCESS.name
                        && Status.SUCCESS.name == result!!.safeStatus
                    ) {
                        when (type) {
                            1 -> {

                                hideLoadingDialog()

                                // The current intent is retargeted, so its extras, including
                                // sourceType and bindCardId, go along to AddBankCardActivity; this
                                // activity stays open.
                                startActivity(
                                    intent.setClass(
                                        applicationContext,
                                        AddBankCardActivity::class.java
                                    ).putExtra(
                                        "toolBarTitle",
                                        "添加银行卡"
                                    ).putExtra("isForgetPassword", false)
                                )
                            }

                            2 -> {

                                hideLoadingDialog()

                                // A fresh intent is used, so SetPwdActivity receives only the
                                // verified password as originalPayPassWord, source "update" and
                                // sourceType.
                                startActivity(
                                    Intent(
                                        applicationContext,
                                        SetPwdActivity::class.java
                                    ).putExtra(
                                        "originalPayPassWord",
                                        password
                                    ).putExtra("source", "update")
                                        .putExtra("sourceType", type)
                                )
                            }

                            3 -> {
                                // The loading dialog stays visible here; unbind hides it when its
                                // own result arrives.
                                unbind()
                            }

                            else -> {
                                hideLoadingDialog()
                            }
                        }
                    } else {
                        hideLoadingDialog()

                        val message = when {
                            !TextUtils.isEmpty(result!!.cause) -> result!!.cause
                            else -> "未知异常"
                        }

                        val alert2ChooseDialog = Alert2ChooseDialog()

                        // The when subject is the EJ0000302 name and its only branch is
                        // result.code. The retry/forgot-password dialog therefore appears only
                        // when the code equals that name; any other code, including null, gets a
                        // single confirm button.
                        when (ErrorCode.EJ0000302.name) {
                            result!!.code -> {
                                alert2ChooseDialog.showMessage(
                                    this@CheckPwdActivity,
                                    message, "重试", "忘记密码"
                                )
                                alert2ChooseDialog.setOnConfirmClickListener(object :
                                    Alert2ChooseDialog.OnConfirmClickListener {
                                    // The forgot-password choice reuses the current intent and
                                    // adds isBindingBankCard only when the caller set
                                    // isBankCardActivity. isForgetPassword and isAuth are set true
                                    // for FindPasswordActivity.
                                    override fun confirm(input: String?) {
                                        if (intent.getBooleanExtra(
                                                "isBankCardActivity",
                                                false
                                            )
                                        ) {
                                            intent.putExtra("isBindingBankCard", true)
                                        }
                                        startActivity(
                                            intent.setClass(
                                                applicationContext,
                                                FindPasswordActivity::class.java
                                            ).putExtra("isForgetPassword", true).putExtra(
                                                "isAuth",
                                                true
                                            )
                                        )
                                    }
                                })
                            }
                            else -> {
                                // An empty first label gives a message with one button.
                                alert2ChooseDialog.showMessage(
                                    this@CheckPwdActivity,
                                    message, "", "确定"
                                )
                            }
                        }

                    }
                }
            }, FailedFlowable(this))

    }

    /**
     * Deletes the card whose id is in the "bindCardId" extra. On any emitted result, whatever its
     * status, it posts a refresh event naming BankCardActivity through EventBus and closes this
     * screen. Stream errors go to FailedFlowable.
     */
    private fun unbind() {
        RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)
            .unbind(RequestBean.DeleteCardRequest(intent.getStringExtra("bindCardId")))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Beans.BindCard> {
                override fun accept(result: Beans.BindCard?) {
                    hideLoadingDialog()

                    // The event is posted before finish(), with BankCardActivity as its target and
                    // the flag set to true.
                    val activityRefreshEvent =
                        ActivityRefreshEvent(BankCardActivity::class.java, true)
                    EventBus.getDefault().post(activityRefreshEvent)

                    finish()
                }
            }, FailedFlowable(this))

    }
}
