/*
 * Shows a bottom-anchored sheet where the user either opens IDCardCamera or picks a gallery image
 * for the request code the caller passed: 1 is the ID card front, 2 the back, 3 a bank card.
 * Camera results are handed straight back to the caller. A gallery pick is compressed,
 * Base64-encoded and sent for OCR through Retrofit and RxJava. A recognized card is returned with
 * result code 17. The request code drives the button text, the OCR type and which response field
 * is checked. mImagePath carries the picked path across the asynchronous call.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.widget.AppCompatButton
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.ui.view.LoadingTip
import com.fenretix.sdk.wepay.utlis.IDCardCamera
import com.fenretix.sdk.wepay.utlis.ImageUtil
import com.fenretix.sdk.wepay.utlis.RealPathFromUriUtils
import com.fenretix.sdk.wepay.utlis.RequestIdUtils
import com.fenretix.sdk.wepay.utlis.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.ParseException
import java.text.SimpleDateFormat

class AuthImageSourceActivity : Activity() {

    companion object {
        const val REQUEST_CODE_PICK_IMAGE = 3113

        const val KEY_REQUEST_CODE = "KEY_REQUEST_CODE"

        /**
         * 启动页面 选择图库或者拍照
         *
         * @param requestCode 当前的请求码 根据不同的请求码选择
         * 对应的识别方式（身份证正反面或者银行卡）
         */
        fun goAuthImageSourcePage(activity: Activity, requestCode: Int) {
            // The same requestCode is used as the extra and as the activity request code, so the
            // caller gets the result under the code it asked for.
            Intent(activity, AuthImageSourceActivity::class.java).apply {
                putExtra(KEY_REQUEST_CODE, requestCode)
            }.let { activity.startActivityForResult(it, requestCode) }
        }
    }

    fun onSelectPhoto(view: View) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // The pick returns under REQUEST_CODE_PICK_IMAGE, which differs from codes 1 to 3, so
        // onActivityResult sends it to upload instead of relaying it.
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
    }

    fun onCancel(view: View) {
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webox_activity_auth_image_source)
        // 请求码 3: 银行卡
        val tipTxt =
            getString(R.string.scan1) + if (wbxRequestCode == 3) getString(
                R.string.bank_card
            ) ?: getString(R.string.id_card_no) else
                getString(R.string.id_card_no)
        // Only this button's label depends on the code: scan1 plus bank_card for code 3, and scan1
        // plus id_card_no for any other code.
        findViewById<AppCompatButton>(R.id.use_camera).text = tipTxt
    }

    override fun onStart() {
        super.onStart()
        // Full width, content height and bottom gravity make the window sit as a sheet along the
        // bottom edge.
        window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes.gravity = Gravity.BOTTOM
    }

    override fun onStop() {
        super.onStop()
        // The OCR request may still be running when the page stops, so its loading indicator is
        // removed here too.
        LoadingTip.hide(this)
    }

    fun onUseCamera(view: View) {
        // The camera is started with wbxRequestCode, so its result comes back under that code and
        // is relayed as is.
        IDCardCamera.create(this).openCamera(wbxRequestCode)
    }

    /**
     * 选择相片相关处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every camera result, including a cancel, is passed through unchanged and the sheet
        // closes.
        if (requestCode == wbxRequestCode) {
            // 将拍照结果直接返回给调用方
            setResult(resultCode, data)
            finish()
        }

        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // A cancelled pick gives null data, so nothing is uploaded and the sheet stays open.
            data?.data?.let { uri ->
                upload(RealPathFromUriUtils.getRealPathFromUri(this, uri))
            }
        }
    }

    //当前的请求码
    private val wbxRequestCode: Int
        get() = intent.getIntExtra(KEY_REQUEST_CODE, -1)

    private fun getTypeDescription() = if (wbxRequestCode == 3)
        "银行卡" else "身份证"

    private fun upload(imagePath: String) {
        // 压缩
        mImagePath = imagePath;
        // Only the compressed copy is sent, while mImagePath keeps the original path that is
        // returned to the caller.
        val compressImagePath = ImageUtil.compressImage(imagePath);// 对图片进行压缩，压缩后路径

        val request: RequestBean.OcrIdentify?
        val requestCode = wbxRequestCode
        // 请求码 1: 身份证正面 2: 身份证背面 3: 银行卡
        request = when (requestCode) {
            // Codes 1 and 2 both send IDCARD, so front and back differ only in how the response is
            // read. Any other code, including -1 from a missing extra, returns before a request is
            // made.
            1 -> {
                val encoder = ImageUtil.imageToBase64(compressImagePath)
                val requestId = RequestIdUtils.getRequestId();
                RequestBean.OcrIdentify(encoder, requestId, "jpg", "IDCARD")
            }
            2 -> {
                val encoder = ImageUtil.imageToBase64(compressImagePath)
                val requestId = RequestIdUtils.getRequestId();
                RequestBean.OcrIdentify(encoder, requestId, "jpg", "IDCARD")
            }

            3 -> {
                val encoder = ImageUtil.imageToBase64(compressImagePath)
                val requestId = RequestIdUtils.getRequestId();
                RequestBean.OcrIdentify(encoder, requestId, "jpg", "BANKCARD")
            }
            else -> return
        }
        ocrIdCard(request)
    }

    /**
     * Set by upload before the request and read in the success callback.
     */
    private var mImagePath: String = "";

    /**
     * 发起ocr识别
     */
    @SuppressLint("CheckResult")
    private fun ocrIdCard(request: RequestBean.OcrIdentify) {
        LoadingTip.show(this)
        val retrofit = RetrofitClient.instance.create(this, WepayApi::class.java)
        // The request runs on the io scheduler and the callback on the main thread, so toasts and
        // setResult happen on the UI thread.
        retrofit.ocrIdentify(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { r ->
                LoadingTip.hide(this)
                // Success needs SUCCESS plus the field that fits the code: idCardNumber for 1 and
                // 3, period for 2. Otherwise a toast is shown and the sheet stays open for another
                // try.
                if (r.orderStatus == "SUCCESS") {
                    if (r.idCardNumber.isNotBlank() && wbxRequestCode == 1) {
                        //identity task 结果  a: 序列化 b: imagePath
                        val intent = Intent()
                        intent.putExtra("image_path", mImagePath)
                        intent.putExtra("image_idNo", r.idCardNumber)
                        val bundle = Bundle()
                        bundle.putParcelable("data", r)
                        intent.putExtra("idNo_front_data", bundle)
                        // The front result carries the path, the number and the whole response,
                        // parcelled in a bundle under "data".
                        setResult(17, intent)
                        finish()
                    } else if (r.idCardNumber.isNotBlank() && wbxRequestCode == 3) {
                        val intent = Intent()
                        intent.putExtra("image_path", mImagePath)
                        // The bank card number is read from the response's idCardNumber field.
                        intent.putExtra("card_number", r.idCardNumber)
                        setResult(17, intent)
                        finish()
                    } else if (r.period.isNotBlank() && wbxRequestCode == 2) {
                        if (checkIdValidPeriod(r.period)) {
                            //identity task 结果  a: 序列化 b: imagePath
                            val intent = Intent()
                            intent.putExtra("image_path", mImagePath)
                            intent.putExtra("image_id_period", r.period)
                            val bundle = Bundle()
                            bundle.putParcelable("data", r)
                            intent.putExtra("idNo_back_data", bundle)
                            setResult(17, intent)
                            finish()
                        } else {
                            showToast("有效期限无法识别，请重新拍照")
                        }
                    } else {
                        showToast("系统未成功识别该${getTypeDescription()}的照片，请重新拍摄")
                    }
                } else {
                    showToast("系统未成功识别该${getTypeDescription()}的照片，请重新拍摄")
                }
            }, Consumer { e ->
                LoadingTip.hide(this)
                showToast(e.message ?: "")
                // On error the activity finishes without setResult, so the caller gets the default
                // RESULT_CANCELED.
                finish()
            })
    }

    /**
     * Splits the period on '-' and requires every part to round-trip through yyyyMMdd. For
     * example, "20150101-20350101" passes. "20150132" is parsed leniently to 20150201, which
     * formats differently, so it fails. Text that is not a date throws ParseException and fails as
     * well.
     */
    private fun checkIdValidPeriod(idValidPeriod: String): Boolean {
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
        val split = idValidPeriod.split("-")
        for (s in split) {
            try {
                val parse = simpleDateFormat.parse(s)
                val format = simpleDateFormat.format(parse)
                if (format != s) {
                    return false
                }
            } catch (e: ParseException) {
                return false
            }
        }
        return true
    }
}
