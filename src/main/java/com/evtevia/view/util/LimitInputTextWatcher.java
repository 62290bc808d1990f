package com.evtevia.view.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 昵称、备注输入框只保留中文、字母和数字，其余字符（表情、符号）输入时即被去掉。
 */
public class LimitInputTextWatcher implements TextWatcher {

    private static final String NOT_ALLOWED = "[^a-zA-Z0-9\\u4E00-\\u9FA5]";

    private final EditText editText;

    public LimitInputTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        String cleaned = text.replaceAll(NOT_ALLOWED, "");
        if (!cleaned.equals(text)) {
            editText.setText(cleaned);
            editText.setSelection(cleaned.length());
        }
    }
}
