/*
 * Compresses a bitmap into a file, posts it Base64-encoded to the OCR identify request, and
 * reports back through UploadResultInterface. toUploadImg runs compressionPic on the calling
 * thread, and compressionPic loops over saveToFile. The request then runs on an IO thread and the
 * reply is handled on the main thread.
 */
package com.fenretix.sdk.wepay.utlis

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.fenretix.sdk.wepay.constant.ConfigConstants
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

class UploadImgHandle(val mActivity:BaseActivity) {


    /**
     *  图片压缩
     */
    private fun compressionPic(idPic: Bitmap, fileName: String): File {
        var quality = 100
        var idPicSrc =   idPic
        // Re-save at lower quality until the file is at most 5 MB
        while (true) {
            val file = saveToFile(idPicSrc, fileName, quality)
            // Integer division gives whole megabytes, so a 5.9 MB file counts as 5 and ends the
            // loop.
            val size = file.length() / 1024 / 1024
            if (size <= 5 || quality <= 0) {
                return file
            }
            // Each round decodes the file just written, so the next save starts from the previous
            // output rather than the original bitmap.
            idPicSrc =   BitmapFactory.decodeFile(file.path)
            // Quality steps through 100, 80, 60, 40, 20 and 0, so at most six saves run, and the
            // file saved at 0 is returned whatever its size.
            quality -= 20
        }
    }

    private fun saveToFile(bm: Bitmap, fileName: String, quality: Int): File {
        val weboxFilePath = ConfigConstants.weboxFilePath
        val dir = File(weboxFilePath)
        if (!dir.exists()) {
            dir.mkdir()
        }
        // The path is built by plain concatenation, so weboxFilePath must already end with a
        // separator. Every save with the same fileName overwrites the same file.
        val myCaptureFile = File(weboxFilePath + fileName)
        val out = FileOutputStream(myCaptureFile)
        if (bm.compress(Bitmap.CompressFormat.PNG, quality, out)) {
            out.flush()
            out.close()
        }
        return myCaptureFile
    }

    fun toUploadImg(bm: Bitmap, fileName: String,  uploadListener: UploadResultInterface){
        var uploadFile = compressionPic(bm, fileName)
        RetrofitClient
            .getInstance()
            .create(
                mActivity.applicationContext,
                WepayApi::class.java
            ).ocrIdentify(
                RequestBean.OcrIdentify(ImageUtil.imageToBase64(uploadFile.absolutePath))
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Beans.OcrResult> {
                    t ->
                    when (t.orderStatus) {
                        "SUCCESS" ->      uploadListener.onUploadResult(uploadFile.absolutePath, uploadFile.absolutePath)
                        else ->{
                                // Falls back to a fixed message when cause is empty. This branch
                                // never calls the listener; it only hides the loading dialog and
                                // shows a toast.
                                var errorMsg = if (!TextUtils.isEmpty(t.cause)) t.cause else "未知异常"
                                var cause=  if (!TextUtils.isEmpty(t.cause)) t.cause else errorMsg
                                mActivity.hideLoadingDialog()
                                ToastUtil.showToast(mActivity,cause)
                    }
                    }
                },FailedFlowable(mActivity, object : FailedFlowable.FailedCallBack {
                    // Request errors reach the caller only here, as the message handed to
                    // onCallBack.
                    override fun onCallBack(errorMsg: String) {
                        uploadListener.onUploadError(errorMsg)
                    }
                }))

    }
    interface UploadResultInterface {
        fun onUploadResult(imgPath: String, localPath: String)
        fun onUploadError(errorMsg: String)
    }

}
