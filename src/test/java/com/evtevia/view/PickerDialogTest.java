package com.evtevia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.NumberPicker;

import com.evtevia.R;
import com.evtevia.view.wheelview.DatePickerDialog;
import com.evtevia.view.wheelview.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> picked = new ArrayList<>();

    private static void roll(android.app.Dialog dialog, int id, int value) {
        ((NumberPicker) dialog.findViewById(id)).setValue(value);
    }

    /** 交易筛选的日期：确定后回调 yyyyMMdd 和"yyyy年MM月dd日"；日超出该月天数时取月末；取消不回调 */
    @Test
    public void datePickerReturnsTheDatePicked() {
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        if (year % 4 == 0) {
            year--; // 平年，二月 28 天
        }
        DatePickerDialog dialog = new DatePickerDialog(activity);
        dialog.setDialogMode(1);
        dialog.show();
        dialog.setDatePickListener(new DatePickerDialog.OnDatePickListener() {
            @Override
            public void onClick(String date, String showDate) {
                picked.add(date + " " + showDate);
            }
        });
        roll(dialog, R.id.evtevia_picker_1, year);
        roll(dialog, R.id.evtevia_picker_2, 3);
        roll(dialog, R.id.evtevia_picker_3, 9);
        dialog.findViewById(R.id.evtevia_picker_ok).performClick();
        assertEquals(year + "0309 " + year + "年03月09日", picked.get(0));
        assertFalse(dialog.isShowing());

        dialog.show();
        roll(dialog, R.id.evtevia_picker_3, 30);
        roll(dialog, R.id.evtevia_picker_2, 2);
        dialog.findViewById(R.id.evtevia_picker_ok).performClick();
        assertEquals(year + "0228 " + year + "年02月28日", picked.get(1));

        dialog.show();
        dialog.findViewById(R.id.evtevia_picker_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, picked.size());
        assertFalse(dialog.isShowing());
    }

    /** 交易筛选的时刻：确定后回调时、分和两位的"HH"、"mm" */
    @Test
    public void timePickerReturnsTheTimePicked() {
        TimePickerDialog dialog = new TimePickerDialog(activity);
        dialog.setDialogMode(1);
        dialog.show();
        dialog.setTimePickListener(new TimePickerDialog.OnTimePickListener() {
            @Override
            public void onClick(int hour, int minute, int second, String showHour, String showMinute) {
                picked.add(hour + " " + minute + " " + showHour + ":" + showMinute);
            }
        });
        roll(dialog, R.id.evtevia_picker_1, 9);
        roll(dialog, R.id.evtevia_picker_2, 5);
        dialog.findViewById(R.id.evtevia_picker_ok).performClick();
        assertEquals("[9 5 09:05]", picked.toString());
    }
}
