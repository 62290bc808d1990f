package com.fenretix.sdk.wepay.interfaces

import sdk.wallet.core.lib.base.util.SharedState
import sdk.wallet.core.lib.module.face.liveness.callback.LivenessResultCallback
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.fenretix.sdk.wepay.constant.ConfigConstants
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.other.liveness.silent.SilentLivenessDialog
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardActivity
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.ImageUtil
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.yanzhenjie.permission.AndPermission
import java.lang.ref.WeakReference

class WalletPay {
    private lateinit var mActivity: WeakReference<Activity>
    var mPosition: Int = 0
    var mSettingFaceCallback: SettingActivity.SwitchFaceCallBack? = null
    var start: Long = 0
    private var mDialog: LoadingDialog? = null
    private var mDialogContentView: View? = null
    var requestId: String? = null
    lateinit var payCard: String
    lateinit var paymentModel: String
    private var authList: ArrayList<String> = ArrayList()
    var token: String? = null
    var merchantId: String? = null
    var walletId: String? = null
    var source: String? = null
    private var logCallback: LogCallback? = null

    /**
     * 任务执行结果回调接口
     */
    var walletPayCallback: WalletPayCallback? = null

    interface WalletPayCallback {
        fun callback(source : String?, status : String?, errorMessage : String?)
    }

    interface LogCallback {
        fun log(message : String?)
    }
    fun getPermissionCheckCer(mActivity: Activity, merchantId: String, walletId: String, token: String) {
        AndPermission.with(mActivity)
                .permission(
                        arrayOf(
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE"
                        )
                ).onGranted {
                    try {
                        checkCertificate(merchantId, walletId, token)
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

    fun goAuth(token: String, code: String?, businessCode: String?, isPassword:Boolean) {
        if (authList.isNotEmpty()) {
            val current = authList[0]
            authList.remove(current)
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
        mActivity = WeakReference<Activity>(activity)
        initRetrofitClient()
    }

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

    fun setOnlySupportBalance(isOnlySupportBalance: Boolean, sourceList: ArrayList<String>) {
        Constants.isOnlySupportBalance = isOnlySupportBalance
        Constants.sourceList = sourceList
    }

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

    fun startUploadIdCard() {
        mActivity.get()?.startActivity(
                Intent(mActivity.get()?.applicationContext, UploadIdCardActivity::class.java)
                        .putExtra("currentBusinessCode", AuthType.VERIFY_CERT)
                        .putExtra("businessCode", AuthType.VERIFY_CERT).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        )
        )
    }
    fun startFaceDialog(activity: Activity, businessCode:String, parent : View?) {
        try {
            this.mDialogContentView= parent
            activity.startActivity(Intent(activity, SilentLivenessDialog::class.java))
            SharedState.livenessCallback = LivenessResultCallback { state, message, imagePath ->
                if (state == "SUCCESS") {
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
}
