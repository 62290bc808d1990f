package com.fenretix.sdk.wepay.net.bean

import android.content.Context

/** RetrofitClient 的请求配置：地址、请求头和超时（秒） */
class RequestInfoBean {
    var API_VERSION: String = ""
    var ACCEPT: String = ""
    var HOLDER_CODE: String = ""
    var isDEBUG: Boolean = false
    var dEFUALT_TIMEOUT: Int = 60
    var wRITE_TIMEOUT: Int = 60
    var rEAD_TIMEOUT: Int = 60
    var bASE_URL: String = ""
    var FLAVOR: String = ""
    var ACCEPT_LANGUAGE: String = ""
    var context: Context? = null
}
