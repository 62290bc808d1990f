package com.fenretix.sdk.wepay.constant

import android.os.Environment

/** SDK 的固定配置 */
object ConfigConstants {
    /** 钱包接口的地址（本机的替代服务），只在这里设置 */
    const val BASE_URL = "http://127.0.0.1:18080/wallet/"

    var isDebug = false

    /** 上传图片的大小上限（KB） */
    var maxFileLength = 500

    /** SDK 存放图片的目录 */
    val weboxFilePath: String
        get() = Environment.getExternalStorageDirectory().path + "/webox/"
}
