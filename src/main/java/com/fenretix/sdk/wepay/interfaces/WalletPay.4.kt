package com.fenretix.sdk.wepay.interfaces

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.ExternalFlowable
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdk.wepay.ui.view.keyboard.KeyboardView
import com.fenretix.sdk.wepay.ui.view.keyboard.PasswordEditText
import com.fenretix.sdk.wepay.utlis.AuthTypeConvertUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class WalletPay private constructor() {
    private val lock = ReentrantLock(true)
    private var mDialog: LoadingDialog? = null
    private var mDialogContentView: View? = null

    private lateinit var mActivity: WeakReference<Activity>
    private var checkPwdDialog: AlertDialog? = null
    var token:String? = null
    var bindCardId: String? = null
    var walletPayCallback: WalletPayCallback? = null
    private var paymentModel: String? = null

    interface WalletPayCallback {
        fun callback(source: String?, status: String?, errorMessage: String?)
    }

    companion object {
        private var INSTANCE: WalletPay? = null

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
            .subscribe(RedEnvelopeSubscriber(this, businessCode, mActivity), object :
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
    private var mPayAuthType: String? = PayAuthType.PAY_PASSWORD
    private fun showCheckPwdDialog(businessCode: String, defaultPayAuthType: String = PayAuthType.FORCE_PAY_PASSWORD) {
        checkPwdDialog = AlertDialog.Builder(mActivity.get()!!).create()
        checkPwdDialog?.let { dialog ->
            mDialog?.window?.decorView?.setOnSystemUiVisibilityChangeListener {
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
            when (mPayAuthType) {
                PayAuthType.PAY_PASSWORD -> {
                    //切换为人脸
                    switchFaceText.text = mActivity.get()!!.getString(R.string.use_face)
                    checkTitleTv.text = mActivity.get()!!.getString(R.string.pwd)
                    confirmPayBtn.visibility = View.VISIBLE
                    editText.visibility = View.VISIBLE
                    keyboardView.visibility = View.VISIBLE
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
    private fun showFaceResultDialog(
        activity: Activity?,
        businessCode: String,
        msg: String,
        msg2: String? = null
    ) {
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
     * 关闭全部弹窗
     */
    fun dismissAllDialog() {
        hideLoadingDialog()
        scanAnimView?.pauseAnimation()
        resumeCam()
        scanCameraView?.visibility = View.GONE
        scanAnimView?.visibility = View.GONE
        if (checkPwdDialog != null) {
            checkPwdDialog!!.dismiss()
        }
        if (faceDialog != null) {
            faceDialog!!.dismiss()
        }
        faceUserView = null
        scanCameraView = null
        scanAnimView = null
        Handler(Looper.getMainLooper()).postDelayed({
            setCamNecessary()
        }, 3000)
    }

}
