/*
 * Runs an identity check where the user enters an ID number and an SMS code, and the intent extra
 * "isCer" picks one of two flows: plain user authentication, or issuing a device certificate.
 * TextWatchers set up in setContentView copy the two fields into idNum and msgCode, which sure
 * validates before it calls the server. send and initSend start a 60-second countdown on the send
 * button, run by the handle Handler. In the certificate flow, generateCert writes the returned PFX
 * to Constants.storePath and loads its private key into Constants.key through getPrivateKey. After
 * the user confirms a dialog, the flow either fires the WalletPay callback or continues through
 * WalletPay. Every request is subscribed on the io scheduler, observed on the main thread, and
 * reports errors to FailedFlowable.
 */
package com.fenretix.sdk.wepay.ui.activity

import lib.core.common.util.codec.pfx.PfxDecoder
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenretix.crypt.core.java.utils.Base64
import com.fenretix.crypt.core.java.utils.Md5Util
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.view.ClearEditTextView
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.ActivityManager
import com.fenretix.sdk.wepay.utlis.FileUtils
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.fenretix.sdk.wepay.utlis.SystemUtils
import com.fenretix.sdk.wepay.utlis.ToastUtil
import com.fenretix.sdk.wepay.utlis.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.FileInputStream
import java.security.Key
import java.security.KeyStore
import java.security.PrivateKey

// 认证界面
class AuthenticationActivity : BaseActivity() {

    /**
     * Id of the SMS code last issued. It starts from the intent extra and is replaced by each
     * successful send response. authUser and generateCert send it together with the typed code.
     */
    internal var kaptchaId: String = ""
    //短信验证码
    private var msgCode: String = ""
    //身份证号
    private var idNum = ""
    //姓名
    private var name = ""

    /**
     * Countdown driver: each message's what holds the seconds still to show. Starting at 59 after
     * "60s" is shown, the button reads 59s, 58s and so on, one per second.
     */
    @SuppressLint("HandlerLeak")
    internal var handle: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            val what = msg!!.what
            // Each positive value reposts itself with what - 1 after 1000 ms. When it reaches 0,
            // no message is posted, so the chain stops and the button becomes usable again with
            // the retry text.
            if (what > 0) {
                findViewById<Button>(R.id.webox_btn_authentication_send).text = "$what" + "s"
                sendEmptyMessageDelayed(what - 1, 1000)
            } else {
                findViewById<Button>(R.id.webox_btn_authentication_send).text = getString(R.string.send_kaptcha_again)
                findViewById<Button>(R.id.webox_btn_authentication_send).setTextColor(Color.parseColor("#1494fc"))
                findViewById<Button>(R.id.webox_btn_authentication_send).isEnabled = true
            }
        }
    }

    /**
     * In the certificate flow a code counts as already sent when the screen opens, so the
     * countdown starts at once. Its kaptchaId comes from the intent.
     */
    override fun fetchData() {
        val isCer = intent.getBooleanExtra("isCer", false)
        if (isCer) {
            initSend()
        }
    }

    /**
     * 重写父类方法
     * 设置ActionBar
     */
    override fun initActionBar() {
        findViewById<TextView>(R.id.webox_toolbar_name).setText("身份验证")
        super.initActionBar()
    }

    /**
     * Does the same as the success path in send, but takes kaptchaId from the intent instead of
     * from a server reply.
     */
    fun initSend() {
        findViewById<Button>(R.id.webox_btn_authentication_send).text = "60s"
        findViewById<Button>(R.id.webox_btn_authentication_send).isEnabled = false
        kaptchaId = intent.getStringExtra("kaptchaId")
        handle.sendEmptyMessageDelayed(59, 1000)
        // The confirm button stays disabled from setContentView until a code has been requested
        // here or in send.
        btnInstallIsClick(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Asks for a new SMS code. The non-certificate flow calls sendCaptcha for Constants.walletId,
     * and the certificate flow calls authSms. On success, both lock the send button, store the new
     * kaptchaId and start the countdown.
     */
    fun send(view: View) {
        showLoadingDialog()
        val walletApi = RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)

        // Unlike fetchData and sure, an absent extra here picks the authSms branch.
        val isCer = intent.getBooleanExtra("isCer", true)
        if (!isCer) {

            walletApi.sendCaptcha(RequestBean.SendSms(Constants.walletId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Beans.Captcha> { captcha ->
                        btnInstallIsClick(true)
                        hideLoadingDialog()
                        findViewById<Button>(R.id.webox_btn_authentication_send).text = "60s"
                        findViewById<Button>(R.id.webox_btn_authentication_send).isEnabled = false
                        kaptchaId = captcha.kaptchaId
                        handle.sendEmptyMessageDelayed(59, 1000)
                    }, FailedFlowable(this))
        } else {
            walletApi.authSms(RequestBean.IsEncryption(false))
                    .subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer<Beans.AuthSmsResult> { authSmsResult ->
                        hideLoadingDialog()
                        // The countdown and the new kaptchaId apply only when the status is
                        // "SUCCESS". Any other status just closes the loading dialog and leaves
                        // the send button as it was.
                        if ("SUCCESS" == authSmsResult.status) {
                            btnInstallIsClick(true)
                            hideLoadingDialog()
                            findViewById<Button>(R.id.webox_btn_authentication_send).text = "60s"
                            findViewById<Button>(R.id.webox_btn_authentication_send).isEnabled = false
                            kaptchaId = authSmsResult.kaptchaId
                            handle.sendEmptyMessageDelayed(59, 1000)
                        }
                    }, FailedFlowable(this))

        }

    }

    override fun setContentView() {
        // Falls back to "" when the extra is absent, so the emptiness check in sure catches it.
        kaptchaId = intent.getStringExtra("kaptchaId") ?: ""
        setContentView(R.layout.webox_activity_authentication)
        name = Constants.REALNAME
        findViewById<ClearEditTextView>(R.id.webox_edit_authentication_num).hint = "请输入" + Constants.REALNAME + "的身份证号"

        findViewById<TextView>(R.id.mobile).text = "接收验证码:" + Constants.mobileDesc

        // Disabled until a code is requested (see initSend and send).
        btnInstallIsClick(false)

        findViewById<ClearEditTextView>(R.id.webox_edit_authentication_msgCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Keeps msgCode equal to the field. Clearing the field sets it to "".
                    msgCode = if (s.length > 0) s.toString() else ""
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<ClearEditTextView>(R.id.webox_edit_authentication_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Keeps idNum equal to the field in the same way, for sure and generateCert to
                    // read.
                    idNum = if (s.length > 0) s.toString() else ""
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }


    /**
     * Checks idNum, then msgCode, then (outside the certificate flow) kaptchaId, and shows a toast
     * for the first one that is empty. It then disables the confirm button and calls either
     * authUser or generateCert.
     */
    fun sure(view: View) {

        if (TextUtils.isEmpty(idNum)) {
            showToast(this, getString(R.string.webox_hint_input_id_card))
            return
        }

        if (TextUtils.isEmpty(msgCode)) {
            showToast(this, getString(R.string.webox_hint_input_msg_code))
            return
        }

        val isCer = intent.getBooleanExtra("isCer", false)
        if (!isCer) {
            if (TextUtils.isEmpty(kaptchaId)) {
                ToastUtil.showToast(applicationContext, "请先获取验证码")
                return
            }
        }

        showLoadingDialog()
        val walletApi = RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)


        btnInstallIsClick(false)
        if (!isCer) {
            walletApi.authUser(RequestBean.AuthenticationModel(idNum, msgCode, kaptchaId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Beans.AuthUser> { authUser ->
                        if ("SUCCESS" == authUser.authStatus && "SUCCESS" == authUser.status) {
                            // Success needs both authStatus and status to be "SUCCESS". It then
                            // closes the activities tracked by ActivityManager and passes tokenId
                            // and both business codes from the intent to WalletPay.goAuth, with
                            // isPassword defaulting to true.
                            ActivityManager.getActivityManager().finishLivingActivity()
                            val walletPay = WalletPay.getInstance()
                            //业务码
                            val currentBusinessCode = intent.getStringExtra("currentBusinessCode")
                            LogUtil.d("currentBusinessCode:" + currentBusinessCode)
                            val businessCode = intent.getStringExtra("businessCode")
                            val tokenId = intent.getStringExtra("tokenId")
                            walletPay.goAuth(tokenId, currentBusinessCode, businessCode, intent.getBooleanExtra("isPassword", true))
                            finish()
                        } else {
                            // The server's cause is shown when present, otherwise a fixed fallback
                            // message.
                            hideLoadingDialog()
                            val msg = if (!TextUtils.isEmpty(authUser.cause)) authUser.cause else "未知异常"
                            Alert2ChooseDialog().showMessage(this, msg, "", "确定")
                        }
                    }, FailedFlowable(this))

        } else {
            // The certificate flow goes ahead without checking kaptchaId for emptiness.
            generateCert()
        }

    }

    /**
     * 生成证书
     */
    private fun generateCert() {
        showLoadingDialog()

        val walletApi = RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)
        // The same Android ID is part of the keystore password that getPrivateKey derives, so the
        // saved PFX is opened with this device's ID.
        val deviceId = SystemUtils.getAndroidId(applicationContext)
        walletApi.generateCert(RequestBean.GenerateCert(deviceId, idNum, msgCode, kaptchaId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Beans.GenerateCertResult> { generateCertResult ->
                    if ("SUCCESS" != generateCertResult.status) {
                        hideLoadingDialog()
                        Alert2ChooseDialog().showMessage(this, if (!TextUtils.isEmpty(generateCertResult.cause)) generateCertResult.cause else "未知异常", "", "确定")
                        return@Consumer
                    }
                    // The decoded PFX bytes are written first and then read back from the same
                    // path. getPrivateKey therefore depends on this save having finished.
                    val storePath = Constants.storePath
                    FileUtils.saveFile(storePath, PfxDecoder.decode(generateCertResult.pfx))
                    Constants.key = getPrivateKey(Constants.storePath)
                    //提示证书更新成功  点击按钮后确定跳转
                    val walletPay1 = WalletPay.getInstance()

                    val alert2ChooseDialog = Alert2ChooseDialog()
                    // The success dialog appears 2000 ms after the key is loaded, posted through
                    // the ImageView.
                    findViewById<ImageView>(R.id.webox_tv_authentication_iv).postDelayed({
                        alert2ChooseDialog.show(applicationContext.resources.getString(R.string.dialog_update_cer_success))
                    }, 2000)
                    alert2ChooseDialog.setOnConfirmClickListener { s ->
                        val currentType = intent.getStringExtra("businessCode")
                        val businessType = intent.getStringExtra("currentBusinessCode")
                        if (!TextUtils.isEmpty(currentType)) {//判断是否有传入业务码
                            //判断是否需要回调
                            if (currentType == AuthType.VERIFY_CERT || currentType == AuthType.MANUAL_CHECK_CER) {
                                // The callback path runs only when both codes are VERIFY_CERT or
                                // MANUAL_CHECK_CER. Example: businessCode = VERIFY_CERT with
                                // currentBusinessCode = MANUAL_CHECK_CER sends SUCCESS to the
                                // callback and finishes. With any other currentBusinessCode, the
                                // flow falls through to validateAndQueryInfo.
                                if (businessType == AuthType.VERIFY_CERT || businessType == AuthType.MANUAL_CHECK_CER) {//只有是这两个业务码才可以走回调方法
                                    val callback = walletPay1.walletPayCallback
                                    callback?.callback(currentType, Status.SUCCESS, "")
                                    finish()
                                    return@setOnConfirmClickListener
                                }
                            }
                            walletPay1.validateAndQueryInfo(intent.getStringExtra("tokenId"), intent.getStringExtra("businessCode"))
                        }
                        // Reached after validateAndQueryInfo, or right away when no businessCode
                        // was passed.
                        finish()
                    }
                }, FailedFlowable(this))
    }


    /**
     * 获取密钥的Base64字符串
     *
     * @return 密钥的Base64字符串
     */
    private fun getKeyString(key: Key): String {
        // Base64-encodes the key's encoded bytes and returns them as a String.
        val bytes = Base64.encodeBase64(key.encoded)
        return String(bytes)
    }


    /**
     * 从PKCS12证书文件读取私钥
     *
     * @return 私钥的Base64字符串
     */
    @Throws(Exception::class)
    internal fun getPrivateKey(filePath: String): String {
        // Opens the file as a PKCS12 keystore. Its password is the MD5 of a fixed prefix plus the
        // Android ID, and the same chars unlock both the store and the key.
        val fis = FileInputStream(filePath)
        val ks = KeyStore.getInstance("PKCS12")
        val pw = Md5Util.getMD5("5upay-webox-wallet_" + SystemUtils.getAndroidId(applicationContext)).toCharArray()

        ks.load(fis, pw)
        fis.close()

        val aliases = ks.aliases()
        var keyAlias = ""
        // Only the first alias is used; any further entries are ignored.
        if (aliases.hasMoreElements()) {
            keyAlias = aliases.nextElement() as String
        }
        LogUtil.d(keyAlias)
        // The cast throws if that entry is missing or is not a private key, and the method is
        // declared to throw.
        val key = ks.getKey(keyAlias, pw) as PrivateKey

        return getKeyString(key)
    }

    /**
     * 设置确认按钮是否可点击
     */
    private fun btnInstallIsClick(isClick: Boolean) {
        // Enabled state uses the colors configured in Constants. Disabled state uses the
        // btnNoClick resource with white text.
        findViewById<Button>(R.id.webox_btn_authentication_install).isEnabled = isClick
        if (isClick) {
            findViewById<Button>(R.id.webox_btn_authentication_install).setBackgroundColor(Color.parseColor(Constants.buttonColor))
            findViewById<Button>(R.id.webox_btn_authentication_install).setTextColor(Color.parseColor(Constants.buttonTextColor))
        } else {
            findViewById<Button>(R.id.webox_btn_authentication_install).setBackgroundColor(resources.getColor(R.color.btnNoClick))
            findViewById<Button>(R.id.webox_btn_authentication_install).setTextColor(resources.getColor(R.color.white))
        }
    }
}
