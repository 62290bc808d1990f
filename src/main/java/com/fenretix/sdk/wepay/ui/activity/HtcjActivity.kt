package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.other.liveness.silent.SilentLivenessDialog
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.ImageUtil
import com.fenretix.sdk.wepay.utlis.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 活体采集页（Constants.biopsy 不为 0 时代替 FaceActivity）：采集人脸照片，提交人像认证后继续后面的认证项。
 */
class HtcjActivity : BaseActivity() {

    private var imagePath = ""

    override fun setContentView() {
        setContentView(R.layout.webox_activity_htcj)
        findViewById<Button>(R.id.webox_htcj_button).setOnClickListener {
            if (TextUtils.isEmpty(imagePath)) {
                startActivityForResult(Intent(this, SilentLivenessDialog::class.java), REQUEST_LIVENESS)
            } else {
                submitLivenessPhoto(imagePath)
            }
        }
    }

    override fun initActionBar() {
        findViewById<TextView>(R.id.webox_toolbar_name).text = intent.getStringExtra("toolBarTitle") ?: "活体认证"
        super.initActionBar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra(SilentLivenessDialog.IMAGE_PATH)
        if (requestCode != REQUEST_LIVENESS || resultCode != Activity.RESULT_OK || path == null) {
            showToast("人像采集未完成，请重试")
            return
        }
        imagePath = path
        findViewById<ImageView>(R.id.webox_htcj_photo).setImageBitmap(BitmapFactory.decodeFile(path))
        findViewById<Button>(R.id.webox_htcj_button).text = "提交认证"
    }

    override fun onBackPressed() {
        if (!TextUtils.isEmpty(intent.getStringExtra("businessCode"))) {
            WalletPay.instance.walletPayCallback?.callback(intent.getStringExtra("businessCode"), Status.CANCEL, "用户取消")
        }
        super.onBackPressed()
    }

    companion object {
        private const val REQUEST_LIVENESS = 12
    }
}

/**
 * 提交采集到的人脸照片（authPerson）；通过后继续 WalletPay 的下一个认证项。
 * 本页的参数同 AuthenticationActivity：tokenId、businessCode、currentBusinessCode、isPassword。
 */
internal fun BaseActivity.submitLivenessPhoto(imagePath: String) {
    val photo = ImageUtil.imageToBase64(imagePath)
    if (photo == null) {
        showToast("人像照片读取失败，请重新采集")
        return
    }
    showLoadingDialog()
    RetrofitClient.instance.create(applicationContext, WepayApi::class.java)
        .authPerson(RequestBean.AuthPerson(photo))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
            hideLoadingDialog()
            if (Status.SUCCESS == result.status && Status.SUCCESS == result.authStatus) {
                WalletPay.getInstance().goAuth(intent.getStringExtra("tokenId"), intent.getStringExtra("currentBusinessCode"),
                    intent.getStringExtra("businessCode"), intent.getBooleanExtra("isPassword", true))
                finish()
            } else {
                Alert2ChooseDialog().showMessage(this, result.cause.ifEmpty { "人像认证未通过" }, "", "确定")
            }
        }, FailedFlowable(this))
}
