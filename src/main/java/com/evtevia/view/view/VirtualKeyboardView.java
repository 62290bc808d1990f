package com.evtevia.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 金额数字键盘：12 个键 1-9、"."（第 9 个）、0、退格（第 11 个，name 为空）。
 * 按键的值在 getValueList() 的 "name" 里；点击由调用方给 getGridView() 设的监听处理。
 */
public class VirtualKeyboardView extends RelativeLayout {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", ""};

    private final View layoutBack;
    private final GridView gridView;
    private final ArrayList<Map<String, String>> valueList = new ArrayList<>();

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.evtevia_virtual_keyboard, this, true);
        layoutBack = view.findViewById(R.id.evtevia_keyboard_back);
        gridView = (GridView) view.findViewById(R.id.evtevia_keyboard_grid);
        for (String key : KEYS) {
            Map<String, String> map = new HashMap<>();
            map.put("name", key);
            valueList.add(map);
        }
        gridView.setAdapter(new KeyAdapter());
    }

    /** 键盘上方的收起条 */
    public View getLayoutBack() {
        return layoutBack;
    }

    public GridView getGridView() {
        return gridView;
    }

    public ArrayList<Map<String, String>> getValueList() {
        return valueList;
    }

    private class KeyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return valueList.size();
        }

        @Override
        public Object getItem(int position) {
            return valueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.evtevia_keyboard_key, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.evtevia_key_text)).setText(valueList.get(position).get("name"));
            convertView.findViewById(R.id.evtevia_key_delete).setVisibility(position == 11 ? VISIBLE : GONE);
            return convertView;
        }
    }
}
