/*
 * Process-wide entry point that stores merchant, wallet and token details and starts a WalletPay
 * certificate check. evoke validates its arguments, initialises WalletPay and registers a callback
 * that opens ServicesWebActivity on success. It then starts the check. The activity is held
 * weakly, and releaseActivity clears it.
 */
package com.welmebex.service.sdk.instance

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdk.wepay.utlis.CallBackInvocationHandler
import com.welmebex.service.sdk.interfaces.ValueAddServiceCallBack
import com.welmebex.service.sdk.ui.activity.ServicesWebActivity

import java.lang.ref.WeakReference
import java.lang.reflect.Proxy

class ValueAddedServices {
    companion object{
        private var instance:ValueAddedServices ?= null
        /**
         * Creates the instance on the first call and returns that same instance afterwards.
         */
        fun getInstance():ValueAddedServices{
            if (instance == null) {
                synchronized(
                    ValueAddedServices::class.java
                ) {
                    instance = ValueAddedServices()
                }
            }
            return instance!!
        }
    }
    var token: String ?= null
    var merchantId: String ?= null
    var walletId: String?= null
    private var sourceName = ""
    /**
     * Held weakly so this singleton does not keep the activity alive; any get() may return null
     * once the activity is collected.
     */
    private lateinit var mActivity : WeakReference<Activity>
    private var mCheckPwdAuthType = ""
    private var mDialog: LoadingDialog? = null
    private val mWalletPay get() = WalletPay.getInstance() // WalletPay.destroy() 换掉单例后仍用当前的实例
    var mSource: String? = null
    var requestId: String ? =null
    var start: Long = 0


    fun evoke(merchantId:String,walletId:String,token:String,source:String,activity: Activity){

        // A failed check throws ExceptionInInitializerError, which is an Error rather than an
        // Exception, so a caller's catch (e: Exception) will not catch it.
        if (activity.isFinishing)throw ExceptionInInitializerError("activity = null")
        if (TextUtils.isEmpty(token)) throw ExceptionInInitializerError("token = null")
        if (TextUtils.isEmpty(merchantId)) throw ExceptionInInitializerError("merchantId = null")
        if (TextUtils.isEmpty(walletId)) throw ExceptionInInitializerError("walletId = null")

        this.merchantId = merchantId
        this.walletId = walletId
        this.token = token
        mSource = source
        this.requestId = requestId
        mActivity = WeakReference(activity)
        mActivity.get()?.let { mWalletPay.init(it) }
        // Only a SUCCESS status for MANUAL_CHECK_CER opens the web page; other auth types and
        // statuses are ignored here. The token, walletId and merchantId extras come from this
        // call's parameters, and source is read from the field when the callback runs.
        mWalletPay.setWalletPayCallback {
                authType, status, errorMessage ->
            if (status == Status.SUCCESS.name) {
                    if (authType == AuthType.MANUAL_CHECK_CER.name) {
                        mActivity.get()?.startActivity(Intent(mActivity.get()!!, ServicesWebActivity::class.java)
                            .putExtra("token", token)
                            .putExtra("walletId",walletId)
                            .putExtra("source", mSource)
                            .putExtra("merchantId",merchantId))
                    }
                }
            }
    
        // servicePayCallback must be set before evoke to be wrapped. Each call wraps whatever is
        // stored, including a proxy from an earlier call, and routes invocations through
        // CallBackInvocationHandler with the application context.
        if (servicePayCallback != null){
            servicePayCallback =Proxy.newProxyInstance(
                WalletPay::class.java.classLoader,
                servicePayCallback?.javaClass?.interfaces,
                CallBackInvocationHandler(
                    mActivity.get()?.applicationContext,
                    servicePayCallback
                )
            ) as ValueAddServiceCallBack
        }
        // WalletPay.evoke runs only while the weak reference still holds the activity, and its
        // third argument is always an empty string.
        mActivity.get()?.let {
            mWalletPay.evoke(merchantId, walletId, "", AuthType.MANUAL_CHECK_CER.name)
        }
    }
    var servicePayCallback : ValueAddServiceCallBack ?= null
    fun releaseActivity() {
        // Exceptions from either step are swallowed, so calling this before evoke has set
        // mActivity does not throw.
        try {
            mActivity.clear()
            WalletPay.getInstance().releaseActivity()
        } catch (e: Exception) {
        }
    }
}
