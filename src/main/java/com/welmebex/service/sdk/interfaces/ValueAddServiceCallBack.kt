package com.welmebex.service.sdk.interfaces

/** 增值服务的结果回调（接入方实现） */
interface ValueAddServiceCallBack {
    fun callback(source: String?, status: String?, errorMessage: String?)
}
