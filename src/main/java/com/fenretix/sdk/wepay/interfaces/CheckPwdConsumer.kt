/*
 * Handles the reply to a payment-password check. It always hides the loading dialog first, then
 * branches on the reply. It either ends the flow through walletPayCallback, offers a retry or
 * forgotten-password prompt, or hands off to the face-result dialog.
 */
package com.fenretix.sdk.wepay.interfaces

import android.app.Activity
import android.text.TextUtils

import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.ErrorCode
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

import io.reactivex.functions.Consumer

/**
 * 校验支付密码结果
 */
internal class CheckPwdConsumer(val walletPay: WalletPay, val businessCode: String, val activity: Activity) : Consumer<Beans.CheckPwdResult> {
    override fun accept(result: Beans.CheckPwdResult) {
        walletPay.hideLoadingDialog()
        val dialog = Alert2ChooseDialog()
        // Success is judged by orderStatus. All dialogs are closed before the callback gets
        // SUCCESS with an empty message.
        if (result.orderStatus == Status.SUCCESS.name) {
            walletPay.dismissAllDialog()

            walletPay.walletPayCallback?.callback(businessCode, Status.SUCCESS.name, "")
        } else if (ErrorCode.EJ0000302.name == result.code) {
            // Nothing is reported yet in this branch. Both buttons get listeners that are given
            // this consumer, so the flow stays open.
            dialog.showMessage(activity, result.cause, "重试", "忘记密码")
            dialog.setOnCancleClickListener(CheckPwdCancelListener(this))
            dialog.setOnConfirmClickListener(CheckPwdConfirmListener(this))
        } else if (ErrorCode.EJ0000312.name == result.code) {
            walletPay.showFaceResultDialog(activity, businessCode, "抱歉，没有认出你来", result.cause)
        } else {
            // A null or empty cause falls back to the generic unknown-error text.
            val msg = if (!TextUtils.isEmpty(result.cause)) result.cause else "未知异常"
            walletPay.dismissAllDialog()
            walletPay.walletPayCallback?.callback(businessCode, Status.FAIL.name, msg)
        }
    }

}
