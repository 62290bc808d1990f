package com.evtevia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evtevia.R;
import com.evtevia.view.util.PwdPanView;
import com.evtevia.view.view.VirtualKeyboardView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeypadTest {

    private static void press(GridView grid, int... keys) {
        for (int key : keys) {
            grid.performItemClick(grid.getChildAt(key), key, key);
        }
    }

    /** 收款金额键盘：12 个键依次是 1-9 . 0 退格，按下的位置经 getValueList() 的 "name" 得出输入的字符 */
    @Test
    public void amountKeypadKeysGiveDigitsDotAndBackspace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final VirtualKeyboardView keyboard = new VirtualKeyboardView(activity, null);
        activity.setContentView(keyboard);
        shadowOf(Looper.getMainLooper()).idle();
        final StringBuilder typed = new StringBuilder();
        GridView grid = keyboard.getGridView();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typed.append(keyboard.getValueList().get(position).get("name"));
            }
        });

        assertEquals(12, grid.getChildCount());
        press(grid, 0, 10, 9, 4, 11);
        assertEquals("10.5", typed.toString());
        assertEquals(".", ((TextView) grid.getChildAt(9).findViewById(R.id.evtevia_key_text)).getText().toString());
        assertEquals(View.VISIBLE, grid.getChildAt(11).findViewById(R.id.evtevia_key_delete).getVisibility());
    }

    /** 提现支付密码面板：退格删掉一位，输满 6 位才交出密码，"." 键不算数 */
    @Test
    public void payPasswordPadReportsSixDigits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> reported = new ArrayList<>();
        PwdPanView pan = new PwdPanView();
        pan.setPanListener(new PwdPanView.panListener() {
            @Override
            public void getNumber(String pwd) {
                reported.add(pwd);
            }
        });
        View layout = pan.getView(activity);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = ((VirtualKeyboardView) layout.findViewById(R.id.evtevia_pwd_keyboard)).getGridView();

        press(grid, 0, 1, 2, 11, 2, 9, 3, 4);
        assertEquals(0, reported.size());
        press(grid, 10);
        assertEquals(1, reported.size());
        assertEquals("123450", reported.get(0));
        press(grid, 5);
        assertEquals(1, reported.size());
    }
}
