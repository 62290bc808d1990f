package com.evtevia.view.wheelview;

import android.content.Context;
import android.widget.NumberPicker;

import com.evtevia.R;

import java.util.Calendar;
import java.util.Locale;

/** 年月日滚轮；确定后回调 ("yyyyMMdd", "yyyy年MM月dd日")，默认今天 */
public class DatePickerDialog extends PickerDialog {

    public interface OnDatePickListener {
        void onClick(String date, String showDate);
    }

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private OnDatePickListener listener;

    public DatePickerDialog(Context context) {
        super(context, R.string.evtevia_pick_date);
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR);
        year = picker(R.id.evtevia_picker_1, y - 10, y + 1, y);
        month = picker(R.id.evtevia_picker_2, 1, 12, today.get(Calendar.MONTH) + 1);
        day = picker(R.id.evtevia_picker_3, 1, daysOfMonth(), today.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day.setMaxValue(daysOfMonth());
            }
        };
        year.setOnValueChangedListener(fixDays);
        month.setOnValueChangedListener(fixDays);
    }

    private int daysOfMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public void setDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    @Override
    void onPicked() {
        if (listener != null) {
            int y = year.getValue();
            int m = month.getValue();
            int d = Math.min(day.getValue(), daysOfMonth());
            listener.onClick(String.format(Locale.CHINA, "%04d%02d%02d", y, m, d),
                    String.format(Locale.CHINA, "%04d年%02d月%02d日", y, m, d));
        }
    }
}
