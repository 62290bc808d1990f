package com.fenretix.sdk.wepay.ui.view.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.widget.Button
import android.widget.LinearLayout
import com.fenretix.sdk.wepay.constant.Constants

/**
 * 支付密码数字键盘。按数字键回调该数字（0-9），「删除」回调 KEYCODE_SYM（删一位），
 * 「清空」回调 KEYCODE_DEL。Constants.isRandomKeyboard 为 true 时数字位置随机。
 */
class KeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface OnKeyChangeListener {
        fun onKeyChange(keyCode: Int)
    }

    private var onKeyChangeListener: OnKeyChangeListener? = null

    init {
        orientation = VERTICAL
        val digits = (1..9).toMutableList().apply { add(0) }
        if (Constants.isRandomKeyboard) digits.shuffle()
        val keys = digits.take(9).map { it.toString() to it } +
                listOf("清空" to KeyEvent.KEYCODE_DEL, digits[9].toString() to digits[9], "删除" to KeyEvent.KEYCODE_SYM)
        keys.chunked(3).forEach { row ->
            val rowLayout = LinearLayout(context)
            row.forEach { (label, code) ->
                val key = Button(context)
                key.text = label
                key.gravity = Gravity.CENTER
                key.setOnClickListener { onKeyChangeListener?.onKeyChange(code) }
                rowLayout.addView(key, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            addView(rowLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnKeyChangeListener(listener: OnKeyChangeListener) {
        onKeyChangeListener = listener
    }
}
