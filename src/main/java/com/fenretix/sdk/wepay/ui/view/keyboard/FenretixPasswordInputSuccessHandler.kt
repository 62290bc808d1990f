package com.fenretix.sdk.wepay.ui.view.keyboard

import android.view.View

/** 密码输入满 6 位 */
interface FenretixPasswordInputSuccessHandler {
    fun onSuccess(view: View, password: String) {}
}
