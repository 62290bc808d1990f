package com.evtevia.view.wheelview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.evtevia.R;

import java.util.Calendar;
import java.util.Locale;

/** 时分滚轮；确定后回调 (时, 分, 秒 0, "HH", "mm")，默认现在 */
public class TimePickerDialog extends PickerDialog {

    public interface OnTimePickListener {
        void onClick(int hour, int minute, int second, String showHour, String showMinute);
    }

    private final NumberPicker hour;
    private final NumberPicker minute;
    private OnTimePickListener listener;

    public TimePickerDialog(Context context) {
        super(context, R.string.evtevia_pick_time);
        Calendar now = Calendar.getInstance();
        hour = picker(R.id.evtevia_picker_1, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        minute = picker(R.id.evtevia_picker_2, 0, 59, now.get(Calendar.MINUTE));
        findViewById(R.id.evtevia_picker_3).setVisibility(View.GONE);
    }

    public void setTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    void onPicked() {
        if (listener != null) {
            int h = hour.getValue();
            int m = minute.getValue();
            listener.onClick(h, m, 0, String.format(Locale.CHINA, "%02d", h), String.format(Locale.CHINA, "%02d", m));
        }
    }
}
