package com.fenretix.sdk.wepay.interfaces

import android.app.Activity
import android.text.TextUtils
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.ExternalFlowable
import com.fenretix.sdk.wepay.utlis.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.ArrayList

class WalletPay (){

    /**
     * 对token进行校验，同时查询余额以及绑卡数据等数据
     */
    fun validateAndQueryInfo(token: String, source: String?, nextBusinessCode: String) {
        val api = RetrofitClient.getInstance().create(mActivity.get()?.applicationContext!!, WepayApi::class.java)
        showLoadingDialog(mActivity.get()!!)
        val validateTokenStart = System.currentTimeMillis()
        api.validateAndQueryInfo(
                RequestBean.ValidateToken(
                    token
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Beans.ValidateAndQueryInfoResult> { payInfo ->
                hideLoadingDialog()
                var phoneAuth = source
                validateTokenTimeText =
                    sourceName + "业务的验证token网络请求时间:" + (System.currentTimeMillis() - validateTokenStart)
                LogUtil.d(
                    validateTokenTimeText
                )
                Constants.amount = payInfo.amount
                if (payInfo.onlinePayOrder != null && !TextUtils.isEmpty(payInfo.onlinePayOrder.remark)) {
                    productInfo = payInfo.onlinePayOrder.remark
                }
                if (payInfo.appPayOrder != null && !TextUtils.isEmpty(payInfo.appPayOrder.remark)) {
                    appPayOrderInfo = payInfo.appPayOrder.remark
                }
                val isPassword = payInfo.hasPassword
                var businessCodeP = source
                if ("BALANCE" == payInfo.paymentModel) {
                    isOnlySupportBalance = true
                }
                if (!isPassword) {
                    businessCodeP = AuthType.FIRSTSET_PASSWORD
                }
                if (!TextUtils.isEmpty(nextBusinessCode) && businessCodeP != nextBusinessCode) {
                    phoneAuth = nextBusinessCode
                }
                if (payInfo.wallet != null) {
                    Constants.REALNAME = payInfo.wallet.nameDesc
                    Constants.idCardNoDesc = payInfo.wallet.idCardNoDesc
                    Constants.mobileDesc = payInfo.wallet.mobileDesc
                    Constants.balance =
                        if (TextUtils.isEmpty(payInfo.wallet.balance)) "0.00" else payInfo.wallet.balance
                }
                if (payInfo.authItems != null && payInfo.authItems!!.isNotEmpty()) {
                    authList.clear()
                    // Only user, person and ID card picture authentication lead to the auth flow
                    for (item in payInfo.authItems!!) {
                        if (item == "AUTH_USER" || item == "AUTH_PERSON" || item == "AUTH_IDCARD_PIC") {
                            authList.add(item)
                        }
                    }
                    if (authList.isNotEmpty()) {
                        goAuth(token, phoneAuth, businessCodeP, isPassword)
                        return@Consumer
                    }
                    passHandle(
                        token,
                        phoneAuth!!,
                        isPassword,
                        businessCodeP!!,
                        payAuthType = payInfo.payAuthType,
                        walletSafety = payInfo.walletSafety
                    )
                    return@Consumer
                }
                if (payInfo.bindCards != null && payInfo.bindCards!!.size > 0) {
                    cardList = payInfo.bindCards
                }
                if (payInfo.withholdingOrder != null && payInfo.withholdingOrder.feeAmount != null) {
                    feeAmount =
                        java.math.BigDecimal(payInfo.withholdingOrder.feeAmount).toDouble()
                }
                isSupportCredit = "ALL" == payInfo.availBankCardType
                passHandle(
                    token,
                    businessCodeP,
                    isPassword,
                    phoneAuth,
                    payAuthType = payInfo.payAuthType,
                    walletSafety = payInfo.walletSafety
                )
            }, object : ExternalFlowable(mActivity.get()!!) {
                override fun accept(ex: Throwable) {
                    hideLoadingDialog()
                    getWalletPayCallback()?.callback(source, Status.FAIL, ex.message)
                    mServicePayCallback?.callback(source, Status.FAIL, ex.message)
                }
            })
    }


    var isOnlySupportBalance: Boolean = false
    var isSupportCredit: Boolean = false
    private lateinit var mActivity: WeakReference<Activity>

    private var walletPayCallback: WalletPayCallback? = null
    private var productInfo = ""
    private var appPayOrderInfo: String? = ""

    private var validateTokenTimeText: String? = null
    private var sourceName: String? = null
    private var authList: ArrayList<String> = ArrayList()
    private var cardList: ArrayList<Card>? = null
    private var feeAmount: Double = 0.toDouble()
    private var mServicePayCallback: ServicePayCallback? = null

    interface WalletPayCallback {
        fun callback(source: String?, status: String?, errorMessage: String?)
    }

    interface ServicePayCallback {
        fun callback(source: String?, status: String?, errorMessage: String?)
    }

    interface LogCallback {
        fun log(message: String?)
    }

    companion object {
        private var INSTANCE: WalletPay? = null

        fun getInstance(): WalletPay {
            if (INSTANCE == null) {
                synchronized(WalletPay::class.java) {
                    INSTANCE = WalletPay()
                }
            }
            return INSTANCE!!
        }
    }

}
