/*
 * Drives a host app's wallet flows as one shared object, from setup to the result callback. init
 * keeps the host Activity weakly and configures RetrofitClient. evoke checks its arguments, resets
 * order state and requests storage permission, then loads or installs the device certificate or
 * validates the token through validateAndQueryInfo. That result goes to passHandle, which opens a
 * screen, the check-password dialog or the pay dialog; getFacePassport then passes the six-digit
 * password or face photo to one transaction call. Outcomes reach the host through
 * walletPayCallback, and fields such as cardList, bindCardId, paymentModel and mPayAuthType, plus
 * the global Constants, carry state between steps, so init must come first.
 */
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
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.LinearInterpolator
import android.widget.Toast
import com.fenretix.crypt.core.java.utils.Base64
import com.fenretix.crypt.core.java.utils.Md5Util
import com.fenretix.sdk.wepay.net.bean.DepositStatus
import com.fenretix.sdk.wepay.net.bean.ErrorCode
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.ui.activity.HtcjActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.Key
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Enumeration
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestInfoBean
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.utlis.ToastUtil
import io.reactivex.functions.Consumer
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.Locale
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import com.fenretix.sdk.wepay.ui.view.keyboard.KeyboardView
import com.fenretix.sdk.wepay.ui.view.keyboard.PasswordEditText
import kotlin.concurrent.withLock
import a.a.a.a.a.b.c as ImageLoader
import android.view.KeyEvent
import com.fenretix.sdk.wepay.net.bean.CardType
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import java.math.BigDecimal
import java.text.DecimalFormat
import android.Manifest
import android.content.Context
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.constant.ConfigConstants
import com.fenretix.sdk.wepay.net.bean.AuthTypeName
import com.fenretix.sdk.wepay.utlis.CallBackInvocationHandler
import java.lang.reflect.Proxy
import sdk.wallet.core.lib.base.util.SharedState
import sdk.wallet.core.lib.module.face.liveness.callback.LivenessResultCallback
import com.fenretix.sdk.wepay.other.liveness.silent.SilentLivenessDialog
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardActivity
import com.fenretix.sdk.wepay.utlis.ImageUtil

/**
 * The private constructor means instances come only from the companion's getInstance, which keeps
 * one object until destroy clears it. All state below therefore lives across evoke calls unless
 * initWallet or another reset overwrites it.
 */
class WalletPay private constructor() {

    /**
     * 当次交易成功、取消等事件回调
     */
    fun interface WalletPayCallback {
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

    /**
     * Fair mode (the true argument) hands the lock out in request order. It guards only the show
     * and dismiss calls on mDialog in showLoadingDialog and hideLoadingDialog, not the other
     * dialogs.
     */
    private val lock = ReentrantLock(true)// 同一线程可连续获取

    /**
     * Created by showCheckPwdDialog. dismissAllDialog dismisses it if it is showing and then drops
     * the reference, so a later check needs a new dialog.
     */
    private var checkPwdDialog: AlertDialog? = null// 安全验证对话框

    /**
     * Held weakly so the SDK does not keep the host Activity alive. init assigns it, and because
     * it is lateinit, reading it before init throws. get() returns null once the Activity is
     * collected or after releaseActivity, and calls that dereference it with !! then throw, so
     * every flow needs a live host Activity.
     */
    private lateinit var mActivity: WeakReference<Activity>// 接入方 activity

    /**
     * Set only through setLogCallback; saveLog forwards each message to it after writing it to
     * LogUtil.
     */
    private var logCallback: LogCallback? = null // 日志log

    /**
     * evoke throws when this is still null. At its end evoke swaps it for a
     * java.lang.reflect.Proxy, so later callbacks reach the host's object only through
     * CallBackInvocationHandler.
     */
    internal var walletPayCallback: WalletPayCallback? = null// 当次交易成功、取消等事件回调


    /**
     * The AuthType code of the running flow, set by evoke. It is the source argument of most
     * callbacks and selects the branch in getPermission, initKey and card_list_getCardList.
     */
    var source: String? = null // 标识当前支付来源
    /**
     * Copied from evoke. Requests mostly read Constants.token instead, and checkPwd copies this
     * value back into Constants.token after a successful validation.
     */
    var token: String? = null // 用户token
    /**
     * merchantId and walletId are kept for checkPwd's quick-pay body and for
     * expiredAutomaticDeletionCer, which needs both non-empty before it deletes the certificate.
     */
    private var merchantId: String? = null // 商户id
    private var walletId: String? = null // 钱包id
    /**
     * Remark of the online-pay order, taken from validateAndQueryInfo. The pay dialog shows it as
     * the ONLINEPAY title and falls back to a fixed label when it is empty; initWallet resets it.
     */
    private var productInfo = ""//商户传入的支付二维码productInfo 属性
    /**
     * Remark of the app-pay order, used as the APP_PAY title and sent in checkPwd's faceQuickPay
     * body. initWallet does not reset it and validateAndQueryInfo only writes non-empty remarks,
     * so it keeps the last one received.
     */
    private var appPayOrderInfo: String? = ""//商户传入的支付二维码orderInfo 属性

    /**
     * passHandle overwrites this with the server's payAuthType before any dialog opens. The
     * dialogs pick their first layout from it and rewrite unknown values to FORCE_PAY_PASSWORD.
     * Every transaction request sends AuthTypeConvertUtils.authTypeToNetWork of this field.
     */
    private var mPayAuthType = "FORCE_PAY_PASSWORD"//密码验证类型

    /**
     * Comes from withholdingOrder.feeAmount, and only the WITHHOLDING pay dialog shows it. The
     * value is divided by 100 and formatted to two places, so 150.0 appears as "¥  1.50".
     */
    private var feeAmount: Double = 0.0// 按照服务费汇率从订单金额里面截取出来的金额

    /**
     * The pay dialog. showPayDialog dismisses any previous one and builds a fresh one on each
     * call.
     */
    private var mOptionAd: AlertDialog? = null  //买卖点击的支付列表dialog

    /**
     * One loading indicator shared by all requests. evoke rebuilds it for the current Activity,
     * and showLoadingDialog creates it lazily if it is still null, so it stays bound to the
     * Activity it was built with.
     */
    private var mDialog: LoadingDialog? = null

    // 口罩支付所需参数
    private var requestId: String? = null

    //口罩支付provider dialog
    private var mOptionAd1: AlertDialog? = null
    /**
     * The view that startFaceDialog slides off to the left. The face result dialog's cancel button
     * slides it back with enterCenter, and dismissAllDialog clears it.
     */
    private var mDialogContentView: View? = null

    /**
     * Display code from AuthTypeName, set in evoke; it only feeds the timing log texts.
     */
    private var sourceName = ""

    //行为时间埋点
    private var validateTokenTimeText = ""
    /**
     * These texts record elapsed milliseconds for the evoke steps. getEvokeTime joins all five
     * with newlines, and each text stays empty until its step writes it.
     */
    private var authSourceTimeText = ""
    private var walletQueryTimeText = ""
    private var cardListTimeText = ""
    private var payDialogTimeText = ""

    private var mCheckPwdAuthType = ""//身份校验类型

    /**
     * Auth steps the server still requires, filled by validateAndQueryInfo. Each goAuth call
     * removes the head entry and handles it.
     */
    private var authList = arrayListOf<String>()
    private var phoneNumber = ""//电话号码
    /**
     * Logo URL of the selected payment method. showPayDialog loads it into the card icon and falls
     * back to the local card image when it is empty.
     */
    private var imageUrl = ""//图片链接

    /**
     * Replaced wholesale by validateAndQueryInfo or getAllCardList when the server returns a
     * non-empty list. showPayDialog takes its default method from the first usable entry, and the
     * card choosers index straight into this list, so their indices hold only until the next
     * replacement.
     */
    private var cardList = ArrayList<Card>()//卡列表数据

    //支持信用卡
    private var isSupportCredit = false

    //仅支持余额
    private var isOnlySupportBalance = false

    /**
     * Sent as the payment method by transfer, redEnvelope, onlinePay and onAppPay. showPayDialog
     * sets it to BALANCE or BANK_CARD from the default or chosen entry, and setPaymentModel lets
     * callers set it directly.
     */
    private var paymentModel = TransferPaytype.BANK_CARD //用于设置默认支付方式 默认为银行卡

    /**
     * 选中的list项
     */
    private var mPosition: Int = 0

    /**
     * Millisecond timestamp taken in evoke. Every timing log subtracts it, and passHandle passes
     * it on as the "startTime" extra.
     */
    private var start: Long = 0

    /**
     * 自动颁发证书
     */
    @Throws(IOException::class)
    private fun autoCer() {
        // A key is loaded only when none is cached. initFile makes sure the store file exists, and
        // getPrivateKey returns an empty string for a missing, empty or unreadable file, which
        // sends the flow to autoGenerateCert. A usable key reports SUCCESS at once.
        if (TextUtils.isEmpty(Constants.key)) {
            initFile()
            Constants.key = getPrivateKey(Constants.storePath) // 私钥
        }
        if (TextUtils.isEmpty(Constants.key)) {
            //钱包证书安装状态
            autoGenerateCert()
        } else {
            //钱包证书安装状态
            hideLoadingDialog()
            walletPayCallback?.callback(source, Status.SUCCESS, "")
        }
    }

    /**
     * Asks the server for a certificate bound to the token. On success the decoded pfx is written
     * to Constants.storePath, the key is reloaded and SetPwdActivity opens in first-time mode; no
     * success callback is sent from here. A non-SUCCESS status or a request error reports FAIL
     * with the cause or the exception message.
     */
    private fun autoGenerateCert() {
        mActivity.get()?.let { showLoadingDialog(it) }
        // token!! makes a null token throw here, before any request is made.
        RetrofitClient.getInstance()
                .create(mActivity.get()?.applicationContext!!, WepayApi::class.java)
                .generateCertBySecretKey(RequestBean.AutoGenerateCertBySecretKey(token!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe({
                    hideLoadingDialog()
                    if (it.status == Status.SUCCESS) {
                        // The file must be written first because getPrivateKey reads the key from
                        // that path on the next line.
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
                    // ExternalFlowable's own accept runs first, then the loader is hidden and the
                    // host gets FAIL with the exception message.
                    override fun accept(e: Throwable) {
                        super.accept(e)
                        hideLoadingDialog()
                        walletPayCallback?.callback(source, Status.FAIL, e.message)
                    }
                })
    }

    /**
     * Validates the password or face photo against Constants.token, converting mPayAuthType for
     * the request. On success it notifies mSettingFaceCallback. CHOOSE_CARD then reloads the card
     * list with the chooser open, and any other code submits faceQuickPay for the app-pay order.
     * On failure CHOOSE_CARD gets a fixed message and other codes get the server cause.
     */
    internal fun checkPwd(businessCode: String, pwd: String, mActivity: Activity, authType: String = PayAuthType.PAY_PASSWORD, facePhoto: String = "") {
        val api = RetrofitClient.getInstance()
                .create(mActivity.applicationContext, WepayApi::class.java)
        showLoadingDialog(mActivity)
        api.validateForMerchant(RequestBean.ValidatePassword(Constants.token,pwd, AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType),facePhoto))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val validateResult = it
                    if (validateResult.status == Status.SUCCESS) {
                        // Copies the token captured by evoke back into Constants.token, which the
                        // follow-up requests read.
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

                            // merchantId and walletId go through toString(), so a null field is
                            // sent as the text "null" rather than failing here.
                            val token = Constants.token
                            RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
                                    .faceQuickPay(RequestBean.FaceQuickPayWALLET(appPayOrderInfo, mPayAuthType, merchantId.toString(), walletId.toString(), token))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ it ->
                                        this@WalletPay.hideLoadingDialog()
                                        //钱包支付
                                        this@WalletPay.dismissAllDialog()
                                        // Both the result path and the error path hide the loader
                                        // and dismiss every wallet dialog before the callback.
                                        // Failure text joins code and cause with a comma, so code
                                        // E1 and cause "x" give "E1,x".
                                        if (it.status == Status.SUCCESS) {
                                            walletPayCallback?.callback(source, Status.SUCCESS, "")
                                        } else {
                                            walletPayCallback?.callback(source, Status.FAIL, it.code.toString() + "," + it.cause)
                                        }
                                    }, object : ExternalFlowable(mActivity) {
                                        override fun accept(e: Throwable) {
                                            super.accept(e)
                                            // The failure is logged with the endpoint from Config
                                            // and the ExternalFlowable message, and the same
                                            // message goes to the host.
                                            saveLog("url = ${Config.faceQuickPay}&throwable.message = ${getMMsg()}")
                                            this@WalletPay.hideLoadingDialog()
                                            this@WalletPay.dismissAllDialog()
                                            //钱包交易失败
                                            walletPayCallback?.callback(businessCode, Status.FAIL, getMMsg())
                                        }
                                    })

                        }
                    } else {
                        // On a rejected validation only the loader is hidden; the open dialogs are
                        // left as they are.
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

    /**
     * Shows the card list as a bottom sheet the width of the screen and two thirds its height, so
     * a 1920 px screen gives 1280 px. parent slides off to the left 300 ms after the sheet shows,
     * and dismissing the sheet slides it back in. Any previous sheet in mOptionAd1 is dismissed
     * first.
     */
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
            // The adapter reads cardList directly, so the rows match whatever list the last server
            // call stored.
            val rl = window.findViewById<RecyclerView>(R.id.rl)
            rl.layoutManager = LinearLayoutManager(mActivity.get()?.applicationContext)
            val adapter = ChooseCardRlAdapter(mActivity.get()?.applicationContext!!, cardList)
            // A tap records the index in mPosition, marks the row and dismisses the sheet, which
            // triggers the slide back. bindCardId and paymentModel are not touched here.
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
                // Request code 121 for APP_PAY makes toAddCard allow credit cards, and 100 is used
                // otherwise. The host Activity receives the result under that code.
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


    /**
     * Binding id of the selected bank card; it is empty when paying by balance or when nothing is
     * selected. showPayDialog clears it and then sets it from the default or chosen entry, and
     * every transaction request sends it.
     */
    var bindCardId: String? = null

    /*
       支持人脸和密码支付 此步骤适用于所有业务
      */
    private fun deposit(
        businessCode: String,
        pwd: String,
        activity: Activity,
        payAuthType: String = PayAuthType.PAY_PASSWORD,
        facePhoto: String = ""
    ) {
        // Submits a top-up from bindCardId with either the password or the face photo while the
        // loader shows. After a top-level SUCCESS, orderStatus decides the report. SUCCESS and
        // PROCESS are reported as themselves with empty text. FAIL, CANCEL and any other value
        // report FAIL with errorMessage, else cause, else a fixed unknown-error text. For example,
        // orderStatus CANCEL with cause "a" and errorMessage "b" reports ("FAIL", "b").
        val retrofitClient =
            RetrofitClient.getInstance().create(activity.applicationContext, WepayApi::class.java)
        showLoadingDialog(activity)
        // Built up front so a wrong-password reply can use it for the retry or forgot-password
        // prompt.
        val dialog = Alert2ChooseDialog()
        val withdraw = RequestBean.Withdraw(
            Constants.token,
            bindCardId,
            pwd, AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType),
            facePhoto,
            false
        )
        retrofitClient.deposit(withdraw)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    hideLoadingDialog()
                    //处理业务返回情况
                    if ("SUCCESS" == result.status) {
                        var entityStatus = Status.FAIL
                        var tips = "未知异常"
                        var deposit = "FAIL"
                        if (DepositStatus.FAIL == result.orderStatus) {
                            if (!TextUtils.isEmpty(result.cause)) tips = result.cause
                            if (!TextUtils.isEmpty(result.errorMessage)) tips =
                                result.errorMessage
                            entityStatus = Status.FAIL
                        } else {
                            if (DepositStatus.PROCESS == result.orderStatus) {
                                entityStatus = Status.PROCESS
                                deposit = DepositStatus.PROCESS
                                tips = ""
                            } else if (DepositStatus.CANCEL == result.orderStatus) {
                                if (!TextUtils.isEmpty(result.cause)) tips = result.cause
                                if (!TextUtils.isEmpty(result.errorMessage)) tips =
                                    result.errorMessage
                                entityStatus = Status.FAIL
                            } else {
                                if (DepositStatus.SUCCESS == result.orderStatus) {
                                    entityStatus = Status.SUCCESS
                                    deposit = DepositStatus.SUCCESS
                                    tips = ""
                                } else {
                                    if (!TextUtils.isEmpty(result.cause)) tips = result.cause
                                    if (!TextUtils.isEmpty(result.errorMessage)) tips =
                                        result.errorMessage
                                }
                            }
                        }
                        dismissAllDialog()
                        // The status passed to the host is deposit, so it can only be FAIL,
                        // PROCESS or SUCCESS; all wallet dialogs are closed first.
                        walletPayCallback?.callback(
                            businessCode,
                            deposit,
                            tips
                        )
                    } else {
                        // Code EJ0000302 opens the retry or forgot-password prompt and EJ0000312
                        // opens the face result dialog. On these two paths no callback is sent and
                        // the wallet dialogs stay open, so the user can try again. Other codes
                        // close the dialogs and report FAIL with the best available text.
                        if (ErrorCode.EJ0000302 == result.code) {
                            //密码错误，重试或忘记密码
                            findPassword(dialog, activity, result.cause, businessCode)
                        } else if (ErrorCode.EJ0000312 == result.code) {
                            //活体检测
                            showFaceResultDialog(
                                activity,
                                businessCode,
                                "抱歉，没有认出你来",
                                result.cause
                            )
                        } else {
                            var tips = "未知异常"
                            if (!TextUtils.isEmpty(result.cause)) tips = result.cause
                            if (!TextUtils.isEmpty(result.errorMessage)) tips = result.errorMessage
                            dismissAllDialog()
                            walletPayCallback?.callback(
                                businessCode,
                                Status.FAIL,
                                tips
                            )
                        }

                    }
                },
                object : ExternalFlowable(activity) {
                    override fun accept(e: Throwable) {
                        super.accept(e)
                        hideLoadingDialog()
                        dismissAllDialog()
                        // mMsg is the message prepared by ExternalFlowable's accept, which runs
                        // first.
                        walletPayCallback?.callback(businessCode, Status.FAIL, mMsg)
                    }
                }
            )
    }

    /**
     * 从屏幕左侧滑入到原位
     */
    private fun enterCenter(v: View) {
        //平移动画
        val animator =
            ObjectAnimator.ofPropertyValuesHolder(
                v,
                PropertyValuesHolder.ofFloat("translationX", -v.context.getScreenWidth().toFloat(), 0f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 1f)
            )
                .setDuration(200)
        // Slides the view from one screen width to the left back to its resting place over 200 ms
        // at constant speed. The alpha holder goes from 1 to 1, so opacity does not change.
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    /**
     * 找回密码弹框
     */
    internal fun findPassword(
        alert2ChooseDialog: Alert2ChooseDialog,
        mActivity: Activity,
        cause: String,
        businessCode: String
    ) {
        // Shows cause with two buttons. The cancel listener reloads the card list, which reopens
        // the pay dialog when the query succeeds. The confirm listener opens the find-password
        // screen, and toFindPassword itself reloads the card list 500 ms later.
        if (alert2ChooseDialog != null) {
            alert2ChooseDialog.showMessage(mActivity, cause, "重试", "忘记密码")
            alert2ChooseDialog.setOnCancleClickListener(object : Alert2ChooseDialog.OnCancelClickListener {
                override fun cancel(content: String) {
                    getAllCardList(businessCode)
                }
            })
            alert2ChooseDialog.setOnConfirmClickListener(object : Alert2ChooseDialog.OnConfirmClickListener {
                override fun confirm(content: String) {
                    toFindPassword(businessCode)
                }
            })
        }

    }

    /**
     * Returns the Base64 text of the key's encoded bytes; this text is what Constants.key holds.
     */
    private fun getKeyString(key: Key): String {
        val keyBytes = Base64.encodeBase64(key.encoded)
        return String(keyBytes)
    }

    /**
     * Runs after storage access is granted: AUTO_CHECK_CER goes to autoCer and every other source
     * goes to initKey. An exception from either ends the flow with FAIL and a "Permission Fail:"
     * prefix; examples are the IOException from creating the store file and the
     * NullPointerException that initKey throws for a null token. With a null message the text
     * reads "Permission Fail:null".
     */
    private fun getPermission(activity: Activity) {
        AndPermission.with(activity)
            .permission(
                arrayOf(
                    Permission.WRITE_EXTERNAL_STORAGE,
                    Permission.READ_EXTERNAL_STORAGE
                ),  //要申请的权限
            ).onGranted(Action { permissions: MutableList<String> ->
                try {
                    if (AuthType.AUTO_CHECK_CER == source) {
                        autoCer()
                    } else {
                        initKey()
                    }
                } catch (e: Exception) {
                    walletPayCallback?.callback(source?:"", Status.FAIL, "Permission Fail:${e.message}")
                    DebugLogUtils.e("Permission", e.message.toString())
                    hideLoadingDialog()
                }
            }).onDenied(Action { permissions: MutableList<String> ->
                Toast.makeText(
                    activity.applicationContext,
                    "存储权限被禁止，被禁止的功能将无法使用，请去设置中打开该权限",
                    Toast.LENGTH_SHORT
                ).show()
                hideLoadingDialog()
                // A denial shows a toast and hides the loader, with no callback. If the user chose
                // never to be asked again, the app's permission settings page opens.
                if (AndPermission.hasAlwaysDeniedPermission(
                        activity.applicationContext,
                        arrayListOf(
                            Permission.WRITE_EXTERNAL_STORAGE,
                            Permission.READ_EXTERNAL_STORAGE
                        )
                    )
                ) AndPermission.permissionSetting(activity.applicationContext)
                    .execute()
            }).start()
    }

    /**
     * 解析证书私钥
     */
    private fun getPrivateKey(filePath: String): String {
        // Opens the store file as PKCS12 with a password that Md5Util makes from a fixed prefix
        // and this device's Android ID, so only a store written for the same Android ID opens. The
        // first alias's private key is read with the same password and returned through
        // getKeyString. Any exception, including one from a missing file or from the empty file
        // initFile creates, is printed and yields an empty string.
        try {
            val keyStorePath = filePath
            val `in`: InputStream = FileInputStream(keyStorePath)
            val keyStore = KeyStore.getInstance("PKCS12")

            val nPassword: String = Md5Util.getMD5(
                "5upay-webox-wallet_" + SystemUtils.getAndroidId(
                    mActivity.get()?.applicationContext!!
                )
            )
            val charPass: CharArray = nPassword.toCharArray()
            keyStore.load(`in`, charPass)
            `in`.close()
            val enumeration: Enumeration<String> = keyStore.aliases()
            var keyAlias: String? = ""
            // With no alias the name stays empty, so getKey returns null and the cast to
            // PrivateKey throws; the catch turns that into an empty result.
            if (enumeration.hasMoreElements()) {
                keyAlias = enumeration
                    .nextElement() as String
            }
            val prikey: PrivateKey = keyStore.getKey(keyAlias, charPass) as PrivateKey
            return getKeyString(prikey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    private fun goAuth(token: String, code: String, businessCode: String, isLiveDetect: Boolean, isPassword: Boolean) {
        mActivity.get()?.startActivity(
            Intent(
                mActivity.get()?.applicationContext,
                AuthenticationActivity::class.java
            )
                .putExtra(
                    "tokenId", token
                ).putExtra("toolBarTitle", "身份认证").putExtra(
                    "businessCode", code
                ).putExtra(
                    "currentBusinessCode", businessCode
                ).putExtra("isPassword", isPassword)
                .putExtra("isLiveDetect", isLiveDetect)
        )
    }

    /**
     * A Constants.biopsy value of 0 picks FaceActivity and any other value picks HtcjActivity.
     * Both screens get the token, title, both codes and the password flag as extras.
     */
    private fun goLiveDetect(token: String?, code: String?, businessCode: String?, isPassword: Boolean) {
        val activity = if (Constants.biopsy == 0) {
            FaceActivity::class.java
        } else {
            HtcjActivity::class.java
        }
        mActivity.get()?.startActivity(
            Intent(
                mActivity.get()?.applicationContext,
                activity
            )
                .putExtra(
                    "tokenId", token
                ).putExtra("toolBarTitle", "活体认证").putExtra(
                    "businessCode", code
                ).putExtra(
                    "currentBusinessCode", businessCode
                ).putExtra("isPassword", isPassword)
        )
    }

    /**
     * Returns quietly when the host Activity is gone or destroyed, which avoids window calls on a
     * destroyed Activity. Otherwise it dismisses mDialog under the lock when the dialog is
     * showing.
     */
    fun hideLoadingDialog() {
        if (mActivity == null || mActivity.get() == null) return
        if (mActivity.get()!!.isDestroyed) return
        if (null != mDialog && mDialog!!.isShowing) {
            lock.lock()
            try {
                if (mDialog != null) mDialog?.dismiss()
            } finally {
                lock.unlock()
            }
        }
    }

    //文件夹和文件的创建
    private fun initFile() {
        // Builds the store path under the app's private files directory. The folder name joins the
        // SHA-256 texts of a fixed string and of a name holding Constants.walletId, and the file
        // is named by the SHA-256 of a name holding Constants.deviceNo. initWallet must set both
        // values first, and deleteCer rebuilds the same path, so the two must change together. A
        // missing folder or file is created empty.
        val path = mActivity.get()!!.filesDir.path
        val filePath = "${path}/${SHA256Utils.getSHA256StrJava("pay_sdk")}${
            SHA256Utils.getSHA256StrJava(
                "wallet_${Constants.walletId}_sdk"
            )
        }"
        val fileName = "${SHA256Utils.getSHA256StrJava("5upay_${Constants.deviceNo}sdk")}"
        val file = File(filePath, fileName)
        if (!file.exists()) {
            val dir = File(filePath)
            if (!dir.exists()) dir.mkdirs()
            file.createNewFile()
        }
        Constants.storePath = file.absolutePath
    }

    /**
     * With no cached key it loads one, and if that still fails it hides the loader, opens
     * CertificateActivity to install one and stops here. Otherwise MANUAL_CHECK_CER reports
     * SUCCESS, and every other source moves on to validateAndQueryInfo with the token, throwing
     * NullPointerException when the token is null.
     */
    private fun initKey() {
        if (TextUtils.isEmpty(Constants.key)) {
            initFile()
            Constants.key = getPrivateKey(Constants.storePath)
            if (TextUtils.isEmpty(Constants.key)) {
                hideLoadingDialog()
                mActivity.get()?.startActivity(
                    Intent(mActivity.get()?.applicationContext, CertificateActivity::class.java)
                        .putExtra("toolBarTitle", "安装数字证书").putExtra(
                            "tokenId",
                            token
                        )
                        .putExtra("currentBusinessCode", AuthType.VERIFY_CERT)
                        .putExtra("businessCode", source)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                return
            }
        }
        // This is the one source evoke lets through with an empty token, and this branch answers
        // it without using the token.
        if (AuthType.MANUAL_CHECK_CER == source) {
            hideLoadingDialog()
            walletPayCallback?.callback(source ?:"", Status.SUCCESS, "")
        } else {
            LogUtil.d("调起SDK$sourceName" + "业务的证书的检查时间:${System.currentTimeMillis() - start}")
            token?.let {
                validateAndQueryInfo(
                    it,
                    source
                )
            } ?: throw NullPointerException()
        }
    }

    /**
     * Set from evoke's last argument; failures from validateAndQueryInfo and onAppPay are sent to
     * it.
     */
    var mServicePayCallback: ServicePayCallback? = null

    /**
     * Receives the openFace and closeFace results and checkPwd's validateSuccess; when it is null,
     * nothing is notified.
     */
    var mSettingFaceCallback: SettingActivity.SwitchFaceCallBack? = null

    /**
     * Configures the shared RetrofitClient on each init: version 1.0, an Accept header built from
     * that version, timeouts of 60, the default locale's language (for example "zh") and
     * Constants.baseUrl as it is now. A later setEnvironment changes Constants but not the base
     * URL already stored in this bean.
     */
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

    /**
     * Writes the merchant, wallet, device, request and token values into the global Constants. It
     * also clears the last order's amount, balance, personal descriptions, fee, card list and
     * selection, so nothing from a previous evoke appears in the next dialog. The device number is
     * the Android ID, which initFile uses in the store file name.
     */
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
        // Animates translationX from its current value to minus one screen width over 200 ms,
        // moving the view fully off to the left; enterCenter reverses it.
        ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("translationX", -(v.context.getScreenWidth().toFloat())),
                PropertyValuesHolder.ofFloat("alpha", 1F, 1F))
                .setDuration(200).apply {
                    interpolator = LinearInterpolator()
                }.start()
    }

    /**
     * The shorter overloads fill in PAY_PASSWORD and an empty photo. getFacePassport passes the
     * business code as orderNo and the typed password as userNoDesc; orderNo becomes the callback
     * source and userNoDesc the request's third field.
     */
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
        // Sends the app-pay confirmation with bindCardId, paymentModel and the converted
        // mPayAuthType, and OnAppPayConsumer handles the reply. A request error closes every
        // wallet dialog and reports FAIL to both the pay callback and the service callback.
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

    /**
     * The shorter overloads fill in PAY_PASSWORD and an empty photo, in the same way as onAppPay.
     */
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
        // Uses the same request shape as onAppPay against the online-pay endpoint, with replies
        // going to OnlinePayConsumer. A request error reports FAIL to walletPayCallback but not to
        // the service callback.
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
        // Turns face payment on with the captured photo. A BaseActivity shows and hides its own
        // loader, and other activities use the shared one. SUCCESS shows a toast and reports true.
        // EJ0000410 opens the face result dialog so the user can retry the capture. Any other
        // reply reports false to mSettingFaceCallback, and a request error hides the shared loader
        // and reports false.
        val wepayApi = RetrofitClient.getInstance().create(activity.applicationContext, WepayApi::class.java)
        if (activity is BaseActivity){
            activity.showLoadingDialog()
        } else {
            showLoadingDialog(activity)
        }
        wepayApi.faceScanConfigOpen(RequestBean.FaceSwitch(facePhoto)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Beans.FaceSwitchResultInfo>{
                    override fun accept(t: Beans.FaceSwitchResultInfo) {
                        if (activity is BaseActivity){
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

    /**
     * 按业务类型分发：跳转对应页面，或弹出支付框/验密框
     * @param type 业务类型
     * @param isPassword 是否为输入密码获取字符串
     */
    private fun passHandle(token: String, type: String, isPassword: Boolean = true, nextBusinessCode: String = "",  accid: String = "",  accToken: String = "", payAuthType: String = PayAuthType.FORCE_PAY_PASSWORD, walletSafety: Beans.WalletSafety? = null) {
        // Stores the server's auth type first so the dialogs opened below start from it, then
        // routes by type. The six payment types open the pay dialog, VALIDATE_PASSWORD opens the
        // check-password dialog and the other listed types start an Activity. Unknown types do
        // nothing.
        mPayAuthType = payAuthType
        val activity: Activity
        val intent: Intent
        when (type) {
            AuthType.FIRSTSET_PASSWORD -> {
                // If the host Activity has been collected, the flow stops silently with no
                // callback.
                activity = mActivity.get() ?: return
                intent = Intent(mActivity.get()?.applicationContext, SetPwdActivity::class.java)
                        .putExtra("businessCode", nextBusinessCode).putExtra("isFirstSetPwd", true)
                        .putExtra("tokenId", token)
            }
            // Only the type is passed, so the pay dialog opens with the chooser closed and its
            // default auth type argument, which it only logs.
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
            // The certificate screen receives nextBusinessCode as its businessCode extra, along
            // with the password flag.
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

        // Every Activity route ends at this single start call, with FLAG_ACTIVITY_NEW_TASK added.
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @JvmOverloads
    private fun redEnvelope(
        businessCode: String,
        pwd: String,
        mActivity: Activity,
        payAuthType: String = PayAuthType.PAY_PASSWORD,
        facePhoto: String = ""
    ) {
        val api = RetrofitClient.getInstance().create(mActivity.applicationContext, WepayApi::class.java)
        showLoadingDialog(mActivity)
        api.redEnvelope(
                RequestBean.Transfer(
                    Constants.token,
                    bindCardId,
                    pwd,
                    paymentModel,
                    AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType),
                    facePhoto
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RedEnvelopeConsumer(this, businessCode, mActivity), object :
                ExternalFlowable(mActivity) {
                override fun accept(t: Throwable) {
                    super.accept(t)
                    hideLoadingDialog()
                    dismissAllDialog()
                    walletPayCallback?.callback(businessCode, Status.FAIL, t.message)
                }
            })
    }


    /**
     * 验密弹窗
     */
    /**
     * @see PayAuthType FORCE_FACE_SCAN:只能使用人脸 FACE_SCAN:人脸和密码都可用
     */
    private fun showCheckPwdDialog(businessCode: String, defaultPayAuthType: String = PayAuthType.FORCE_PAY_PASSWORD) {
        // Builds the identity-check dialog on each call, replacing checkPwdDialog. The dialog is
        // shown before its content is set so the custom layout replaces the content AlertDialog
        // installs on show. FLAG_SECURE keeps the window out of screenshots and screen recordings.
        // The input, switch, confirm, close, back-key and dismiss handlers are the listener
        // classes wired below, each given businessCode.
        checkPwdDialog = AlertDialog.Builder(mActivity.get()!!).create()
        checkPwdDialog?.let { dialog ->
            mDialog?.window?.decorView?.setOnSystemUiVisibilityChangeListener {
                // Whenever the loading dialog's system UI visibility changes, hidden navigation
                // and fullscreen layout are applied again. API 19 and up use sticky immersive
                // mode; older versions lack it and fall back to low profile.
                val uiOptions = if (Build.VERSION.SDK_INT >= 19) {
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                } else {
                    View.SYSTEM_UI_FLAG_LOW_PROFILE or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                }
                mDialog!!.window!!.decorView.systemUiVisibility = uiOptions
            }
            dialog.show()
            val window = dialog.window!!
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setWindowAnimations(R.style.BottomAnimDialogStyle)
            window.setGravity(Gravity.CENTER)
            val rootView = View.inflate(
                mActivity.get(), R.layout.webox_dialog_check_pwd, null
            )
            window.setContentView(rootView)

            dialog.setCanceledOnTouchOutside(false)
            val editText =
                window.findViewById<PasswordEditText>(R.id.layout_password_input_password)
            val keyboardView =
                window.findViewById<View>(R.id.layout_password_keyboard) as KeyboardView
            val confirmPayBtn = window.findViewById<View>(R.id.btn_confirm_pay) as Button
            val faceIcon = window.findViewById<View>(R.id.face_ic)
            val pwdIc = window.findViewById<View>(R.id.pwd_ic)
            val checkTitleTv = window.findViewById<View>(R.id.tv_check_title) as TextView
            confirmPayBtn.setBackgroundColor(Color.parseColor(Constants.buttonColor))
            confirmPayBtn.setTextColor(Color.parseColor(Constants.buttonTextColor))
            editText.setOnClickListener(PasswordClickListener(editText, keyboardView))
            val switchFaceText = window.findViewById<TextView>(R.id.tv_switch_face)
            // PAY_PASSWORD shows the password field and keyboard with a switch to face. FACE_SCAN
            // shows the face icon and confirm button with a switch to password. FORCE_FACE_SCAN is
            // face only. Every other value is password only and is rewritten to
            // FORCE_PAY_PASSWORD.
            when (mPayAuthType) {
                PayAuthType.PAY_PASSWORD -> {
                    //切换为人脸
                    switchFaceText.text = mActivity.get()!!.getString(R.string.use_face)
                    checkTitleTv.text = mActivity.get()!!.getString(R.string.pwd)
                    confirmPayBtn.visibility = View.VISIBLE
                    editText.visibility = View.VISIBLE
                    keyboardView.visibility = View.VISIBLE
                    // In password mode the confirm button ends hidden, so only the keyboard is
                    // offered.
                    confirmPayBtn.visibility = View.GONE
                    faceIcon.visibility = View.GONE
                    pwdIc.visibility = View.VISIBLE
                }
                PayAuthType.FACE_SCAN -> {
                    //切换为密码
                    switchFaceText.text = mActivity.get()!!.getString(R.string.use_pwd)
                    checkTitleTv.text = mActivity.get()!!.getString(R.string.face)
                    editText.visibility = View.GONE
                    keyboardView.visibility = View.INVISIBLE
                    confirmPayBtn.visibility = View.VISIBLE
                    faceIcon.visibility = View.VISIBLE
                    pwdIc.visibility = View.GONE
                }
                PayAuthType.FORCE_FACE_SCAN -> {
                    checkTitleTv.text = mActivity.get()!!.getString(R.string.face)
                    switchFaceText.visibility = View.GONE
                    editText.visibility = View.GONE
                    keyboardView.visibility = View.INVISIBLE
                    confirmPayBtn.visibility = View.VISIBLE
                    faceIcon.visibility = View.VISIBLE
                    pwdIc.visibility = View.GONE
                }
                else -> {//PayAuthType.FORCE_PAY_PASSWORD
                    checkTitleTv.text = mActivity.get()!!.getString(R.string.pwd)
                    switchFaceText.visibility = View.GONE
                    editText.visibility = View.VISIBLE
                    keyboardView.visibility = View.VISIBLE
                    confirmPayBtn.visibility = View.GONE
                    faceIcon.visibility = View.GONE
                    pwdIc.visibility = View.VISIBLE
                    mPayAuthType = PayAuthType.FORCE_PAY_PASSWORD
                }
            }
            switchFaceText.setOnClickListener(
                SwitchFaceClickListener(
                    checkTitleTv,
                    switchFaceText,
                    editText,
                    keyboardView,
                    confirmPayBtn,
                    faceIcon,
                    pwdIc,
                    this,
                    businessCode
                )
            )
            confirmPayBtn.setOnClickListener(ConfirmClickListener(rootView, this, businessCode))
            // The same list instance goes to the key listener and to the dismiss listener, so both
            // work on one buffer.
            val list = ArrayList<String>()
            keyboardView.setOnKeyChangeListener(
                KeyChangeListener(
                    editText,
                    list,
                    keyboardView,
                    dialog,
                    this,
                    businessCode
                )
            )
            window.findViewById<ImageButton>(R.id.ibtn_close1)
                .setOnClickListener(CloseClickListener(dialog, this, businessCode))
            dialog.setOnKeyListener(KeyListener(dialog, this, businessCode))
            dialog.setOnDismissListener(DismissListener(editText, list))
        }

    }

    /**
     * 人脸验证结果弹窗
     */
    @JvmOverloads
    internal fun showFaceResultDialog(
        activity: Activity?,
        businessCode: String,
        msg: String,
        msg2: String? = null
    ) {
        // Shows a non-cancelable result dialog with msg and, when given, msg2; a null msg2 keeps
        // the layout's text. Retry asks for camera and storage access again and restarts liveness
        // with mDialogContentView, while cancel only slides that view back. activity must not be
        // null.
        val faceResultDialog = AlertDialog.Builder(activity!!).create()
        faceResultDialog.show()
        faceResultDialog.window!!.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setWindowAnimations(R.style.BottomAnimDialogStyle)
            window.setGravity(Gravity.CENTER)
            window.setContentView(
                View.inflate(
                    activity,
                    R.layout.webox_dialog_face_result, null
                )
            )
            faceResultDialog.setCanceledOnTouchOutside(false)
            faceResultDialog.setCancelable(false)
            val dialogFaceResultCancel =
                window.findViewById<View>(R.id.dialog_face_result_cancel) as TextView
            val dialogFaceResultRetry =
                window.findViewById<View>(R.id.dialog_face_result_retry) as TextView
            val dialogFaceResultMsg =
                window.findViewById<View>(R.id.dialog_face_result_msg) as TextView
            val dialogFaceResultMsg2 =
                window.findViewById<View>(R.id.dialog_face_result_msg2) as TextView
            dialogFaceResultMsg.text = msg
            if (msg2 != null) dialogFaceResultMsg2.text = msg2
            dialogFaceResultRetry.setOnClickListener {
                faceResultDialog.dismiss()
                getFacePermission(activity, businessCode, mDialogContentView)
            }
            dialogFaceResultCancel.setOnClickListener {
                faceResultDialog.dismiss()
                mDialogContentView?.let {
                    enterCenter(it)
                }
            }
        }
    }

    /**
     * 显示加载框
     */
    private fun showLoadingDialog(mActivity: Activity?) {
        // Ignores a null or destroyed Activity. The loader is built once and reused, so after
        // evoke it belongs to that Activity whichever Activity is passed here. show runs under the
        // lock, and only when the loader is not already showing.
        if (mActivity == null) {
            return
        }
        if (mActivity.isDestroyed) {
            return
        }
        if (mDialog == null) {
            mDialog = LoadingDialog(mActivity)
        }
        if (mDialog != null) {
            if (!mDialog!!.isShowing) {
                lock.withLock {
                    mDialog?.show()
                }
            }
        }
    }

    /**
     * Builds the cashier dialog for one business type: amount, fee, title, default payment method,
     * password or face entry, card chooser and close handling. It reads cardList,
     * Constants.amount, Constants.balance, isOnlySupportBalance and mPayAuthType. It writes
     * bindCardId, payCard, paymentModel and imageUrl, which the transaction calls then send.
     * Closing it or pressing back ends the business with a CANCEL callback, while a six-digit
     * password or the face button dismisses it and goes through getFacePassport.
     */
    @JvmOverloads
    private fun showPayDialog(businessCode : String, switchPayModelList: Boolean = false, defaultPayAuthType: String =
            PayAuthType.FORCE_PAY_PASSWORD) {
        LogUtil.i("默认验证方式为$defaultPayAuthType")
        // Cleared first so a selection from an earlier dialog cannot be submitted with this one;
        // the default is chosen again below.
        bindCardId = ""
        payCard = ""
        // At most one pay dialog and one chooser exist at a time; the old ones are dismissed
        // before the new dialog is built.
        mOptionAd?.dismiss()
        mOptionAd1?.dismiss()
        mOptionAd = AlertDialog.Builder(mActivity.get()!!).create()
        mOptionAd?.run {
            mDialog?.run {
                window?.decorView?.setOnSystemUiVisibilityChangeListener {
                    val desiredUiFlags = if (Build.VERSION.SDK_INT >= 19) {
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    } else {
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    }
                    mDialog!!.window.decorView.systemUiVisibility = desiredUiFlags
                }
            }
            // show() comes before the window setup because AlertDialog installs its own content
            // when shown, and setting the layout afterwards replaces it. FLAG_SECURE then keeps
            // the password screen out of screenshots.
            show()
            // Holds the field's text after each digit. Typing 1 to 6 gives "1", "12", "123",
            // "1234", "12345", "123456", so index 5 is the full password; the delete keys below
            // trim or clear the list.
            val dataList = mutableListOf<String>()

            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            window.setBackgroundDrawableResource(android.R.color.transparent)

            // 设置窗口动画
            window.setWindowAnimations(R.style.BottomAnimDialogStyle)
            // 设置显示位置
            window.setGravity(Gravity.CENTER)

            window.setContentView(View.inflate(mActivity.get(), R.layout.webox_dialog_pay, null))

            setCanceledOnTouchOutside(false)
            payDialogTimeText = "SDK调起${sourceName}业务到收银台总共用的时间:${System.currentTimeMillis()- start}"
            LogUtil.d(payDialogTimeText)
            val amount = window.findViewById<TextView>(R.id.amount)
            val pay_num_logo = window.findViewById<ImageView>(R.id.iv_card)
            val bank_number = window.findViewById<TextView>(R.id.bank_num)
            val type = window.findViewById<TextView>(R.id.type)
            val pay = window.findViewById<TextView>(R.id.payText)
            val rl_fee = window.findViewById<View>(R.id.rl_fee)
            val fee = window.findViewById<TextView>(R.id.tv_fee)
            // The fee row is made visible only for WITHHOLDING with a positive fee. The value is
            // divided by 100 and shown with two decimals, so 250.0 shows as "¥  2.50".
            if (businessCode == AuthType.WITHHOLDING) {
                if (BigDecimal(feeAmount).setScale(2).toDouble() > 0) {
                    rl_fee.visibility = View.VISIBLE
                    val df = DecimalFormat("0.00")
                    fee.text = "¥  " + df.format(BigDecimal(feeAmount).setScale(2).toDouble() / 100)
                }
            } else {
                rl_fee.visibility = View.GONE
            }
            // Closing reports CANCEL with status FAIL through error unless the host Activity is
            // already finishing, and then finishes the host Activity. Every branch of the when
            // does the same.
            window.findViewById<ImageButton>(R.id.ibtn_close1).setOnClickListener {
                dismiss()
                when (businessCode) {
                    AuthType.RECHARGE -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    AuthType.WITHHOLDING -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    AuthType.TRANSFER -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    AuthType.REDPACKET -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    AuthType.APP_PAY -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    AuthType.ONLINEPAY -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    else -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                }
            }
            // The back key behaves like the close button and returns true to consume the event;
            // other keys return false and keep their normal handling.
            setOnKeyListener { _, key, _ ->
                if (key == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    when (businessCode) {
                        AuthType.RECHARGE -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        AuthType.WITHHOLDING -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        AuthType.TRANSFER -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        AuthType.REDPACKET -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        AuthType.APP_PAY -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        AuthType.ONLINEPAY -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        else -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                    }
                    true
                } else {
                    false
                }
            }

            // 设置充值前缀

            when (businessCode) {
                // Credit cards are turned off for these four types, while APP_PAY and ONLINEPAY
                // keep the value the server set.
                AuthType.RECHARGE -> {
                    isSupportCredit = false
                }
                AuthType.WITHHOLDING -> {
                    isSupportCredit = false
                }
                AuthType.TRANSFER -> {
                    isSupportCredit = false
                }
                AuthType.REDPACKET -> {
                    isSupportCredit = false
                }
            }
            // Each type gets a fixed label. The two payment types show the merchant's remark when
            // there is one, and unknown types fall back to the top-up label.
            type.text = when (businessCode) {
                AuthType.WITHHOLDING -> { "提现" }
                AuthType.TRANSFER -> { "转账" }
                AuthType.RECHARGE -> { "充值" }
                AuthType.REDPACKET -> { "红包" }
                AuthType.APP_PAY -> {
                    if (TextUtils.isEmpty(appPayOrderInfo)) "服务号支付" else appPayOrderInfo
                }
                AuthType.ONLINEPAY -> {
                    if (TextUtils.isEmpty(productInfo)) "订单支付" else productInfo
                }
                else -> {
                    "充值"
                }
            }
            pay.text = if (AuthType.WITHHOLDING == businessCode) "到账银行卡" else "支付方式"

            // 支付密码部分
            val et_text = window.findViewById<PasswordEditText>(R.id.layout_password_input_password)
            val et_keyboard = window.findViewById<View>(R.id.layout_password_keyboard)
            val remainingContainer = et_keyboard as KeyboardView
            val pd_btn = window.findViewById<View>(R.id.btn_confirm_pay)
            val submintPayBtn = pd_btn as Button
            submintPayBtn.setBackgroundColor(Color.parseColor(Constants.buttonColor))
            submintPayBtn.setTextColor(Color.parseColor(Constants.buttonTextColor))
            // Tapping the field moves focus to the keyboard view, which delivers the digits.
            et_text.setOnClickListener {
                et_text.requestFocus()
                remainingContainer.requestFocus()
            }

            // The initial mode makes the same four-way choice on mPayAuthType as the
            // check-password dialog. The literals "PAY_PASSWORD" and "FACE_SCAN" are compared
            // directly, and any other value apart from FORCE_FACE_SCAN becomes FORCE_PAY_PASSWORD.
            val tv_switch = window.findViewById<TextView>(R.id.tv_switch_face)

            // 根据验证方式设置默认界面
            if (mPayAuthType=="PAY_PASSWORD"){
                // 修改样式
                tv_switch.text = mActivity.get()!!.getString(R.string.use_face)
                pd_btn.visibility = View.VISIBLE
                et_text.visibility = View.VISIBLE
                remainingContainer.visibility = View.VISIBLE
                pd_btn.visibility = View.GONE
            }else if(mPayAuthType=="FACE_SCAN"){
                tv_switch.text = mActivity.get()!!.getString(R.string.use_pwd)
                et_text.visibility = View.GONE
                remainingContainer.visibility = View.INVISIBLE
                pd_btn.visibility = View.VISIBLE

            }else if(mPayAuthType==PayAuthType.FORCE_FACE_SCAN){

                //强制用面部扫描
                tv_switch.visibility = View.GONE
                et_text.visibility = View.GONE
                remainingContainer.visibility = View.INVISIBLE
                pd_btn.visibility = View.VISIBLE

            }else{
                //强制密码
                tv_switch.visibility = View.GONE
                et_text.visibility = View.VISIBLE
                remainingContainer.visibility = View.VISIBLE
                pd_btn.visibility = View.GONE
                mPayAuthType="FORCE_PAY_PASSWORD"
            }

            // 切换验证方式
            tv_switch.setOnClickListener {
                // The toggle reads the link's current text to tell the mode and only swaps which
                // controls are visible. mPayAuthType stays as it was, so requests still send the
                // server's auth type.
                if (tv_switch.text == mActivity.get()!!.getString(R.string.use_face)) {
                    // 修改样式
                    tv_switch.text = mActivity.get()!!.getString(R.string.use_pwd)
                    et_text.visibility = View.GONE
                    remainingContainer.visibility = View.INVISIBLE
                    pd_btn.visibility = View.VISIBLE
                } else {
                    tv_switch.text = mActivity.get()!!.getString(R.string.use_face)
                    et_text.visibility = View.VISIBLE
                    remainingContainer.visibility = View.VISIBLE
                    pd_btn.visibility = View.GONE
                }
            }
            // The face button dismisses the dialog and passes FACE_SCAN as the passport. Every
            // branch reaches getFacePassport, which asks for camera access and starts liveness
            // with no view to slide.
            pd_btn.setOnClickListener {
                dismiss()
                when (businessCode) {
                    AuthType.RECHARGE -> getFacePassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    AuthType.WITHHOLDING -> getWithDrawPassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    AuthType.TRANSFER -> getTransferPassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    AuthType.REDPACKET -> getRedpacketPassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    AuthType.APP_PAY -> getAppPayPassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    AuthType.ONLINEPAY -> getOnlinePayPassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    else -> getFacePassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                }
            }
            // Digit keys append to the field up to six characters. KEYCODE_DEL clears both the
            // field and dataList. KEYCODE_SYM steps back one digit by dropping the last dataList
            // entry and showing the one before, so after "123" it leaves "12".
            remainingContainer.setOnKeyChangeListener { keyCode ->
                if (KeyEvent.KEYCODE_DEL != keyCode && KeyEvent.KEYCODE_SYM != keyCode) {
                    val sb = StringBuffer()
                    val password = et_text.passwordString ?: ""
                    // Once the field holds six digits, further digits are ignored.
                    if (password.length >= 6) return@setOnKeyChangeListener
                    sb.insert(0, password)
                    sb.append(keyCode)
                    // 最多保留六位密码
                    if (sb.length > 6) {
                        sb.deleteCharAt(6)
                    }
                    et_text.setText(sb.toString())
                    et_text.setSelection(sb.length)
                    dataList.add(sb.toString())
                    // On the sixth digit the dialog is dismissed and, after 400 ms, the password
                    // is submitted with dataList[5] as the complete value.
                    if (et_text.text.toString().length == 6) {
                        Handler().postDelayed({
                            dismiss()
                            when (businessCode) {
                                AuthType.RECHARGE ->  getSubmitPassport(dataList[5], businessCode, switchPayModelList)
                                AuthType.WITHHOLDING -> getSubmitWithDrawPassport(dataList[5], businessCode, switchPayModelList)
                                AuthType.TRANSFER ->  getSubmitTransferPassport(dataList[5], businessCode, switchPayModelList)
                                AuthType.REDPACKET -> getRedpacketPassport(dataList[5], businessCode, switchPayModelList)
                                AuthType.APP_PAY -> getAppPayPassport(dataList[5], businessCode, switchPayModelList)
                                AuthType.ONLINEPAY -> getOnlinePayPassport(dataList[5], businessCode, switchPayModelList)
                                else -> getFacePassport(dataList[5], businessCode, switchPayModelList)
                            }
                        }, 400)
                    }
                } else if (KeyEvent.KEYCODE_DEL == keyCode) {
                    dataList.clear()
                    val sb = StringBuffer()
                    sb.append("")
                    et_text.setText(sb.toString());
                    et_text.setSelection(sb.length);
                } else if (KeyEvent.KEYCODE_SYM == keyCode) {
                    val sb = StringBuffer()
                    if (dataList.size > 0) {
                        dataList.removeAt(dataList.size - 1)
                        if (dataList.size != 0) {
                            val string = dataList.get(dataList.size - 1)
                            val s = string

                            sb.append(s)
                        } else {
                            sb.append("")
                        }
                    } else {
                        sb.append("")
                    }
                    et_text.setText(sb.toString());
                    et_text.setSelection(sb.length);
                }
            }
            // Any dismissal, including the one before the chooser re-shows this dialog, empties
            // the field and dataList so a typed password does not survive.
            setOnDismissListener() {
                et_text.text = null
                dataList.clear()
            }

            // 忘记密码
            window.findViewById<TextView>(R.id.forget_password).setOnClickListener {
                dismiss()
                // switchPayModelList is passed as isShowPayDialog, so the pay dialog reloads after
                // the find-password screen only when the chooser flag was set.
                toFindPassword(businessCode, switchPayModelList)
            }
            // 显示信息部分
            val df = DecimalFormat("0.00")
            // Constants.amount and Constants.balance are parsed as numbers and divided by 100, so
            // "12345" shows "¥  123.45" and "500" shows "¥5.00". Both must hold numeric text by
            // now, because the empty string that initWallet leaves cannot be parsed.
            val price = BigDecimal(Constants.amount).setScale(2).toDouble()
            amount.text = "¥  " + df.format(price / 100)
            val s = BigDecimal(Constants.balance).setScale(2).toDouble() / 100
            val banlance_show = "¥" + df.format(s)
            // 取第一张可用的卡作为默认支付方式
            val card = cardList.firstOrNull { it.usable }
            // The first usable entry becomes the default. The balance entry's label is rewritten
            // with the formatted balance whether or not it is the default.
            for (item in cardList) {
                if (CardType.BALANCE == item.bankCardType) {
                    item.bankName = "余额 (剩余$banlance_show)"

                    item.blance = banlance_show
                    break
                }
            }

            // Balance-only orders hide the chooser row, and the method returns further down before
            // the chooser is wired.
            if (isOnlySupportBalance) {
                window.findViewById<View>(R.id.choose).visibility = View.GONE
            }

            // Balance means BALANCE with an empty bindCardId. A card means BANK_CARD with its id
            // and a label made of the bank name, the credit or debit word and the last four
            // digits, so a masked number ending 1234 gives "(1234)". A number text of four
            // characters or fewer leaves payCard empty, and the add-card link shows below.
            if (card != null) {
                if (CardType.BALANCE == card.bankCardType) {
                    paymentModel = TransferPaytype.BALANCE
                    imageUrl = card.bankLogoUrl
                    bindCardId = ""
                    payCard = "余额 (剩余$banlance_show)"

                } else {
                    paymentModel = TransferPaytype.BANK_CARD
                    imageUrl = card.bankLogoUrl
                    bindCardId = card.id
                    if (!TextUtils.isEmpty(card.bankCardNumberDesc) && card.bankCardNumberDesc!!.length > 4) {
                        payCard = (card.bankName
                                + (if (CardType.CREDIT_CARD == card.bankCardType) "信用卡" else "储蓄卡")
                                + "(" + (if (card.bankCardNumberDesc != null) card.bankCardNumberDesc!!.substring(card.bankCardNumberDesc!!.length - 4, card.bankCardNumberDesc!!.length) else "")
                                + ")")
                    }
                }
            }
            // With no default method the row becomes an add-card link, using request code 121 for
            // APP_PAY and 100 otherwise.
            if (TextUtils.isEmpty(payCard)) {
                bank_number.text = "新增绑卡"
                bank_number.setTextColor(Color.parseColor("#4b89ff"))
                bank_number.setOnClickListener {
                    if (AuthType.APP_PAY == businessCode) {
                        toAddCard(businessCode, 121);
                    } else {
                        toAddCard(businessCode, 100);
                    }

                }
            } else {
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoader.a(imageUrl, R.mipmap.ic_card, pay_num_logo)
                } else {
                    pay_num_logo.setImageResource(R.mipmap.ic_card)
                }
                bank_number.setTextColor(Color.parseColor("#000000"))
                bank_number.text = payCard
            }
            if (isOnlySupportBalance) {
                return
            }

            // The chooser is wired only when a default exists, and it lists bank names only.
            // Picking an entry sets the model, id, logo and label and shows the pay dialog again.
            // Unlike the default selection, it does not check the usable flag.
            if (!TextUtils.isEmpty(payCard)) {
                window.findViewById<View>(R.id.choose).setOnClickListener {
                    dismiss()
                    // 调用选择银行卡
                    val cardNames: Array<String?> = arrayOfNulls<String>(cardList.size)
                    for (i in cardList.indices) {
                        cardNames[i] = cardList[i].bankName
                    }
                    mOptionAd1 = AlertDialog.Builder(mActivity.get()!!)
                            .setItems(cardNames) { _, index ->
                                val selected = cardList[index]
                                if (CardType.BALANCE == selected.bankCardType) {
                                    paymentModel = TransferPaytype.BALANCE
                                    bindCardId = ""
                                } else {
                                    paymentModel = TransferPaytype.BANK_CARD
                                    bindCardId = selected.id
                                }
                                imageUrl = selected.bankLogoUrl
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    ImageLoader.a(imageUrl, R.mipmap.ic_card, pay_num_logo)
                                } else {
                                    pay_num_logo.setImageResource(R.mipmap.ic_card)
                                }
                                payCard = selected.bankName
                                bank_number.text = payCard
                                show()
                            }
                            .create()
                    mOptionAd1?.show()
                }
            }
            // switchPayModelList opens the chooser at once; card_list_getCardList uses this after
            // a CHOOSE_CARD validation.
            if (switchPayModelList) {
                window.findViewById<View>(R.id.choose).performClick()
            }

            // Focus goes to the keyboard so digits are accepted without tapping the field first.
            remainingContainer.requestFocus()
        }
    }

    /**
     * Opens CheckPwdActivity for a result. Code 121 turns on credit cards for this launch only and
     * leaves the field untouched, while other codes use the current isSupportCredit. The host
     * Activity receives the result under requestCode.
     */
    internal fun toAddCard(businessCode: String, requestCode: Int, isPaymentModeList: Boolean = false) {
        var isSupportCredit : Boolean = this.isSupportCredit

        when (requestCode) {
            // 服务号支付绑卡时支持信用卡
            121 -> {
                isSupportCredit = true
            }
        }
        // 到添加银行卡控件

        mActivity.get()?.startActivityForResult(Intent(mActivity.get()?.applicationContext, CheckPwdActivity::class.java)
                .putExtra("sourceType", 1)
                .putExtra("isSupportCredit", isSupportCredit)
                .putExtra("businessCode", businessCode)
                .putExtra("cashierDeskBindingCard", isPaymentModeList),
                requestCode)
    }

    /**
     * Opens the find-password screen. When isShowPayDialog is true, the card list reloads 500 ms
     * later without the loader, and a successful reload reopens the pay dialog whatever the user
     * does on that screen.
     */
    internal fun toFindPassword(businessCode:String,isShowPayDialog:Boolean = true) {
        mActivity.get()?.startActivity(
            Intent(
                mActivity.get()?.applicationContext,
                FindPasswordActivity::class.java
            ).putExtra("isSupportCredit", true)
                .putExtra("businessCode", businessCode)
        )
        if (isShowPayDialog) {
            Handler().postDelayed({ getAllCardList(businessCode, false) }, 500)
        }
    }

    /**
     * 转账
     */
    private fun transfer(businessCode: String, pwd: String, activity: Activity) {
        // The shorter overloads fill in PAY_PASSWORD and an empty photo.
        transfer(businessCode, pwd, activity, PayAuthType.PAY_PASSWORD)
    }

    private fun transfer(businessCode: String, pwd: String, activity: Activity, payAuthType: String) {
        transfer(businessCode, pwd, activity, payAuthType, "")
    }

    private fun transfer(
        businessCode: String,
        pwd: String,
        activity: Activity,
        payAuthType: String = PayAuthType.PAY_PASSWORD,
        facePhoto: String = ""
    ) {
        // Sends the transfer with bindCardId, paymentModel, the password or photo and the
        // converted mPayAuthType. SUCCESS closes the dialogs and reports SUCCESS with empty text.
        // EJ0000302 and EJ0000312 open the retry prompts and leave the dialogs open. Any other
        // reply closes them and reports FAIL with the server cause, and a request error reports
        // ExternalFlowable's message.
        val wepayApi =
            RetrofitClient
                .getInstance()
                .create(
                    activity.applicationContext,
                    WepayApi::class.java
                )
        showLoadingDialog(activity)
        wepayApi.transfer(
            RequestBean.Transfer(
                token = Constants.token,
                bindCardId = bindCardId,
                payPassWord = pwd, paymentModel = paymentModel, payAuthType = AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType),
                facePhoto = facePhoto
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    hideLoadingDialog()
                    if (result.status == Status.SUCCESS) {
                        dismissAllDialog()
                        walletPayCallback?.callback(
                            businessCode,
                            Status.SUCCESS,
                            ""
                        )
                    } else if (ErrorCode.EJ0000302 == result.code) {
                        findPassword(
                            Alert2ChooseDialog(),
                            activity,
                            result.cause,
                            businessCode
                        )
                    } else if (ErrorCode.EJ0000312 == result.code) {
                        showFaceResultDialog(
                            activity,
                            businessCode,
                            "抱歉，没有认出你来",
                            result.cause
                        )
                    } else {
                        dismissAllDialog()
                        walletPayCallback?.callback(
                            businessCode,
                            Status.FAIL,
                            result.cause
                        )
                    }
                }, object : ExternalFlowable(activity) {
                    override fun accept(t: Throwable) {
                        super.accept(t)
                        hideLoadingDialog()
                        dismissAllDialog()
                        walletPayCallback?.callback(
                            businessCode,
                            Status.FAIL,
                            mMsg
                        )
                    }
                }
            )
    }

    /**
     * The shorter overloads fill in PAY_PASSWORD and an empty photo.
     */
    private fun withdraw(businessCode: String, pwd: String, activity: Activity) {
        withdraw(businessCode, pwd, activity, PayAuthType.PAY_PASSWORD)
    }

    private fun withdraw(businessCode: String, pwd: String, activity: Activity, payAuthType: String) {
        withdraw(businessCode, pwd, activity, payAuthType, "")
    }

    /**
     * 提现
     */
    private fun withdraw(
        businessCode: String,
        pwd: String,
        activity: Activity,
        payAuthType: String = PayAuthType.PAY_PASSWORD,
        facePhoto: String = ""
    ) {
        // Sends the withdrawal to bindCardId. After a top-level SUCCESS, withholdingStatus decides
        // the report, using Status values. SUCCESS and PROCESS are reported with empty text. FAIL,
        // CANCEL and unknown values report FAIL with errorMessage, else cause, else a fixed text.
        // EJ0000302 and EJ0000312 open the retry prompts, and other failures report FAIL. A
        // request error reports the raw exception message.
        val wepayApi =
            RetrofitClient.getInstance()
                .create(
                    activity.applicationContext,
                    WepayApi::class.java
                )
        showLoadingDialog(activity)
        wepayApi.withdraw(
            RequestBean.Withdraw(
                token = Constants.token,
                bindCardId = bindCardId,
                payPassWord = pwd, payAuthType = AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType),
                facePhoto = facePhoto
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { it ->
                    hideLoadingDialog()
                    val dialog =
                        Alert2ChooseDialog()
                    if (it.status == Status.SUCCESS) {
                        var errorMsg = Status.FAIL
                        var msg = "未知异常"
                        when (it.withholdingStatus) {
                            DepositStatus.FAIL -> {
                                errorMsg = Status.FAIL
                                msg = if (TextUtils.isEmpty(it.cause)) msg else it.cause
                                msg =
                                    if (TextUtils.isEmpty(it.errorMessage)) msg else it.errorMessage
                            }
                            DepositStatus.PROCESS -> {
                                errorMsg = Status.PROCESS
                                msg = ""
                            }
                            DepositStatus.CANCEL -> {
                                errorMsg = Status.FAIL
                                msg = if (TextUtils.isEmpty(it.cause)) msg else it.cause
                                msg =
                                    if (TextUtils.isEmpty(it.errorMessage)) msg else it.errorMessage
                            }
                            DepositStatus.SUCCESS -> {
                                errorMsg = Status.SUCCESS
                                msg = ""
                            }
                            else -> {
                                errorMsg = Status.FAIL
                                msg = if (TextUtils.isEmpty(it.cause)) msg else it.cause
                                msg =
                                    if (TextUtils.isEmpty(it.errorMessage)) msg else it.errorMessage
                            }
                        }
                        dismissAllDialog()
                        walletPayCallback?.callback(
                            businessCode,
                            errorMsg,
                            msg
                        )
                    } else {
                        if (ErrorCode.EJ0000302 == it.code) {
                            findPassword(
                                dialog,
                                activity,
                                it.cause,
                                businessCode
                            )
                        } else if (ErrorCode.EJ0000312 == it.code) {
                            showFaceResultDialog(
                                activity,
                                businessCode,
                                "抱歉，没有认出你来",
                                it.cause
                            )
                        } else {
                            var msg = "未知异常"
                            msg = if (TextUtils.isEmpty(it.cause)) msg else it.cause
                            msg =
                                if (TextUtils.isEmpty(it.errorMessage)) msg else it.errorMessage
                            dismissAllDialog()
                            walletPayCallback?.callback(
                                businessCode,
                                Status.FAIL,
                                msg
                            )
                        }
                    }
                },
                object :
                    ExternalFlowable(activity) {
                    override fun accept(t: Throwable) {
                        super.accept(t)
                        hideLoadingDialog()
                        dismissAllDialog()
                        walletPayCallback?.callback(
                            businessCode,
                            Status.FAIL,
                            t.message
                        )
                    }
                })
    }

    /**
     * Resets wallet state and loads the key if none is cached. When a key is available it reports
     * VERIFY_CERT SUCCESS. Otherwise it opens CertificateActivity with VERIFY_CERT as both codes
     * and sends no callback. init must have run, because the device ID and the files directory
     * come from the host Activity.
     */
    @Throws(IOException::class)
    fun checkCertificate(merchantId: String, walletId: String, requestId: String, token: String) {
        initWallet(merchantId, walletId, requestId, token)
        if (TextUtils.isEmpty(Constants.key)) {
            initFile()
            Constants.key = getPrivateKey(Constants.storePath)
        }
        if (TextUtils.isEmpty(Constants.key)) {
            hideLoadingDialog()
            mActivity.get()?.startActivity(
                Intent(
                    mActivity.get()?.applicationContext,
                    CertificateActivity::class.java
                ).putExtra("toolBarTitle", "安装数字证书")
                    .putExtra(
                        "currentBusinessCode",
                        AuthType.VERIFY_CERT
                    )
                    .putExtra("businessCode", AuthType.VERIFY_CERT)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } else {
            walletPayCallback?.callback(
                AuthType.VERIFY_CERT,
                Status.SUCCESS,
                ""
            )
        }
    }

    /**
     * 检查文件读写权限
     */
    fun checkStoragePermission(mActivity: Activity, result: (Boolean) -> Any) {
        // Reports the grant to result, and an exception thrown by result becomes a FAIL callback.
        // A denial calls result(false), shows a toast and hides the loader. When the user chose
        // never to be asked again, it also opens the app's permission settings.
        AndPermission.with(mActivity)
            .permission(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
            .onGranted {
                try {
                    result(true)
                } catch (e: Exception) {
                    walletPayCallback?.callback(
                        source,
                        Status.FAIL,
                        "Permission Fail:" + e.message
                    )
                    DebugLogUtils.e("Permission", e.message.toString())
                    hideLoadingDialog()
                }
            }
            .onDenied {
                result(false)
                Toast.makeText(
                    mActivity.applicationContext,
                    "存储权限被禁止，被禁止的功能将无法使用，请去设置中打开该权限",
                    Toast.LENGTH_SHORT
                )
                    .show()
                hideLoadingDialog()
                if (AndPermission.hasAlwaysDeniedPermission(
                        mActivity.applicationContext,
                        arrayListOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    )
                ) {
                    AndPermission.permissionSetting(mActivity.applicationContext).execute()
                }
            }
            .start()
    }

    //刷脸
    fun closeFace(mActivity: Activity) {
        // Turns face payment off, handling the loader the same way openFace does.
        // mSettingFaceCallback gets true only for SUCCESS, and false for any other reply or a
        // request error.
        val wepayApi =
            RetrofitClient.getInstance()
                .create(
                    mActivity.applicationContext,
                    WepayApi::class.java
                )
        if (mActivity is BaseActivity) {
            mActivity.showLoadingDialog()
        } else
            showLoadingDialog(mActivity)
        wepayApi.faceScanConfigClose(RequestBean.IsEncryption())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { faceSwitchResultInfo ->
                    if (mActivity is BaseActivity)
                        mActivity.hideLoadingDialog()
                    else
                        hideLoadingDialog()
                    if (faceSwitchResultInfo.status == Status.SUCCESS) {
                        ToastUtil.showToast(mActivity.applicationContext, "关闭成功")
                        mSettingFaceCallback?.onCloseResult(true)
                    } else {
                        mSettingFaceCallback?.onCloseResult(false)
                    }
                },
                object : ExternalFlowable(mActivity) {
                    override fun accept(t: Throwable) {
                        super.accept(t)
                        hideLoadingDialog()
                        mSettingFaceCallback?.onCloseResult(false)
                    }
                }
            )
    }

    //删除本地证书文件
    fun deleteCer(
        context: Context,
        merchantId: String,
        walletId: String
    ):Boolean {
        // Rebuilds the path initFile uses from walletId and the current Android ID, creating the
        // folder if it is missing, then deletes the file. It returns true whenever no file
        // remains, including when none existed, and only then clears the cached key texts.
        val dir =
            context.filesDir.path + "/" + SHA256Utils.getSHA256StrJava(
                "pay_sdk"
            ) + SHA256Utils.getSHA256StrJava("wallet_${walletId}_" + "sdk")

        var storagePath = File(dir)
        storagePath.mkdirs()
        var path = storagePath.absolutePath
        val key: String =
            SHA256Utils.getSHA256StrJava("5upay_" + SystemUtils.getAndroidId(context) + "sdk")
        val file = File(path, key)
        file.delete()
        if (!file.exists()) {
            Constants.key = ""
            Constants.publicKey = ""
            return true
        } else {
            return false
        }
    }

    /**
     * Label of the selected payment method in the pay dialog; when it is empty there, the add-card
     * link shows instead.
     */
    var payCard: String? = null

    /**
     * Hides the loader if it is showing, drops the singleton and clears the cached key texts. The
     * next getInstance builds a fresh object that needs init again, and any errors are only
     * logged.
     */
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

    /**
     * Closes the pay dialog, the chooser and the check-password dialog if they are showing, then
     * drops all three references and the slid content view. The loading indicator is left alone.
     */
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
        // The shorter overloads fill the remaining arguments with empty strings and no service
        // callback.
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
            // Each parameter check throws ExceptionInInitializerError, which is an Error rather
            // than an Exception, so a host that catches only Exception does not catch it.
            throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,\u68c0\u67e5\u4f60\u8bbe\u7f6e\u7684\u53c2\u6570\u662f\u5426\u6b63\u786e")
        }
        if (TextUtils.isEmpty(AuthTypeName.valueOf(source).code)){
            throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,\u68c0\u67e5\u4f60\u8bbe\u7f6e\u7684\u53c2\u6570\u662f\u5426\u6b63\u786e")
        } else {
            sourceName = AuthTypeName.valueOf(source).code
        }
        // Reading the lateinit mActivity before init throws before this comparison runs, so
        // calling init first is the real precondition.
        if(null == mActivity){
            throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,\u68c0\u67e5\u4f60\u8bbe\u7f6e\u7684\u53c2\u6570\u662f\u5426\u6b63\u786e")
        }
        // The host must register walletPayCallback before evoking; the registered object is
        // wrapped at the end of this method.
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
            // Only MANUAL_CHECK_CER may run with an empty token, since initKey answers it without
            // using the token.
            if (source != AuthType.MANUAL_CHECK_CER){
                throw ExceptionInInitializerError("\u94b1\u5305\u521d\u59cb\u5316\u5931\u8d25,token\u4e0d\u80fd\u4e3a\u7a7a")
            }
        }


        // The ids and source are written to the debug log only in debug mode.
        if(ConfigConstants.isDebug){
            DebugLogUtils.i("merchantId=$merchantId walletId=$walletId source=$source")
        }

        mServicePayCallback=servicePayCallback

        mCheckPwdAuthType = checkPwdAuthType

        // 接口请求动画展示的Activity
        start = System.currentTimeMillis()
        LogUtil.d("\u8c03\u8d77SDK${sourceName}\u4e1a\u52a1\u7684\u5f00\u59cb\u65f6\u95f4:$start")
        // A new loader is built for the current host Activity on every evoke.
        mDialog = LoadingDialog(mActivity.get())
        // The fields are stored before the loader, initWallet and the permission request below.
        // initWallet must come before getPermission, because initFile and getPrivateKey, reached
        // from the grant handler, read the wallet and device values it writes.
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

        // Right after this log the callback is wrapped in a proxy that implements every interface
        // of the host's callback class. From then on, any callback reaches the host through
        // CallBackInvocationHandler.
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

        // Needs a live host Activity and stored merchant and wallet ids; without them it only
        // closes the dialogs. After a successful delete it opens CertificateActivity with the
        // stored token and source.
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
        // The shorter overloads default to no loader and a closed chooser.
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
        // The reply is used only when both queryStatus and status are SUCCESS. In that case
        // cardList is cleared and then replaced when the server sends cards, the balance is
        // updated when given, credit support is recomputed and the pay dialog opens. Otherwise a
        // one-button message dialog shows the cause. A request error only hides the loader, and
        // neither failure path sends a callback.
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
                            // An empty or null list leaves cardList empty, so the pay dialog then
                            // shows the add-card link.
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

    /**
     * Unrecorded steps appear as empty lines between the newlines.
     */
    fun getEvokeTime(): String {
        return "$validateTokenTimeText\n$authSourceTimeText\n$walletQueryTimeText\n$cardListTimeText\n$payDialogTimeText"
    }

    /**
     * Delegates using the stored merchant and wallet ids, which become empty when unset, and an
     * empty token.
     */
    fun getPermissionCheckCer(activity: Activity, currentBusinessCode: String, businessCode: String) {
        getPermissionCheckCer(activity, merchantId ?: "", walletId ?: "", "")
    }

    /**
     * 申请存储和摄像头权限，通过后打开人脸识别弹窗
     */
    fun getFacePermission(mActivity: Activity, businessCode: String, parent: View?) {
        // Asks for storage and camera access and starts the liveness flow when granted; an
        // exception there reports FAIL. A denial shows a toast and hides the loader without a
        // callback.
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

    /**
     * Runs checkCertificate once storage access is granted. Its exceptions, such as an IOException
     * from creating the store file, become a FAIL callback.
     */
    fun getPermissionCheckCer(mActivity: Activity, merchantId: String, walletId: String, token: String) {
        AndPermission.with(mActivity)
                .permission(
                        arrayOf(
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE"
                        )
                ).onGranted {
                    try {
                        checkCertificate(merchantId, walletId, "", token)
                    } catch (e: Exception) {
                        walletPayCallback?.callback(source, Status.FAIL, "Permission Fail:" + e.message)
                        DebugLogUtils.e("Permission", e.message.toString())
                        hideLoadingDialog()
                    }

                }.onDenied {
                    Toast.makeText(
                        mActivity.applicationContext,
                        "存储权限被禁止，被禁止的功能将无法使用，请去设置中打开该权限",
                        Toast.LENGTH_SHORT
                    ).show()
                    hideLoadingDialog()
                    if (AndPermission.hasAlwaysDeniedPermission(
                            mActivity.applicationContext,
                            arrayListOf(
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE"
                            )
                        )
                    ) {
                        AndPermission.permissionSetting(mActivity.applicationContext).execute()
                    }
                }.start()
    }

    /**
     * 获取SDK版本号
     */
    fun getSdkVersion() :String {
        return "1.1.2"
    }
    /**
     * 日志回调接口
     */
    fun setLogCallback(logCallback: LogCallback?) {
        this.logCallback = logCallback
    }

    /**
     * Takes the first pending auth item off authList and opens its screen: AUTH_USER opens
     * authentication, AUTH_PERSON opens live detection through goLiveDetect and AUTH_IDCARD_PIC
     * opens ID card upload. With no pending item it calls validateAndQueryInfo again, with code as
     * the source and businessCode as the next business, which reloads the auth list. A null
     * businessCode throws NullPointerException instead.
     */
    fun goAuth(token: String, code: String?, businessCode: String?, isPassword:Boolean) {
        if (authList.isNotEmpty()) {
            val current = authList[0]
            authList.remove(current)
            // Matching uses contains, so an item holding one of these names as part of a longer
            // text also matches.
            if (current.contains("AUTH_USER")) {
                mActivity.get()?.startActivity(
                        Intent(mActivity.get()?.applicationContext, AuthenticationActivity::class.java)
                                .putExtra(
                                        "tokenId",
                                        token
                                ).putExtra("toolBarTitle", "身份认证")
                                .putExtra(
                                        "businessCode",
                                        code
                                ).putExtra("currentBusinessCode", businessCode)
                                .putExtra("isPassword", isPassword)
                )
                return
            } else if (current.contains("AUTH_PERSON")) {
                goLiveDetect(token, code, businessCode, isPassword)
                return
            } else if (current.contains("AUTH_IDCARD_PIC")) {
                mActivity.get()?.startActivity(
                        Intent(mActivity.get()?.applicationContext, UploadIdCardActivity::class.java)
                                .putExtra(
                                        "tokenId",
                                        token
                                ).putExtra("toolBarTitle", "上传身份证")
                                .putExtra(
                                        "businessCode",
                                        code
                                ).putExtra("currentBusinessCode", businessCode)
                                .putExtra("isPassword", isPassword)
                )
                return
            } else if (businessCode == null) {
                throw NullPointerException()
            }
        } else {
            if (businessCode == null) {
                throw NullPointerException()
            }
        }
        validateAndQueryInfo((token), code, businessCode)
    }

    /**
     * SDK初始化
     */
    fun init(activity: Activity) {
        // Must run before evoke and before any other method that reads mActivity. Each call
        // replaces the held Activity and reconfigures RetrofitClient.
        mActivity = WeakReference<Activity>(activity)
        initRetrofitClient()
    }

    /**
     * Hides the loader if it is showing and clears the weak reference, so init has to run again
     * before another flow starts.
     */
    fun releaseActivity() {
        try {
            if (mActivity.get() != null) {
                if ((!mActivity.get()!!.isDestroyed) && (mDialog!= null) && (mDialog?.isShowing== true)) {
                    mDialog?.dismiss()
                }
            }
            mActivity.clear()
        } catch (e: Exception) {
            LogUtil.i("releaseActivity fail:" + e.message)
        }
    }

    /**
     * Omitted arguments default to the current values, so Java callers can change only the leading
     * ones. The values are later passed to Color.parseColor, which accepts forms such as "#RRGGBB"
     * and throws on text it cannot parse.
     */
    @JvmOverloads
    fun setColor(
        buttonColor: String = Constants.buttonColor,
        toolBarColor: String = Constants.toolBarColor,
        buttonTextColor: String = Constants.buttonTextColor,
        toolBarTextColor: String = Constants.toolBarTextColor
    ) {
        Constants.buttonColor = buttonColor
        Constants.toolBarTextColor = toolBarTextColor
        Constants.buttonTextColor = buttonTextColor
        Constants.toolBarColor = toolBarColor
    }

    fun setIsRandomKeyboard(isRandomKeyboard: Boolean) {
        Constants.isRandomKeyboard = isRandomKeyboard
    }

    /**
     * 设置是否开启SDK调试模式
     */
    fun setDebug(isDebug: Boolean) {
        ConfigConstants.isDebug = isDebug
    }

    /**
     * Writes the global Constants values. The pay dialog reads the instance field
     * isOnlySupportBalance, which validateAndQueryInfo sets from the order's payment model.
     */
    fun setOnlySupportBalance(isOnlySupportBalance: Boolean, sourceList: ArrayList<String>) {
        Constants.isOnlySupportBalance = isOnlySupportBalance
        Constants.sourceList = sourceList
    }

    /**
     * Picks one of four known environment names, and any other name gets the same addresses as
     * "pro". Only Constants changes, so the request configuration built by init keeps its base
     * address unless init runs again afterwards.
     */
    fun setEnvironment(environment: String) {
        when (environment) {
            "dev" -> {
                Constants.baseUrl = "https://dev-api.paysdk.example/"
                Constants.h5Url = "https://dev-merchant.payment.example/agreement/privacyPolicy.html"
                Constants.serviceAgreementUrl = "https://dev-merchant.payment.example/agreement/serviceAgreement.html"
            }
            "qa" -> {
                Constants.baseUrl = "https://qa-api.payment.example/"
                Constants.h5Url = "https://qa-merchant.payment.example/agreement/privacyPolicy.html"
                Constants.serviceAgreementUrl = "https://qa-merchant.payment.example/agreement/serviceAgreement.html"
            }
            "uat" -> {
                Constants.baseUrl = "https://uat-api.payment.example/"
                Constants.h5Url = "https://uat-merchant.payment.example/agreement/privacyPolicy.html"
                Constants.serviceAgreementUrl = "https://uat-merchant.payment.example/agreement/serviceAgreement.html"
            }
            "pro" -> {
                Constants.baseUrl = "https://api.payment.example/"
                Constants.h5Url = "https://merchant.payment.example/agreement/privacyPolicy.html"
                Constants.serviceAgreementUrl = "https://merchant.payment.example/agreement/serviceAgreement.html"
            }
            else -> {
                Constants.baseUrl = "https://api.payment.example/"
                Constants.h5Url = "https://merchant.payment.example/agreement/privacyPolicy.html"
                Constants.serviceAgreementUrl = "https://merchant.payment.example/agreement/serviceAgreement.html"
            }
        }
    }

    @JvmOverloads
    fun setToolBarBackImg(toolBarBackImgColor: Int = Constants.toolBarBackImgColor) {
        Constants.toolBarBackImgColor = toolBarBackImgColor
    }

    /**
     * Opens the ID card upload screen with VERIFY_CERT as both codes and no token.
     */
    fun startUploadIdCard() {
        mActivity.get()?.startActivity(
                Intent(mActivity.get()?.applicationContext, UploadIdCardActivity::class.java)
                        .putExtra("currentBusinessCode", AuthType.VERIFY_CERT)
                        .putExtra("businessCode", AuthType.VERIFY_CERT).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        )
        )
    }
    /**
     * Records the parent view, launches the liveness Activity, registers the result callback in
     * SharedState and slides parent off to the left after 50 ms. SUCCESS turns the image into
     * Base64 and submits it with FACE_SCAN through the call that matches businessCode; an
     * unmatched code does nothing. FAIL and INIT_FAIL show the result dialog with the message, and
     * any other state slides the view back.
     */
    fun startFaceDialog(activity: Activity, businessCode:String, parent : View?) {
        try {
            this.mDialogContentView= parent
            activity.startActivity(Intent(activity, SilentLivenessDialog::class.java))
            // Launching an Activity returns before that Activity starts, so this callback is in
            // place before the liveness screen can report.
            SharedState.livenessCallback = LivenessResultCallback { state, message, imagePath ->
                if (state == "SUCCESS") {
                    // If the image cannot be turned into Base64, the user sees the face result
                    // dialog and no request is sent.
                    val base64 = ImageUtil.imageToBase64(imagePath)
                    if (base64 != null) {
                        when (businessCode) {
                            AuthType.TRANSFER -> this.transfer(
                                businessCode,
                                "", activity!!, PayAuthType.FACE_SCAN, base64)
                            AuthType.RECHARGE -> this.deposit(
                                businessCode,
                                "", activity!!, PayAuthType.FACE_SCAN, base64)
                            AuthType.WITHHOLDING -> this.withdraw(
                                businessCode,
                                "", activity!!, PayAuthType.FACE_SCAN, base64)
                            AuthType.REDPACKET -> this.redEnvelope(
                                businessCode,
                                "", activity!!, PayAuthType.FACE_SCAN, base64)
                            AuthType.ONLINEPAY -> this.onlinePay(
                                businessCode,
                                "", activity!!, PayAuthType.FACE_SCAN, base64)
                            AuthType.APP_PAY -> this.onAppPay(
                                businessCode,
                                "", activity!!, PayAuthType.FACE_SCAN, base64)
                            AuthType.VALIDATE_PASSWORD -> this.checkPwd(
                                businessCode,
                                "", activity!!, PayAuthType.FACE_SCAN, base64)
                            AuthType.ACCESS_SAFETY_OPEN_FACE -> this.openFace(
                                businessCode,
                                activity!!, base64)
                        }
                    } else {
                        showFaceResultDialog(activity, businessCode, "人脸图片获取失败")
                    }
                } else if (state == "FAIL"|| state == "INIT_FAIL") {
                    showFaceResultDialog(activity, businessCode, message)
                } else {
                    if (mDialogContentView != null) {
                        enterCenter(mDialogContentView!!)
                    }
                }
            }
            // A null parent, as passed by getFacePassport, skips the slide.
            if (parent != null) {
                parent.postDelayed({
                    moveToLeft(parent)
                }, 50)
            }
        } catch (e: Exception) {
            walletPayCallback?.callback(source, Status.FAIL, "Permission Fail:" + e.message)
            DebugLogUtils.e("Permission", e.message.toString())
            hideLoadingDialog()
        }

    }

    /**
     * 对token进行校验，同时查询余额以及绑卡数据等数据
     */
    fun validateAndQueryInfo(token: String, source: String?, nextBusinessCode: String = "") {
        // Validates the token and loads order, wallet and card data in one request, then decides
        // the next step. businessCodeP is source, or FIRSTSET_PASSWORD when no password exists.
        // phoneAuth is source unless nextBusinessCode is given and differs. For example, source
        // TRANSFER with no password and no nextBusinessCode calls passHandle with
        // FIRSTSET_PASSWORD and TRANSFER as the next business.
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
                // The loader is already hidden, and after both callbacks get the cause no dialog
                // or screen follows.
                if (payInfo.status != Status.SUCCESS) {   // 令牌被拒（如别人的订单）：把原因交给接入方
                    getWalletPayCallback()?.callback(source, Status.FAIL, payInfo.cause)
                    mServicePayCallback?.callback(source, Status.FAIL, payInfo.cause)
                    return@Consumer
                }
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
                // A balance-only payment model sets isOnlySupportBalance. Only initWallet clears
                // it, so it holds for the rest of that evoke.
                if ("BALANCE" == payInfo.paymentModel) {
                    isOnlySupportBalance = true
                }
                if (!isPassword) {
                    businessCodeP = AuthType.FIRSTSET_PASSWORD
                }
                if (!TextUtils.isEmpty(nextBusinessCode) && businessCodeP != nextBusinessCode) {
                    phoneAuth = nextBusinessCode
                }
                // An empty wallet balance is stored as "0.00" so the pay dialog can still parse
                // it.
                if (payInfo.wallet != null) {
                    Constants.REALNAME = payInfo.wallet.nameDesc
                    Constants.idCardNoDesc = payInfo.wallet.idCardNoDesc
                    Constants.mobileDesc = payInfo.wallet.mobileDesc
                    Constants.balance =
                        if (TextUtils.isEmpty(payInfo.wallet.balance)) "0.00" else payInfo.wallet.balance
                }
                // Pending auth items stop the flow here: goAuth opens the first one, and the
                // cards, fee and passHandle steps below are skipped.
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
                }
                // Cards are replaced only by a non-empty list; otherwise cardList keeps its
                // previous contents, which initWallet empties at each evoke.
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
                    businessCodeP!!,
                    isPassword,
                    phoneAuth!!,
                    payAuthType = payInfo.payAuthType,
                    walletSafety = payInfo.walletSafety
                )
            }, object : ExternalFlowable(mActivity.get()!!) {
                // This handler does not call ExternalFlowable's accept. It hides the loader and
                // sends the raw exception message to both callbacks.
                override fun accept(ex: Throwable) {
                    hideLoadingDialog()
                    getWalletPayCallback()?.callback(source, Status.FAIL, ex.message)
                    mServicePayCallback?.callback(source, Status.FAIL, ex.message)
                }
            })
    }

    /**
     * 接入方设置当次交易的结果回调
     */
    fun setWalletPayCallback(walletPayCallback: WalletPayCallback?) {
        // Must be called before evoke, which rejects a null value and then replaces it with its
        // proxy. Setting it again later installs the new object without the proxy until the next
        // evoke.
        this.walletPayCallback = walletPayCallback
    }

    fun getWalletPayCallback(): WalletPayCallback? = walletPayCallback

    /**
     * 记录选中的支付卡
     */
    fun setMPosition(position: Int) {
        mPosition = position
    }

    /**
     * 设置支付方式（余额或银行卡）
     */
    fun setPaymentModel(paymentModel: String) {
        // Expects a TransferPaytype value. showPayDialog overwrites it whenever it picks a default
        // or chosen method.
        this.paymentModel = paymentModel
    }

    /**
     * 结束当次业务，把状态和原因回调给接入方
     */
    private fun error(cause: String, state: String) {
        // Sends state and cause with the current source. The pay dialog's close paths use it with
        // the CANCEL text and FAIL.
        walletPayCallback?.callback(source, state, cause)
    }

    /**
     * 日志：调试输出，并交给接入方的 LogCallback
     */
    private fun saveLog(message: String) {
        // Each message goes to the debug log and then to the host's LogCallback, if one is set.
        LogUtil.d(message)
        logCallback?.log(message)
    }

    /**
     * 身份校验通过后重新查询卡列表，打开支付框的选卡列表
     */
    private fun card_list_getCardList(isShowLoading: Boolean) {
        // Reloads cards for the current source, or for an empty code when source is null, with the
        // chooser opening straight away.
        getAllCardList(source ?: "", isShowLoading, true)
    }

    /**
     * 支付框里的验证：passport 为 FACE_SCAN 时去刷脸（刷脸成功后提交），否则它就是输入的支付密码，按业务提交
     */
    private fun getFacePassport(passport: String, businessCode: String, switchPayModelList: Boolean) {
        // Stops if the host Activity is gone. A FACE_SCAN passport starts liveness with no view to
        // slide, and the submission happens later from startFaceDialog's callback. Any other
        // passport is the typed password and goes to the call for businessCode; RECHARGE and
        // unknown codes go to deposit.
        val activity = mActivity.get() ?: return
        if (PayAuthType.FACE_SCAN == passport) {
            getFacePermission(activity, businessCode, null)
            return
        }
        when (businessCode) {
            AuthType.WITHHOLDING -> withdraw(businessCode, passport, activity)
            AuthType.TRANSFER -> transfer(businessCode, passport, activity)
            AuthType.REDPACKET -> redEnvelope(businessCode, passport, activity)
            AuthType.APP_PAY -> onAppPay(businessCode, passport, activity)
            AuthType.ONLINEPAY -> onlinePay(businessCode, passport, activity)
            else -> deposit(businessCode, passport, activity)
        }
    }

    // 各业务的验证入口都是 getFacePassport
    private fun getSubmitPassport(passport: String, businessCode: String, switch: Boolean) = getFacePassport(passport, businessCode, switch)
    private fun getWithDrawPassport(passport: String, businessCode: String, switch: Boolean) = getFacePassport(passport, businessCode, switch)
    private fun getSubmitWithDrawPassport(passport: String, businessCode: String, switch: Boolean) = getFacePassport(passport, businessCode, switch)
    private fun getTransferPassport(passport: String, businessCode: String, switch: Boolean) = getFacePassport(passport, businessCode, switch)
    private fun getSubmitTransferPassport(passport: String, businessCode: String, switch: Boolean) = getFacePassport(passport, businessCode, switch)
    private fun getRedpacketPassport(passport: String, businessCode: String, switch: Boolean) = getFacePassport(passport, businessCode, switch)
    private fun getAppPayPassport(passport: String, businessCode: String, switch: Boolean) = getFacePassport(passport, businessCode, switch)
    private fun getOnlinePayPassport(passport: String, businessCode: String, switch: Boolean) = getFacePassport(passport, businessCode, switch)

    companion object {
        private var INSTANCE: WalletPay? = null

        @JvmStatic
        fun getInstance(): WalletPay {
            // Creates the instance inside a lock on the class when none exists, and returns the
            // same one until destroy sets it back to null.
            if (INSTANCE == null) {
                synchronized(WalletPay::class.java) {
                    INSTANCE = WalletPay()
                }
            }
            return INSTANCE!!
        }

        // Kotlin property form of getInstance; @JvmName makes its getter visible to Java as
        // instance().
        val instance: WalletPay
            @JvmName("instance") get() = getInstance()

        // 类似于半模态的快捷支付界面延时处理
        private const val DELAYED_SHOW_PAY_DIALOG_TIME = 500L

        // 用户关闭支付框：回调给接入方的原因和状态
        private const val C_CANCEL = "CANCEL|用户取消"
        // The status sent with C_CANCEL when the user closes the pay dialog.
        private const val STATE_FAIL = Status.FAIL

    }
}
