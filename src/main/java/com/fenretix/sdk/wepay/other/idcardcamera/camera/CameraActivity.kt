package com.fenretix.sdk.wepay.other.idcardcamera.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.ConfigConstants
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.ui.view.LoadingTip
import com.fenretix.sdk.wepay.utlis.ImageUtil
import com.fenretix.sdk.wepay.utlis.RequestIdUtils
import com.fenretix.sdk.wepay.utlis.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 证件拍照页：拍下证件后识别，识别出证件号（国徽面为有效期）时以 RESULT_CODE 返回，
 * 带 image_path 和识别结果（与从相册选图识别的返回相同）。
 */
class CameraActivity : Activity() {

    private val takeType: Int
        get() = intent.getIntExtra(TAKE_TYPE, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webox_activity_camera)
        findViewById<Button>(R.id.webox_camera_close).setOnClickListener { finish() }
        findViewById<Button>(R.id.webox_camera_take).setOnClickListener { take() }
    }

    private fun take() {
        val picture = findViewById<CameraPreview>(R.id.webox_camera_preview).takePhoto()
        if (picture == null) {
            showToast("没有取到画面，请重新拍摄")
            return
        }
        val path = ImageUtil.compressByQuality(picture, ConfigConstants.maxFileLength)
        val request = RequestBean.OcrIdentify(ImageUtil.imageToBase64(path), RequestIdUtils.getRequestId(), "jpg",
            if (takeType == 3) "BANKCARD" else "IDCARD")
        LoadingTip.show(this)
        RetrofitClient.instance.create(this, WepayApi::class.java).ocrIdentify(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ r ->
                LoadingTip.hide(this)
                val data = result(r, path)
                if (data == null) {
                    showToast("系统未成功识别，请重新拍摄")
                } else {
                    setResult(RESULT_CODE, data)
                    finish()
                }
            }, { e ->
                LoadingTip.hide(this)
                showToast(e.message ?: "")
            })
    }

    /** 识别成功时的返回数据，没有识别出需要的内容时为 null */
    private fun result(r: Beans.OcrResult, path: String): Intent? {
        if (r.orderStatus != "SUCCESS") return null
        val data = Intent().putExtra("image_path", path)
        return when {
            takeType == 1 && r.idCardNumber.isNotBlank() ->
                data.putExtra("image_idNo", r.idCardNumber).putExtra("idNo_front_data", Bundle().apply { putParcelable("data", r) })
            takeType == 2 && r.period.isNotBlank() ->
                data.putExtra("image_id_period", r.period).putExtra("idNo_back_data", Bundle().apply { putParcelable("data", r) })
            takeType == 3 && r.idCardNumber.isNotBlank() -> data.putExtra("card_number", r.idCardNumber)
            else -> null
        }
    }

    companion object {
        const val TAKE_TYPE = "take_type"

        /** 拍照识别成功的结果码 */
        const val RESULT_CODE = 17
    }
}
