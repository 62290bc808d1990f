package com.fenretix.sdk.wepay.ui.activity

import android.content.Intent
import android.view.View
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.ActivityManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * 验证银行预留手机号页的「下一步」：用短信验证码（信用卡再加有效期 MM/YY 和安全码）确认绑卡。
 * 找回支付密码时确认后去设置新密码，否则绑卡完成：刷新银行卡列表，从收银台来的重新弹出支付框。
 */
internal class NextClickListener(private val activity: AuthenticationPhoneActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val intent = activity.intent
        val forgetPassword = intent.getBooleanExtra("isForgetPassword", false)
        val period = activity.mPeriodOfValidity.split(AuthenticationPhoneActivity.WHITE_SPACE)
        activity.showLoadingDialog()
        RetrofitClient.instance.create(activity.applicationContext, WepayApi::class.java)
            .bindCardConfirm(RequestBean.BindCardConfirm(activity.bindId, activity.msgCode,
                if (period.size == 2) period[1] else "", if (period.size == 2) period[0] else "", activity.mSecurityCode,
                if (forgetPassword) "FORGET_PASSWORD" else "BIND_CARD"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                activity.hideLoadingDialog()
                if (Status.SUCCESS != result.status || Status.SUCCESS != result.bindStatus) {
                    Alert2ChooseDialog().showMessage(activity, result.cause.ifEmpty { "未知异常" }, "", "确定")
                    return@subscribe
                }
                val businessCode = intent.getStringExtra("businessCode") ?: ""
                if (forgetPassword) {
                    activity.startActivity(Intent(activity, SetPwdActivity::class.java)
                        .putExtra("source", "forgetPassword")
                        .putExtra(Constants.forgetPasswordToken, result.token)
                        .putExtra("isForgetPassword", true)
                        .putExtra("isAuth", intent.getBooleanExtra("isAuth", false))
                        .putExtra("businessCode", businessCode))
                } else {
                    EventBus.getDefault().post(ActivityRefreshEvent(BankCardActivity::class.java, false))
                    ActivityManager.getActivityManager().finishCheckPwdActivity()
                    if (!intent.getBooleanExtra("isBankCardActivity", false) && businessCode.isNotEmpty()) {
                        WalletPay.getInstance().getAllCardList(businessCode, true, intent.getBooleanExtra("cashierDeskBindingCard", false))
                    }
                }
                EventBus.getDefault().post(ActivityRefreshEvent(AddBankCardActivity::class.java, true))
                activity.finish()
            }, FailedFlowable(activity))
    }
}
