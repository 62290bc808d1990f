package com.fenretix.sdk.wepay.interfaces

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.net.bean.ErrorCode
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.RequestInfoBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.ExternalFlowable
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.utlis.AuthTypeConvertUtils
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.fenretix.sdk.wepay.utlis.ToastUtil
import com.fenretix.sdk.wepay.utlis.getScreenWidth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale

class WalletPay {

    companion object {
        private var INSTANCE : WalletPay? = null

        fun getInstance(): WalletPay {

            if (INSTANCE == null) {
                synchronized(WalletPay::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = WalletPay()
                    }
                }
            }

            return INSTANCE!!
        }
    }
    var mServicePayCallback: ServicePayCallback? = null
    interface ServicePayCallback {
        fun callback(source: String, status: String, errorMessage: String)
    }
    private var walletPayCallback : WalletPayCallback? = null

    interface WalletPayCallback {
        fun callback(source: String, status: String, errorMessage: String)
    }
    var mPayAuthType = ""
    //当前交易费用
    var feeAmount = 0.0
    var isSupportCredit = false
    var isOnlySupportBalance = false
    lateinit var token: String
    var bindCardId = ""
    var payCard = ""
    var paymentModel = ""
    var cardList = ArrayList<Card>()
    var mSettingFaceCallback: SettingActivity.SwitchFaceCallBack? = null
    lateinit var mActivity: WeakReference<Activity>
    var productInfo = ""
    private var start = 0L
    @Throws(UnsupportedEncodingException::class)
    private fun initRetrofitClient() {
        RetrofitClient.setAPI_VERSION("1.0")
        RetrofitClient.setAPPNAME("Loan")
        val requestInfoBean = RequestInfoBean()
        requestInfoBean.API_VERSION = "1.0"
        requestInfoBean.ACCEPT = String.format("application/vnd.fenretix.-v%s+json", "1.0")
        requestInfoBean.HOLDER_CODE = "CF"
        requestInfoBean.isDEBUG = false
        requestInfoBean.dEFUALT_TIMEOUT = 60
        requestInfoBean.wRITE_TIMEOUT = 60
        requestInfoBean.rEAD_TIMEOUT = 60
        requestInfoBean.bASE_URL = Constants.baseUrl
        requestInfoBean.FLAVOR = "dev"
        val locale = Locale.getDefault()
        requestInfoBean.ACCEPT_LANGUAGE = locale.language
        requestInfoBean.context = mActivity.get()
        RetrofitClient.setRequestInfoBean(requestInfoBean)
    }

    private fun initWallet(merchantId: String,
                           walletId: String,
                           requestId: String,
                           token: String) {
        Constants.merchantId = merchantId
        Constants.walletId = walletId
        Constants.deviceNo = SystemUtils.getAndroidId(mActivity.get()?.applicationContext!!)
        Constants.requestId = requestId
        Constants.token = token
        Constants.balance = ""
        Constants.amount = ""
        Constants.REALNAME = ""
        Constants.mobileDesc = ""
        Constants.idCardNoDesc = ""
        feeAmount = 0.0
        isOnlySupportBalance = false
        isSupportCredit = false
        bindCardId = ""
        payCard = ""
        productInfo = ""
        cardList.clear()
    }

    /**
     * 从右到左平移动画，属性动画实现
     *
     * @param v 目标View
     */
    private fun moveToLeft(v: View) {
        ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("translationX", -(v.context.getScreenWidth().toFloat())),
                PropertyValuesHolder.ofFloat("alpha", 1F, 1F))
                .setDuration(200).apply {
                    interpolator = LinearInterpolator()
                }.start()
    }

    private fun onAppPay(orderNo: String, userNoDesc: String, activity: Activity) {
        onAppPay(orderNo, userNoDesc, activity, PayAuthType.PAY_PASSWORD, "")
    }

    private fun onAppPay(orderNo: String, userNoDesc: String, activity: Activity, payAuthTpye: String) {
        onAppPay(orderNo, userNoDesc, activity, payAuthTpye, "")
    }
    /**
     * APP支付确认，失败时通知两个回调
     */
    private fun onAppPay(orderNo: String, userNoDesc: String, activity: Activity,payAuthTpye: String, facePhoto:String) {
        val wepayApi = RetrofitClient.getInstance().create(activity.applicationContext, WepayApi::class.java)
        showLoadingDialog(activity)
        wepayApi.onAppPayConfirm(RequestBean.Transfer(Constants.token, bindCardId, userNoDesc, paymentModel, AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType), facePhoto)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(OnAppPayConsumer(this, orderNo, activity), object : ExternalFlowable(activity) {
                    override fun accept(t: Throwable) {
                        super.accept(t)
                        hideLoadingDialog()
                        dismissAllDialog()
                        walletPayCallback?.callback(orderNo, Status.FAIL, getMMsg())
                        mServicePayCallback?.callback(orderNo, Status.FAIL, getMMsg())
                    }
                })
    }

    private fun onlinePay(orderNo: String,userNoDesc: String,activity: Activity) {
        onlinePay(orderNo, userNoDesc, activity, PayAuthType.PAY_PASSWORD, "")
    }

    private fun onlinePay(orderNo: String,userNoDesc: String,activity: Activity,payAuthTpye: String) {
        onlinePay(orderNo, userNoDesc, activity, payAuthTpye,"")
    }
    /**
     * 在线支付确认
     */
    private fun onlinePay(orderNo: String,userNoDesc: String,activity: Activity,payAuthTpye: String,facePhoto: String) {
        val wepayApi = RetrofitClient.getInstance().create(activity.applicationContext, WepayApi::class.java)
        showLoadingDialog(activity)
        wepayApi.onlinePayConfirm(RequestBean.Transfer(Constants.token, bindCardId, userNoDesc, paymentModel, AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType), facePhoto)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(OnlinePayConsumer(this, orderNo, activity), object : ExternalFlowable(activity) {
                    override fun accept(t: Throwable) {
                        super.accept(t)
                        hideLoadingDialog()
                        dismissAllDialog()
                        walletPayCallback?.callback(orderNo, Status.FAIL, getMMsg())
                    }
                })
    }

    /**
     * 开启刷脸，结果通过 mSettingFaceCallback 返回
     */
    private fun openFace(businessCode: String, activity: Activity,facePhoto: String = "") {
        val wepayApi = RetrofitClient.getInstance().create(activity.applicationContext, WepayApi::class.java)
        if (activity is BaseActivity<*>){
            activity.showLoadingDialog()
        } else {
            showLoadingDialog(activity)
        }
        wepayApi.faceScanConfigOpen(RequestBean.FaceSwitch(facePhoto)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Beans.FaceSwitchResultInfo>{
                    override fun accept(t: Beans.FaceSwitchResultInfo) {
                        if (activity is BaseActivity<*>){
                            activity.hideLoadingDialog()
                        } else {
                            hideLoadingDialog()
                        }

                        if (t.status == "SUCCESS") {
                            ToastUtil.showToast(activity.applicationContext, "开启成功")
                            mSettingFaceCallback?.onOpenResult(true)
                        } else if (ErrorCode.EJ0000410 == t.code) {
                            showFaceResultDialog(activity, businessCode, "抱歉，没有认出你来", t.cause)
                        } else {
                            mSettingFaceCallback?.onOpenResult(false)
                        }
                    }
                }, object : ExternalFlowable(activity) {
                    override fun accept(t: Throwable) {
                        super.accept(t)
                        hideLoadingDialog()
                        mSettingFaceCallback?.onOpenResult(false)
                    }
                })
    }

    private fun redEnvelope(tokenId: String, title: String, activity: Activity) {
        redEnvelope(tokenId,title, activity, null,null)
    }

    private fun redEnvelope(tokenId: String, title: String, activity: Activity, amount: String?) {
        redEnvelope(tokenId,title, activity, amount,null)
    }

    /**
     * 按业务类型分发：跳转对应页面，或弹出支付框/验密框
     * @param type 业务类型
     * @param isPassword 是否为输入密码获取字符串
     */
    private fun passHandle(token: String, type: String, isPassword: Boolean = true, nextBusinessCode: String = "",  accid: String = "",  accToken: String = "", payAuthType: String = PayAuthType.FORCE_PAY_PASSWORD, walletSafety: Beans.WalletSafety? = null) {
        mPayAuthType = payAuthType
        val activity: Activity
        val intent: Intent
        when (type) {
            AuthType.FIRSTSET_PASSWORD -> {
                activity = mActivity.get() ?: return
                intent = Intent(mActivity.get()?.applicationContext, SetPwdActivity::class.java)
                        .putExtra("businessCode", nextBusinessCode).putExtra("isFirstSetPwd", true)
                        .putExtra("tokenId", token)
            }
            AuthType.ONLINEPAY, AuthType.REDPACKET, AuthType.RECHARGE,
            AuthType.APP_PAY, AuthType.TRANSFER, AuthType.WITHHOLDING -> {
                showPayDialog(type)
                return
            }
            AuthType.VALIDATE_PASSWORD -> {
                showCheckPwdDialog(type)
                return
            }
            AuthType.ACCESS_CARDlIST -> {
                activity = mActivity.get() ?: return
                intent = Intent(mActivity.get()?.applicationContext, BankCardActivity::class.java).putExtra("startTime", start)
            }
            AuthType.VERIFY_CERT -> {
                activity = mActivity.get() ?: return
                intent = Intent(mActivity.get()?.applicationContext, CertificateActivity::class.java).putExtra("toolBarTitle", "安装数字证书").putExtra("currentBusinessCode", AuthType.VERIFY_CERT).putExtra("businessCode", nextBusinessCode).putExtra("isPassword", isPassword)
                        .putExtra("tokenId", token)
            }
            AuthType.ACCESS_SAFETY -> {
                activity = mActivity.get() ?: return
                intent = Intent(mActivity.get()?.applicationContext, SettingActivity::class.java).putExtra("startTime", start).putExtra("bean", walletSafety)
            }
            else -> {
                return
            }
        }

        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

}
