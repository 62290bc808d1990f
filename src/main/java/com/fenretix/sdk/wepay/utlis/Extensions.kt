package com.fenretix.sdk.wepay.utlis

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun showToast(context: Context, msg: String?) = ToastUtil.showToast(context, msg)

@JvmName("showToastIn")
fun Context.showToast(msg: String?) = ToastUtil.showToast(this, msg)

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

@JvmName("screenWidthOf")
fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

/** 是否含有汉字 */
fun isContainChinese(str: String?): Boolean = str != null && Regex("[\u4e00-\u9fa5]").containsMatchIn(str)

/** 在主线程延时执行 */
fun setTimeout(delayMillis: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
}

/** 确认框：点「yesBtnText」时执行 onYes，点「noBtnText」只关闭 */
fun Activity.confirm(message: String, noBtnText: String = "取消", yesBtnText: String = "确定", onYes: () -> Unit) {
    val dialog = Alert2ChooseDialog()
    dialog.showMessage(this, message, noBtnText, yesBtnText)
    dialog.setOnConfirmClickListener { onYes() }
}

/**
 * 调一个钱包接口：status 为 SUCCESS 时 onSuccess；否则提示失败原因并 onFail（网络失败时由 FailedFlowable 提示）
 */
fun Activity.sendApiRequest(request: (WepayApi) -> Flowable<out Beans.Result>, onSuccess: (Beans.Result) -> Unit, onFail: (String) -> Unit) {
    request(RetrofitClient.instance.create(applicationContext, WepayApi::class.java))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
            if (Status.SUCCESS == result.status) {
                onSuccess(result)
            } else {
                val msg = result.cause.ifEmpty { result.errorMessage.ifEmpty { "未知异常" } }
                Alert2ChooseDialog().showMessage(this, msg, "", "确定")
                onFail(msg)
            }
        }, FailedFlowable(this) { errorMsg -> onFail(errorMsg) })
}
