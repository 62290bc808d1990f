package com.fenretix.sdk.wepay.ui.textwatcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** 信用卡有效期输入（MM/YY）：只留数字和分隔符，最多 4 位数字 */
class DateTextWatcher : TextWatcher {

    private var editText: EditText? = null

    fun setEditText(editText: EditText) {
        this.editText = editText
        editText.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val kept = StringBuilder()
        var digits = 0
        for (c in s) {
            if (c == '/' || (c.isDigit() && digits++ < 4)) kept.append(c)
        }
        if (kept.length != s.length) s.replace(0, s.length, kept)
    }
}
