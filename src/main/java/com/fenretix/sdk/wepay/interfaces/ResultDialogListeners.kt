package com.fenretix.sdk.wepay.interfaces

import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

/*
 * 支付结果提示框（Alert2ChooseDialog）上的按钮。content 为提示框显示的内容。
 * 密码错误（EJ0000302）：「重试」重新拉取支付方式并弹出支付框，「忘记密码」去找回密码；
 * 提示信息（EJ0000120）「确定」：结束当次业务；
 * 没有可用的卡（EJ0000121）：「确定」结束当次业务，「绑卡」去添加银行卡。
 */

private fun retry(walletPay: WalletPay, businessCode: String) = walletPay.getAllCardList(businessCode, true)

private fun end(walletPay: WalletPay, businessCode: String, content: String?) {
    walletPay.dismissAllDialog()
    walletPay.walletPayCallback?.callback(businessCode, Status.FAIL, content)
}

private fun bindCard(walletPay: WalletPay, businessCode: String) =
    walletPay.toAddCard(businessCode, if (AuthType.APP_PAY == businessCode) 121 else 100)

internal class CheckPwdCancelListener(private val c: CheckPwdConsumer) : Alert2ChooseDialog.OnCancelClickListener {
    override fun cancel(content: String?) = retry(c.walletPay, c.businessCode)
}

internal class CheckPwdConfirmListener(private val c: CheckPwdConsumer) : Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(content: String?) = c.walletPay.toFindPassword(c.businessCode)
}

internal class OnAppPayCancelListener(private val c: OnAppPayConsumer) : Alert2ChooseDialog.OnCancelClickListener {
    override fun cancel(content: String?) = retry(c.walletPay, c.businessCode)
}

internal class OnAppPayRetryListener(private val c: OnAppPayConsumer) : Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(content: String?) = c.walletPay.toFindPassword(c.businessCode)
}

internal class OnAppPayOkListener(private val c: OnAppPayConsumer) : Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(content: String?) = end(c.walletPay, c.businessCode, content)
}

internal class OnAppPayBindCancelListener(private val c: OnAppPayConsumer) : Alert2ChooseDialog.OnCancelClickListener {
    override fun cancel(content: String?) = end(c.walletPay, c.businessCode, content)
}

internal class OnAppPayBindListener(private val c: OnAppPayConsumer) : Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(content: String?) = bindCard(c.walletPay, c.businessCode)
}

internal class OnlinePayCancelListener(private val c: OnlinePayConsumer) : Alert2ChooseDialog.OnCancelClickListener {
    override fun cancel(content: String?) = retry(c.walletPay, c.businessCode)
}

internal class OnlinePayRetryListener(private val c: OnlinePayConsumer) : Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(content: String?) = c.walletPay.toFindPassword(c.businessCode)
}

internal class OnlinePayOkListener(private val c: OnlinePayConsumer) : Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(content: String?) = end(c.walletPay, c.businessCode, content)
}

internal class OnlinePayBindCancelListener(private val c: OnlinePayConsumer) : Alert2ChooseDialog.OnCancelClickListener {
    override fun cancel(content: String?) = end(c.walletPay, c.businessCode, content)
}

internal class OnlinePayBindListener(private val c: OnlinePayConsumer) : Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(content: String?) = bindCard(c.walletPay, c.businessCode)
}

internal class RedEnvelopeOkListener(private val c: RedEnvelopeConsumer) : Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(content: String?) = end(c.walletPay, c.businessCode, content)
}

internal class RedEnvelopeBindCancelListener(private val c: RedEnvelopeConsumer) : Alert2ChooseDialog.OnCancelClickListener {
    override fun cancel(content: String?) = end(c.walletPay, c.businessCode, content)
}

internal class RedEnvelopeBindListener(private val c: RedEnvelopeConsumer) : Alert2ChooseDialog.OnConfirmClickListener {
    override fun confirm(content: String?) = bindCard(c.walletPay, c.businessCode)
}
