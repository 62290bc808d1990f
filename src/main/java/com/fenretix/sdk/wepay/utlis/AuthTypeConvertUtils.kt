package com.fenretix.sdk.wepay.utlis

import com.fenretix.sdk.wepay.net.bean.PayAuthType

/** 验证方式转换 */
object AuthTypeConvertUtils {
    /** 本地的验证方式（含 FORCE_ 前缀）转为接口上的 PAY_PASSWORD / FACE_SCAN */
    fun authTypeToNetWork(payAuthType: String?): String = when (payAuthType) {
        PayAuthType.FACE_SCAN, PayAuthType.FORCE_FACE_SCAN -> PayAuthType.FACE_SCAN
        else -> PayAuthType.PAY_PASSWORD
    }
}
