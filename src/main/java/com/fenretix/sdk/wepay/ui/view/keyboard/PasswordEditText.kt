package com.fenretix.sdk.wepay.ui.view.keyboard

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText

/** 6 位支付密码的显示框（只由 KeyboardView 输入，不弹系统键盘） */
class PasswordEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(6))
        showSoftInputOnFocus = false
        isCursorVisible = false
    }

    /** 已输入的密码 */
    val passwordString: String?
        get() = text?.toString()
}
