package com.evtevia.view.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evtevia.R;

/** DatePickerDialog / TimePickerDialog 的共同部分：滚轮、标题、取消/确定 */
abstract class PickerDialog extends Dialog {

    PickerDialog(Context context, int title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.evtevia_dialog_picker);
        ((TextView) findViewById(R.id.evtevia_picker_title)).setText(title);
        findViewById(R.id.evtevia_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.evtevia_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onPicked();
            }
        });
    }

    abstract void onPicked();

    NumberPicker picker(int id, int min, int max, int value) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /** 1：贴底部、与屏幕同宽；其他：居中 */
    public void setDialogMode(int mode) {
        Window window = getWindow();
        if (mode == 1) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setGravity(Gravity.CENTER);
        }
    }
}
