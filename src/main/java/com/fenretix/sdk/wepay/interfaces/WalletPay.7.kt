package com.fenretix.sdk.wepay.interfaces

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.fenretix.sdk.wepay.constant.ConfigConstants
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.AuthTypeName
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.ExternalFlowable
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdk.wepay.utlis.AuthTypeConvertUtils
import com.fenretix.sdk.wepay.utlis.CallBackInvocationHandler
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.yanzhenjie.permission.AndPermission
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy

class WalletPay private constructor() {

    companion object {

        @JvmField
        var INSTANCE: WalletPay? = null

        /**
         * 获取单例
         */
        @JvmStatic
        fun getInstance(): WalletPay {
            if (null == INSTANCE) {
                synchronized(WalletPay::class.java) {
                    INSTANCE = WalletPay()
                }
            }
            return INSTANCE!!
        }
    }

    interface WalletPayCallback {
        fun callback(source: String?, status: String?, errorMessage: String?)
    }

    interface ServicePayCallback {
        fun callback(source: String?, status: String?, errorMessage: String?)
    }

    interface LogCallback {
        fun log(message: String?)
    }


    private lateinit var mActivity: WeakReference<Activity>

    private var token :String? = null

    private var mDialog: LoadingDialog? = null
    /**
     * 当前业务 跟网络交互 的标示
     */
    var source : String? = null

    private var walletId: String? = null

    var merchantId: String? = null

    private var requestId: String? = null

    var logCallback: LogCallback? = null

    var walletPayCallback: WalletPayCallback? =null
    private var mServicePayCallback: ServicePayCallback? = null

    var mSettingFaceCallback: SettingActivity.SwitchFaceCallBack? = null

    private var mOptionAd : AlertDialog? =null
    private var mOptionAd1: AlertDialog? =null
    var checkPwdDialog: AlertDialog? =null
    var mDialogContentView :View? =null

    /*
     * 请输入密码业务
     */
    var mCheckPwdAuthType : String? = null

    var mPosition = 0

    /*
     * 支付鉴权业务 - 使用指纹还是面容
     * 结果是 指纹或面容
     */
    var mPayAuthType : String?  = null

    /**
     * 当前业务名称
     */
    private var sourceName :String?  = null

    /**
     * 校验token耗时
     */
    var validateTokenTimeText : String?  = null
    /**
     * 查询指纹开通等耗时
     */
    var authSourceTimeText : String?  = null
    /**
     * 查询账户耗时
     */
    var walletQueryTimeText : String?  = null
    /**
     * 银行卡列表查询耗时
     */
    var cardListTimeText : String?  = null
    /**
     * 支付弹窗开始到弹出耗时
     */
    var payDialogTimeText : String?  = null
    /**
     * 调起业务的开始时间
     */
    private var start : Long = 0

    var isSupportCredit = false

    var payCard: String? = null

    var cardList: ArrayList<Card> = ArrayList()

    var paymentModel: String? = null


    fun destroy() {
        try {
            if (mActivity.get() != null) {
                if (!mActivity.get()!!.isDestroyed && mDialog != null && mDialog!!.isShowing) {
                    mDialog?.dismiss()
                }
            }
            INSTANCE = null
            Constants.key = ""
            Constants.publicKey = ""
            // 清除
        } catch (e: Exception) {
            LogUtil.i("destroy fail:" + e.message)
        }

    }

    fun dismissAllDialog(){
        if(null !=mOptionAd && mOptionAd!!.isShowing){
            mOptionAd!!.dismiss()
        }
        if (null !=mOptionAd1 && mOptionAd1!!.isShowing){
            mOptionAd1!!.dismiss()
        }
        if (null != checkPwdDialog && checkPwdDialog!!.isShowing){
            checkPwdDialog!!.dismiss()
        }
        mOptionAd=null
        mOptionAd1 =null
        checkPwdDialog = null
        mDialogContentView =null
    }

    /**
     * 接入方调用初始化SDK
     *
     * @param merchantId
     * @param walletId
     * @param token
     * @param source
     */
    fun evoke(merchantId: String, walletId: String, token: String, source: String) {
        evoke(merchantId, walletId, token, source, "", "", null)
    }

    /**
     * 接入方调用初始化SDK
     *
     * @param merchantId
     * @param walletId
     * @param token
     * @param source
     * @param requestId
     */
    fun evoke(merchantId: String, walletId: String, token: String, source: String, requestId: String) {
        evoke(merchantId, walletId, token, source, requestId, "", null)
    }

    /**
     * 接入方调用初始化SDK
     *
     * @param merchantId
     * @param walletId
     * @param token
     * @param source
     * @param requestId
     */
    fun evoke(merchantId: String, walletId: String, token: String, source: String, requestId: String, checkPwdAuthType: String) {
        evoke(merchantId, walletId, token, source, requestId, checkPwdAuthType, null)
    }

    /**
     * 接入方调用初始化SDK
     *
     * @param merchantId
     * @param walletId
     * @param token
     * @param source
     * @param requestId
     */
    fun evoke(merchantId: String, walletId: String, token: String, source: String, requestId: String = "", checkPwdAuthType: String = "", servicePayCallback : ServicePayCallback? = null) {

        // 1.校验参数
        if(TextUtils.isEmpty(source)){
            throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,\u68c0\u67e5\u4f60\u8bbe\u7f6e\u7684\u53c2\u6570\u662f\u5426\u6b63\u786e")
        }
        if (TextUtils.isEmpty(AuthTypeName.valueOf(source).code)){
            throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,\u68c0\u67e5\u4f60\u8bbe\u7f6e\u7684\u53c2\u6570\u662f\u5426\u6b63\u786e")
        } else {
            sourceName = AuthTypeName.valueOf(source).code
        }
        if(null == mActivity){
            throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,\u68c0\u67e5\u4f60\u8bbe\u7f6e\u7684\u53c2\u6570\u662f\u5426\u6b63\u786e")
        }
        if(null == walletPayCallback){
            throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,\u68c0\u67e5\u4f60\u8bbe\u7f6e\u7684\u53c2\u6570\u662f\u5426\u6b63\u786e")
        }
        if(TextUtils.isEmpty(merchantId)){
            throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,\u5546\u6237\u7f16\u53f7\u4e0d\u80fd\u4e3a\u7a7a")
        }
        if (TextUtils.isEmpty(walletId)){
            throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,\u94b1\u5305id\u4e0d\u80fd\u4e3a\u7a7a")
        }
        if (TextUtils.isEmpty(token)){
            if (source != AuthType.MANUAL_CHECK_CER){
                throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,token\u4e0d\u80fd\u4e3a\u7a7a")
            }
        }


        if(ConfigConstants.isDebug){
            DebugLogUtils.i("merchantId=$merchantId walletId=$walletId source=$source")
        }

        mServicePayCallback=servicePayCallback

        mCheckPwdAuthType = checkPwdAuthType

        // 接口请求动画展示的Activity
        start = System.currentTimeMillis()
        LogUtil.d("\u8c03\u8d77SDK${sourceName}\u4e1a\u52a1\u7684\u5f00\u59cb\u65f6\u95f4:$start")
        mDialog = LoadingDialog(mActivity.get())
        this.merchantId = merchantId
        this.walletId = walletId
        this.token = token
        this.source = source
        this.requestId = requestId
        // 2.显示loading第一步：显示动画加载校验证书
        showLoadingDialog(mActivity.get()!!)

        // 3.SDK初始化钱包
        initWallet(merchantId,walletId,requestId,token)

        //兼容6.0+以上设备权限申请
        getPermission(mActivity.get()!!)

        LogUtil.d("\u8c03\u8d77SDK${sourceName}\u4e1a\u52a1\u7684\u8bc1\u4e66\u7684\u68c0\u67e5\u65f6\u95f4:" + (System.currentTimeMillis() - start))
        // 动态代理 CallBack
        // Proxy.newProxyInstance()参数 类加载器=接口实现的ClassLoader+被代理类实现的接口列表+回调
        walletPayCallback = Proxy.newProxyInstance(WalletPay::class.java.classLoader, walletPayCallback?.javaClass?.interfaces, CallBackInvocationHandler(mActivity.get()?.applicationContext, walletPayCallback)) as WalletPayCallback?
    }

    /**
     *  证书过期时自动删除证书，删除成功后打开安装证书页面
     */
    fun expiredAutomaticDeletionCer() {

        // 关闭所有弹窗
        dismissAllDialog()

        if(mActivity.get() != null && !TextUtils.isEmpty(merchantId) && !TextUtils.isEmpty(walletId)){
            println("\u5220\u9664\u8bc1\u4e66")
            if (deleteCer(mActivity.get()!!.applicationContext!!, merchantId!!, walletId!!)) {
                if (mActivity.get() != null){
                    // 启动安装证书页面
                    mActivity.get()?.startActivity(Intent(mActivity.get()?.applicationContext,CertificateActivity::class.java)
                            .putExtra("toolBarTitle","\u5b89\u88c5\u6570\u5b57\u8bc1\u4e66")
                            .putExtra("tokenId",token)
                            .putExtra("currentBusinessCode",AuthType.VERIFY_CERT)
                            .putExtra("businessCode",source)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }
    }


    /**
     * 查询绑卡列表
     */
    fun getAllCardList(businessCode: String){
        getAllCardList(businessCode, false, false)
    }

    /**
     * 查询绑卡列表
     *  isShowLoading: showLoadingDialog
     */
    fun getAllCardList(businessCode: String, isShowLoading: Boolean){
        getAllCardList(businessCode, isShowLoading, false)
    }

    /**
     * 查询绑卡列表，成功后弹出支付对话框
     *  @param businessCode: 当前业务
     *  @param isShowLoading: showLoadingDialog
     *  @param switchPayModelList: 传给支付对话框
     */
    fun  getAllCardList( businessCode: String, isShowLoading: Boolean = false, switchPayModelList : Boolean=false) {
        if (isShowLoading) mActivity.get()?.let { showLoadingDialog(it) }
        val api = RetrofitClient.getInstance().create(mActivity.get()?.applicationContext!!,WepayApi::class.java)
        val getAllCardListStart=System.currentTimeMillis()
        api.queryPaymentModelList(RequestBean.AllCardList(Constants.token,AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType)))
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.let {
                    it.subscribe(Consumer<Beans.BindList> { cardListData ->
                        hideLoadingDialog()
                        cardListTimeText=sourceName+"\u4e1a\u52a1\u7684\u67e5\u8be2\u94f6\u884c\u5361\u5217\u8868\u7684\u7f51\u7edc\u8bf7\u6c42\u65f6\u95f4:"+(System.currentTimeMillis() - getAllCardListStart)
                        LogUtil.d(cardListTimeText)
                        if ("SUCCESS" == cardListData.queryStatus && "SUCCESS" == cardListData.status ){
                            cardList.clear()
                            if(null != cardListData.bindCards && cardListData.bindCards.size > 0){
                                cardList =  cardListData.bindCards
                            }
                            if(!TextUtils.isEmpty(cardListData.balance)){
                                Constants.balance = cardListData.balance
                            }
                            // 为ALL时支持所有类型银行卡
                            isSupportCredit = "ALL"==cardListData.availBankCardType
                            mPosition = 0
                            showPayDialog(businessCode, switchPayModelList)
                        }else{
                            val failMsg = if (!TextUtils.isEmpty(cardListData.cause)) cardListData.cause else "\u672a\u77e5\u5f02\u5e38"
                            Alert2ChooseDialog().showMessage(mActivity.get(), failMsg, "", "\u786e\u5b9a")
                        }
                    }, object : ExternalFlowable(mActivity.get()!!){
                        override fun accept(e: Throwable) {
                            super.accept(e)
                            hideLoadingDialog()
                        }
                    })
                }
    }

    fun getEvokeTime(): String {
        return "$validateTokenTimeText\n$authSourceTimeText\n$walletQueryTimeText\n$cardListTimeText\n$payDialogTimeText"
    }

    fun getPermissionCheckCer(activity: Activity, currentBusinessCode: String, businessCode: String) {
        getPermissionCheckCer(activity, currentBusinessCode, businessCode, null)
    }

    /**
     * 申请存储和摄像头权限，通过后打开人脸识别弹窗
     */
    fun getFacePermission(mActivity: Activity, businessCode: String, parent: View?) {
        AndPermission.with(mActivity)
                .permission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA))
                .onGranted {
                    try {
                        startFaceDialog(mActivity, businessCode, parent)
                    } catch (e: Exception) {
                        walletPayCallback?.callback(source, Status.FAIL, "Permission Fail:" + e.message)
                        DebugLogUtils.e("Permission", e.message.toString())
                        hideLoadingDialog()
                    }
                }
                .onDenied {

                    Toast.makeText(mActivity.applicationContext, "\u6444\u50cf\u5934\u6743\u9650\u88ab\u7981\u6b62\uff0c\u88ab\u7981\u6b62\u7684\u529f\u80fd\u5c06\u65e0\u6cd5\u4f7f\u7528\uff0c\u8bf7\u53bb\u8bbe\u7f6e\u4e2d\u6253\u5f00\u8be5\u6743\u9650", Toast.LENGTH_SHORT).show()
                    hideLoadingDialog()
                    if (AndPermission.hasAlwaysDeniedPermission(mActivity.applicationContext, arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))) {
                        // 跳转应用权限设置
                        AndPermission.permissionSetting(mActivity.applicationContext)
                                .execute()
                    }
                }.start()

    }
}
