package com.fenretix.sdk.wepay.utlis

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/** 交易唯一标识：时间 + 随机串 */
object RequestIdUtils {
    @JvmStatic
    fun getRequestId(): String =
        SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(Date()) +
                UUID.randomUUID().toString().replace("-", "").substring(0, 8)

    val requestId: String
        @JvmName("requestId") get() = getRequestId()
}
