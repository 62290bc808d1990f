package com.fenretix.sdk.wepay.interfaces

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.DepositStatus
import com.fenretix.sdk.wepay.net.bean.ErrorCode
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.ExternalFlowable
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.AuthTypeConvertUtils
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.fenretix.sdk.wepay.utlis.ToastUtil
import com.yanzhenjie.permission.AndPermission
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

class WalletPay private constructor() {

    companion object {

        var INSTANCE: WalletPay? = null

        fun getInstance(): WalletPay {
            if (INSTANCE == null) {
                synchronized(WalletPay::class.java) {
                    INSTANCE = WalletPay()
                }
            }
            return INSTANCE!!
        }
    }

    interface WalletPayCallback {
        fun callback(source: String, status: String, errorMessage: String?)
    }

    var walletPayCallback: WalletPayCallback? = null

    lateinit var mActivity: WeakReference<Activity>
    //响应
    var mSettingFaceCallback: SettingActivity.SwitchFaceCallBack? = null
    lateinit var source: String
    lateinit var token: String
    var start = 0L
    lateinit var bindCardId: String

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

    lateinit var paymentModel: String
    lateinit var mPayAuthType: String

    /**
     * 转账
     */
    private fun transfer(businessCode: String, pwd: String, activity: Activity) {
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
                totalFee = bindCardId,
                payPwd = pwd, paymentModel = paymentModel, payAuthType = AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType),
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
                totalFee = bindCardId,
                payPwd = pwd, payAuthType = AuthTypeConvertUtils.authTypeToNetWork(mPayAuthType),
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
        val dir =
            Environment.getExternalStorageDirectory().path + "/" + SHA256Utils.getSHA256StrJava(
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

}
