/*
 * Presents the digital-certificate screen and, when the button is tapped, requests SMS
 * authentication data before moving on to AuthenticationActivity. The boolean extra
 * "updateCertificate" switches the title, button text, installed label and icon between install
 * and update modes. On success, the masked name, ID number and mobile from the response are stored
 * in static Constants fields before the next screen starts. Pressing back may report a cancel to
 * the host app through WalletPay's callback.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.DebugLogUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CertificateActivity : BaseActivity() {

    override fun initActionBar() {

        // In install mode the toolbar keeps whatever title the layout or base class supplies.
        if (intent.getBooleanExtra("updateCertificate", false)) {

            findViewById<TextView>(R.id.webox_toolbar_name).text = "数字证书"

        }

        super.initActionBar()
    }

    override fun onBackPressed() {
        when {
            // Because && binds tighter than ||, the cancel callback fires in two cases. One is
            // when businessCode is non-empty and updateCertificate, read as a string, is empty.
            // The other is when businessCode equals MANUAL_CHECK_CER's name. For example,
            // businessCode "X" with no updateCertificate string fires the callback, and no
            // businessCode at all fires nothing.
            !TextUtils.isEmpty(intent.getStringExtra("businessCode"))
                    && TextUtils.isEmpty(intent.getStringExtra("updateCertificate"))
                    || AuthType.MANUAL_CHECK_CER.name == intent.getStringExtra("businessCode") -> {
                WalletPay.getInstance().walletPayCallback?.callback(
                    intent.getStringExtra("businessCode"),
                    Status.CANCEL.name,
                    "用户取消"
                )
            }
        }
        super.onBackPressed()
    }

    override fun setContentView() {

        setContentView(R.layout.webox_activity_certificate)

      // The button colours come from Constants strings parsed by parseColor, which throws
      // IllegalArgumentException for a malformed value.
      findViewById<Button>(R.id.authentication).setBackgroundColor(Color.parseColor(Constants.buttonColor))

        findViewById<Button>(R.id.authentication).setTextColor(Color.parseColor(Constants.buttonTextColor))

        if (intent.getBooleanExtra("updateCertificate", false)) {
            findViewById<Button>(R.id.authentication).text = "更新证书"
            findViewById<TextView>(R.id.installed).text = "当前设备已安装"

            findViewById<ImageView>(R.id.iv).setImageResource(R.mipmap.anquan)

        } else {
            findViewById<ImageView>(R.id.iv).setImageResource(R.mipmap.anquan2)
        }

        findViewById<Button>(R.id.authentication).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Exceptions thrown while building or subscribing the request are logged and
                // dropped. Errors that arrive on the stream go to FailedFlowable instead.
                try {
                    authSms()
                } catch (e: Exception) {
                    DebugLogUtils.e(e.message)
                }
            }
        })

    }

    private fun authSms() {

        // The request runs on the io scheduler and its result is handled on the main thread, with
        // the loading dialog shown until the result arrives.
        val api = RetrofitClient.getInstance().create(applicationContext, WepayApi::class.java)
        showLoadingDialog()
        api.authSms(RequestBean.IsEncryption(false))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Beans.AuthSmsResult> {
                override fun accept(result: Beans.AuthSmsResult?) {
                    // result is asserted non-null, so a null emission throws NullPointerException
                    // inside the consumer.
                    if (Status.SUCCESS.name == result!!.status) {
                        // These Constants values are global state, and they are written before
                        // AuthenticationActivity is started.
                        Constants.REALNAME = result!!.nameDesc
                        Constants.idCardNoDesc = result!!.idCardNoDesc
                        Constants.mobileDesc = result!!.mobileDesc

                        // The dialog is hidden about 2 ms later through the image view's message
                        // queue. Meanwhile the current intent is reused to start
                        // AuthenticationActivity, so its existing extras, such as businessCode,
                        // travel along with isCer and the server's kaptchaId.
                        findViewById<ImageView>(R.id.iv).postDelayed(
                            object : Runnable {
                                override fun run() {
                                    hideLoadingDialog()
                                }
                            }
                            , 2
                        )
                        // 修改用户信息跳转
                        startActivity(
                            intent.setClass(
                                applicationContext,
                                AuthenticationActivity::class.java
                            ).putExtra(
                                "isCer",
                                true
                            ).putExtra("kaptchaId", result!!.kaptchaId)
                        )
                    } else {
                        hideLoadingDialog()
                        // Shows the server's cause when present, otherwise a fixed unknown-error
                        // text, with a single confirm button.
                        Alert2ChooseDialog().showMessage(this@CertificateActivity, if (!TextUtils.isEmpty(result.cause)) result.cause else "未知异常", "", "确定")
                    }
                }
            }, FailedFlowable(this))

    }


}
