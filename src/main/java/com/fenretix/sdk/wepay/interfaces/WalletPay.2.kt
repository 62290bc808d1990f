package com.fenretix.sdk.wepay.interfaces

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast

import com.fenretix.crypt.core.java.utils.Base64
import com.fenretix.crypt.core.java.utils.Md5Util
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
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.ui.activity.HtcjActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdk.wepay.utlis.AuthTypeConvertUtils
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.fenretix.sdk.wepay.utlis.getScreenWidth
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.lang.ref.WeakReference
import java.security.Key
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Enumeration
import java.util.concurrent.locks.ReentrantLock

class WalletPay {

    private var source: String? = null

    //转现金  跳转到相应界面承载  跳转地址   提现，转账，绑卡，一键开通，解绑
    private lateinit var mActivity: WeakReference<Activity>

    private var mDialog: LoadingDialog? = null

    private var token: String? = null

    private var walletPayCallback: WalletPayCallback? = null

    private var start: Long = 0

    private val lock = ReentrantLock(true)

    //密码or人脸
    private var mPayAuthType: String? = null

    private var sourceName: String? = null

    var bindCardId: String? = null

    interface ServicePayCallback {
        fun callback(source: String, status: String, errorMessage: String)
    }

    interface WalletPayCallback {
        fun callback(source: String, status: String, errorMessage: String)
    }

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
        val retrofitClient =
            RetrofitClient.getInstance().create(activity.applicationContext, WepayApi::class.java)
        showLoadingDialog(activity)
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
                        walletPayCallback?.callback(
                            businessCode,
                            deposit,
                            tips
                        )
                    } else {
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
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    /**
     * 找回密码弹框
     */
    private fun findPassword(
        alert2ChooseDialog: Alert2ChooseDialog,
        mActivity: Activity,
        cause: String,
        businessCode: String
    ) {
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

    private fun getKeyString(key: Key): String {
        val keyBytes = Base64.encodeBase64(key.encoded)
        return String(keyBytes)
    }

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

    private fun goLiveDetect(token: String?, code: String, businessCode: String, isPassword: Boolean) {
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
        val path = Environment.getExternalStorageDirectory().path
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

    companion object {
        private var INSTANCE: WalletPay? = null

        fun getInstance(): WalletPay {
            if (INSTANCE == null) {
                synchronized(WalletPay::class.java) {
                    INSTANCE = WalletPay()
                }
            }
            return INSTANCE ?: throw NullPointerException()
        }
    }
}
