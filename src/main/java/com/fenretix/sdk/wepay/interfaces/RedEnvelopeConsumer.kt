/*
 * Handles a red-envelope reply. When the request was handled, orderStatus decides the final state.
 * SEND counts as success and PROCESS as pending, and any other value counts as failure. A password
 * error is handed to WalletPay.findPassword. Other known codes open dialogs, and unknown codes end
 * as FAIL through walletPayCallback.
 */
package com.fenretix.sdk.wepay.interfaces

import android.app.Activity
import android.text.TextUtils

import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.ErrorCode
import com.fenretix.sdk.wepay.net.bean.RedEnvelopeStatus
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

import io.reactivex.functions.Consumer

/**
 * 红包
 */

internal class RedEnvelopeConsumer(val walletPay: WalletPay, val businessCode: String, val activity: Activity) : Consumer<Beans.RedEnvelopeResult> {

    override fun accept(result: Beans.RedEnvelopeResult) {
        walletPay.hideLoadingDialog()
        val dialog = Alert2ChooseDialog()
        if (result.status == Status.SUCCESS.name) {
            val state: String
            val cause: String
            // FAIL maps to FAIL, PROCESS to PROCESS and SEND to SUCCESS. Any other or null
            // orderStatus is FAIL, with errorMessage, then cause, then the unknown-error text as
            // the message.
            if (RedEnvelopeStatus.FAIL.name == result.orderStatus) {
                state = Status.FAIL.name
                cause = if (!TextUtils.isEmpty(result.errorMessage)) result.errorMessage else if (!TextUtils.isEmpty(result.cause)) result.cause else "未知异常"
            } else if (RedEnvelopeStatus.PROCESS.name == result.orderStatus) {
                state = Status.PROCESS.name
                cause = ""
            } else if (RedEnvelopeStatus.SEND.name == result.orderStatus) {
                state = Status.SUCCESS.name
                cause = ""
            } else {
                state = Status.FAIL.name
                cause = if (!TextUtils.isEmpty(result.errorMessage)) result.errorMessage else if (!TextUtils.isEmpty(result.cause)) result.cause else "未知异常"
            }
            walletPay.dismissAllDialog()

            walletPay.walletPayCallback?.callback(businessCode, state, cause)
        } else if (ErrorCode.EJ0000302.name == result.code) {
            // The dialog created above is passed to findPassword, which handles the prompt itself,
            // so no listeners are set here.
            walletPay.findPassword(dialog, activity, result.cause, businessCode)
        } else if (ErrorCode.EJ0000312.name == result.code) {
            walletPay.showFaceResultDialog(activity, businessCode, "抱歉，没有认出你来", result.cause)
        } else if (ErrorCode.EJ0000120.name == result.code) {
            // Only a confirm button is offered, because the cancel label is empty.
            dialog.showMessage(activity, result.cause, "", "确定")
            dialog.setOnConfirmClickListener(RedEnvelopeOkListener(this))
        } else if (ErrorCode.EJ0000121.name == result.code) {
            dialog.showMessage(activity, result.cause, "确定", "绑卡")
            dialog.setOnCancleClickListener(RedEnvelopeBindCancelListener(this))
            dialog.setOnConfirmClickListener(RedEnvelopeBindListener(this))
        } else {
            val msg = if (!TextUtils.isEmpty(result.cause)) result.cause else "未知异常"
            val c = if (!TextUtils.isEmpty(result.cause)) result.cause else msg
            // The message is errorMessage if it is non-empty, otherwise cause, otherwise the
            // unknown-error text.
            val cause = if (!TextUtils.isEmpty(result.errorMessage)) result.errorMessage else c
            walletPay.dismissAllDialog()

            walletPay.walletPayCallback?.callback(businessCode, Status.FAIL.name, cause)
        }
    }

}
