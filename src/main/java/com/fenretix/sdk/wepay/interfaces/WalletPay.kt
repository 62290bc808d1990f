package com.fenretix.sdk.wepay.interfaces

import vendor.codec.core.util.text.decode.PfxDecoder
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.TransferPaytype
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.ExternalFlowable
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.adapter.ChooseCardRlAdapter
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdk.wepay.utlis.AuthTypeConvertUtils
import com.fenretix.sdk.wepay.utlis.FileUtils
import com.fenretix.sdk.wepay.utlis.getScreenHeight
import com.fenretix.sdk.wepay.utlis.getScreenWidth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock

class WalletPay private constructor() {

    /**
     * 当次交易成功、取消等事件回调
     */
    interface WalletPayCallback {
        /**
         *
         * @param source
         * @param status
         * @param errorMessage : 错误信息
         */
        fun callback(source: String?, status: String?, errorMessage: String?)
    }

    /**
     * 更换手机调用服务接口
     */
    interface ServicePayCallback {
        /**
         * 关于更换手机接入方业务
         * @param source   事件来源
         * @param status   事件状态
         * @param errorMessage   错误信息
         */
        fun callback(source: String?, status: String?, errorMessage: String?)

    }

    /**
     * 调试log
     */
    interface LogCallback {
        /**
         * 日志信息回调
         * @param message
         */
        fun log(message: String?)
    }

    private val lock = ReentrantLock(true)// 同一线程可连续获取

    private var checkPwdDialog: AlertDialog? = null// 安全验证对话框

    private lateinit var mActivity: WeakReference<Activity>// 接入方 activity

    private var logCallback: LogCallback? = null // 日志log

    var walletPayCallback: WalletPayCallback? = null// 当次交易成功、取消等事件回调
    private var mServicePayCallback: ServicePayCallback? = null //更换手机支付回调

    private var mSettingFaceCallback: SettingActivity.SwitchFaceCallBack? = null //开启面容支付 适配android p以上

    var source: String? = null // 标识当前支付来源
    var token: String? = null // 用户token
    private var merchantId: String? = null // 商户id
    private var walletId: String? = null // 钱包id
    private var productInfo = ""//商户传入的支付二维码productInfo 属性
    private var appPayOrderInfo: String? = ""//商户传入的支付二维码orderInfo 属性

    private var mPayAuthType = "FORCE_PAY_PASSWORD"//密码验证类型

    private var feeAmount: Double = 0.0// 按照服务费汇率从订单金额里面截取出来的金额

    private var mOptionAd: AlertDialog? = null  //买卖点击的支付列表dialog

    private var mDialog: LoadingDialog? = null

    // 口罩支付所需参数
    private var requestId: String? = null

    //口罩支付provider dialog
    private var mOptionAd1: AlertDialog? = null
    private var mDialogContentView: View? = null

    private var sourceName = ""

    //行为时间埋点
    private var validateTokenTimeText = ""
    private var authSourceTimeText = ""
    private var walletQueryTimeText = ""
    private var cardListTimeText = ""
    private var payDialogTimeText = ""

    private var mCheckPwdAuthType = ""//身份校验类型

    private var authList = arrayListOf<String>()
    private var bindCardId = ""//银行卡id
    private var phoneNumber = ""//电话号码
    private var payCard = ""//支付卡号
    private var imageUrl = ""//图片链接

    private var cardList = ArrayList<Card>()//卡列表数据

    //支持信用卡
    private var isSupportCredit = false

    //仅支持余额
    private var isOnlySupportBalance = false

    private var paymentModel = TransferPaytype.BANK_CARD //用于设置默认支付方式 默认为银行卡

    /**
     * 选中的list项
     */
    private var mPosition: Int = 0

    private var start: Long = 0

    /**
     * 自动颁发证书
     */
    @Throws(IOException::class)
    private fun autoCer() {
        if (TextUtils.isEmpty(Constants.key)) {
            initFile()
            Constants.key = getPrivateKey(Constants.storePath) // 私钥
        }
        if (TextUtils.isEmpty(Constants.key)) {
            //钱包证书安装状态
            autoGenerateCert()
        } else {
            //钱包证书安装状态
            walletPayCallback?.callback(source, Status.SUCCESS, "")
        }
    }

    private fun autoGenerateCert() {
        mActivity.get()?.let { showLoadingDialog(it) }
        RetrofitClient.getInstance()
                .create(mActivity.get()?.applicationContext!!, WepayApi::class.java)
                .generateCertBySecretKey(RequestBean.AutoGenerateCertBySecretKey(token!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe({
                    hideLoadingDialog()
                    if (it.status == Status.SUCCESS) {
                        FileUtils.saveFile(Constants.storePath, PfxDecoder.decode(it.pfx))
                        Constants.key = getPrivateKey(Constants.storePath) // 私钥
                        mActivity.get()?.startActivity(Intent(mActivity.get()?.applicationContext, SetPwdActivity::class.java)
                                .putExtra("businessCode", source)
                                .putExtra("isFirstSetPwd", true)
                                .putExtra("tokenId", token)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    } else {
                        run {
                            walletPayCallback?.callback(source, Status.FAIL, it.cause)
                        }
                    }
                }, object : ExternalFlowable(mActivity.get()!!) {
                    override fun accept(e: Throwable) {
                        super.accept(e)
                        hideLoadingDialog()
                        walletPayCallback?.callback(source, Status.FAIL, e.message)
                    }
                })
    }

    private fun checkPwd(businessCode: String, pwd: String, mActivity: Activity, authType: String = PayAuthType.PAY_PASSWORD, facePhoto: String = "") {
        val api = RetrofitClient.getInstance()
                .create(mActivity.applicationContext, WepayApi::class.java)
        showLoadingDialog(mActivity)
        api.validateForMerchant(RequestBean.ValidatePassword(Constants.token,pwd, AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType),facePhoto))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val validateResult = it
                    if (validateResult.status == Status.SUCCESS) {
                        Constants.token = this.token.toString()
                        if(mSettingFaceCallback != null){
                            mSettingFaceCallback!!.validateSuccess()
                        }
                        if (businessCode == MessageType.CHOOSE_CARD) {
                            if (validateResult.status == Status.SUCCESS) {
                                Constants.token = this@WalletPay.token.toString()
                                card_list_getCardList(false)
                            } else {
                            
                                walletPayCallback?.callback(businessCode, Status.FAIL, FailDescription.choose_card_fail)
                            }
                        } else {

                            val token = Constants.token
                            RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
                                    .faceQuickPay(RequestBean.FaceQuickPayWALLET(appPayOrderInfo, mPayAuthType, merchantId.toString(), walletId.toString(), token))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ it ->
                                        this@WalletPay.hideLoadingDialog()
                                        //钱包支付
                                        this@WalletPay.dismissAllDialog()
                                        if (it.status == Status.SUCCESS) {
                                            walletPayCallback?.callback(source, Status.SUCCESS, "")
                                        } else {
                                            walletPayCallback?.callback(source, Status.FAIL, it.code.toString() + "," + it.cause)
                                        }
                                    }, object : ExternalFlowable(mActivity) {
                                        override fun accept(e: Throwable) {
                                            super.accept(e)
                                            saveLog("url = ${Config.faceQuickPay}&throwable.message = ${getMMsg()}")
                                            this@WalletPay.hideLoadingDialog()
                                            this@WalletPay.dismissAllDialog()
                                            //钱包交易失败
                                            walletPayCallback?.callback(businessCode, Status.FAIL, getMMsg())
                                        }
                                    })

                        }
                    } else {
                        this@WalletPay.hideLoadingDialog()
                        //验证失败
                        if (businessCode == MessageType.CHOOSE_CARD) {
                            walletPayCallback?.callback(businessCode, Status.FAIL, FailDescription.choose_card_fail)
                        } else {
                            walletPayCallback?.callback(businessCode, Status.FAIL, it.cause)
                        }
                    }
                },
                        object : ExternalFlowable(mActivity) {
                            override fun accept(e: Throwable) {
                                super.accept(e)
                                this@WalletPay.hideLoadingDialog()
                                this@WalletPay.dismissAllDialog()
                                walletPayCallback?.callback(businessCode, Status.FAIL, getMMsg())

                            }
                        })

    }

    internal fun chooseCard(type: TextView, parent: View, iv: ImageView, mOptionAd: AlertDialog, businessCode: String, cPosition: Int = 0) {
        if (mOptionAd1 != null) mOptionAd1?.dismiss()
        mOptionAd1 = AlertDialog.Builder(mActivity.get()!!).create()
        mOptionAd1?.let { dialog ->
            dialog.show()
            parent.postDelayed({ moveToLeft(parent) }, 300L)
            val window = dialog.window!!
            val attributes = window.attributes
            attributes.width = getScreenWidth(type.context)
            attributes.height = getScreenHeight(type.context) * 2 / 3
            window.attributes = attributes
            window.setWindowAnimations(R.style.LeftAnimDialogStyle)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setGravity(Gravity.BOTTOM)
            window.setContentView(R.layout.webox_dialog_choose_card)
            dialog.setOnDismissListener { enterCenter(parent) }
            dialog.setCanceledOnTouchOutside(true)
            val rl = window.findViewById<RecyclerView>(R.id.rl)
            rl.layoutManager = LinearLayoutManager(mActivity.get()?.applicationContext)
            val adapter = ChooseCardRlAdapter(mActivity.get()?.applicationContext!!, cardList)
            adapter.setItemClickListener { position ->
                // 记录选中的卡并关闭列表
                mPosition = position
                adapter.setCurrentPosition(position)
                dialog.dismiss()
            }
            rl.adapter = adapter
            adapter.setCurrentPosition(cPosition)
            window.findViewById<View>(R.id.ibtn_close).setOnClickListener { dialog.dismiss() }
            // 添加银行卡
            window.findViewById<View>(R.id.add).setOnClickListener {
                if (businessCode == AuthType.APP_PAY) {
                    toAddCard(businessCode, 121, true)
                } else {
                    toAddCard(businessCode, 100, true)
                }
            }
        }
    }

    private fun cleanCard() {
        cardList.clear()
        bindCardId = ""
        payCard = ""
        phoneNumber = ""
        payCard = ""
        imageUrl = ""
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

        // 类似于半模态的快捷支付界面延时处理
        private const val DELAYED_SHOW_PAY_DIALOG_TIME = 500L

    }
}
