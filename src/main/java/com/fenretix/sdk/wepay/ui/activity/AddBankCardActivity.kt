package com.fenretix.sdk.wepay.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.CardType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.view.ClearEditTextView
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.RequestIdUtils
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.fenretix.sdk.wepay.utlis.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 添加银行卡（也用于找回支付密码时验证已绑的卡）：输入卡号和银行预留手机号（卡号可拍照识别），
 * 提交后银行发短信，去 AuthenticationPhoneActivity 输入验证码确认。本页的参数都原样带过去。
 */
class AddBankCardActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.webox_activity_add_bank_card)
        findViewById<ImageView>(R.id.webox_add_card_scan).setOnClickListener {
            AuthImageSourceActivity.goAuthImageSourcePage(this, REQUEST_SCAN_CARD)
        }
        findViewById<Button>(R.id.webox_add_card_next).setOnClickListener { submit() }
    }

    override fun initActionBar() {
        findViewById<TextView>(R.id.webox_toolbar_name).text = intent.getStringExtra("toolBarTitle") ?: "添加银行卡"
        super.initActionBar()
    }

    private fun submit() {
        val cardNumber = findViewById<ClearEditTextView>(R.id.webox_add_card_number).text.toString().replace(" ", "")
        val phone = findViewById<ClearEditTextView>(R.id.webox_add_card_phone).text.toString().trim()
        if (TextUtils.isEmpty(cardNumber)) {
            showToast("请输入银行卡号")
            return
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入银行预留手机号")
            return
        }
        val allowCredit = intent.getBooleanExtra("isSupportCredit", false).toString()
        showLoadingDialog()
        RetrofitClient.instance.create(applicationContext, WepayApi::class.java)
            .bindCardSubmit(RequestBean.BindCardSubmit(phone, cardNumber, RequestIdUtils.getRequestId(), SystemUtils.getAndroidId(applicationContext), allowCredit))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                hideLoadingDialog()
                if (Status.SUCCESS == result.status && Status.PROCESS == result.bindStatus) {
                    startActivity(Intent(intent).setClass(this, AuthenticationPhoneActivity::class.java)
                        .putExtra("isAdd", true)
                        .putExtra("phoneNumber", phone)
                        .putExtra("bankName", cardNumber)
                        .putExtra("allowCredit", allowCredit)
                        .putExtra("bindCardId", result.bindCardId)
                        .putExtra("isShowCvv", CardType.CREDIT_CARD == result.bankCardType))
                } else {
                    Alert2ChooseDialog().showMessage(this, result.cause.ifEmpty { "未知异常" }, "", "确定")
                }
            }, FailedFlowable(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val cardNumber = data?.getStringExtra("card_number")
        if (requestCode == REQUEST_SCAN_CARD && resultCode == RESULT_RECOGNIZED && cardNumber != null) {
            findViewById<ClearEditTextView>(R.id.webox_add_card_number).setText(cardNumber)
        }
    }

    override fun onEvent(event: ActivityRefreshEvent) {
        if (event.activity == AddBankCardActivity::class.java && event.isFinish) finish()
    }

    companion object {
        /** AuthImageSourceActivity 的请求码 3：识别银行卡 */
        private const val REQUEST_SCAN_CARD = 3
        private const val RESULT_RECOGNIZED = 17
    }
}
