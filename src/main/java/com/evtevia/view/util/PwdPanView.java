package com.evtevia.view.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.R;
import com.evtevia.view.view.VirtualKeyboardView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 支付密码面板：getView() 给出带关闭键（leftButton）、6 位密码框、忘记密码（tv_wjmm）和数字键盘的布局，
 * 输满 6 位时把密码交给 panListener.getNumber()。
 */
public class PwdPanView {
    private static final int LENGTH = 6;

    public interface panListener {
        void getNumber(String pwd);
    }

    private panListener listener;
    private final StringBuilder pwd = new StringBuilder();

    public void setPanListener(panListener listener) {
        this.listener = listener;
    }

    public View getView(Activity activity) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.evtevia_pwd_pan, null);
        final LinearLayout boxes = (LinearLayout) layout.findViewById(R.id.evtevia_pwd_boxes);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(activity);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            boxes.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        VirtualKeyboardView keyboard = (VirtualKeyboardView) layout.findViewById(R.id.evtevia_pwd_keyboard);
        keyboard.getLayoutBack().setVisibility(View.GONE);
        final ArrayList<Map<String, String>> keys = keyboard.getValueList();
        keys.get(9).put("name", ""); // 密码没有小数点
        ((BaseAdapter) keyboard.getGridView().getAdapter()).notifyDataSetChanged();
        keyboard.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean full = false;
                if (position == 11) {
                    if (pwd.length() > 0) {
                        pwd.deleteCharAt(pwd.length() - 1);
                    }
                } else if (position != 9 && pwd.length() < LENGTH) {
                    pwd.append(keys.get(position).get("name"));
                    full = pwd.length() == LENGTH;
                }
                for (int i = 0; i < LENGTH; i++) {
                    ((TextView) boxes.getChildAt(i)).setText(i < pwd.length() ? "●" : "");
                }
                if (full && listener != null) {
                    listener.getNumber(pwd.toString());
                }
            }
        });
        return layout;
    }
}
