/*
 * Builds a full-screen, focusable popup from a layout and hands the caller's single click listener
 * to its fifteen buttons, so the caller tells them apart by view id. Touches reach the inflated
 * root, and a finger lifted above the ll_popup container's top dismisses the popup.
 */
package com.evtevia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evtevia.R;

public class xzPopupWindow extends PopupWindow {
    /**
     * Kept as a field because the touch handler reads the ll_popup position from it at touch time.
     */
    private View menuview;

    private Button item_1;
    private Button item_20;
    private Button item_21;
    private Button item_22;
    private Button item_23;
    private Button item_24;
    private Button item_25;
    private Button item_26;
    private Button item_27;
    private Button item_28;
    private Button item_29;
    private Button item_3;
    private Button item_5;
    private Button item_7;
    private Button item_11;

    public xzPopupWindow(Activity activity, View.OnClickListener listener) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params are dropped and the width and
        // height set below decide the size.
        menuview = inflater.inflate(R.layout.item_popupwindows_login, null);
        // Each cast expects the id to exist in this layout as a Button; a missing id yields null
        // and fails when its listener is set.
        item_1 = (Button) menuview.findViewById(R.id.item_1);
        item_20 = (Button) menuview.findViewById(R.id.item_20);
        item_21 = (Button) menuview.findViewById(R.id.item_21);
        item_22 = (Button) menuview.findViewById(R.id.item_22);
        item_23 = (Button) menuview.findViewById(R.id.item_23);
        item_24 = (Button) menuview.findViewById(R.id.item_24);
        item_25 = (Button) menuview.findViewById(R.id.item_25);
        item_26 = (Button) menuview.findViewById(R.id.item_26);
        item_27 = (Button) menuview.findViewById(R.id.item_27);
        item_28 = (Button) menuview.findViewById(R.id.item_28);
        item_29 = (Button) menuview.findViewById(R.id.item_29);
        item_3 = (Button) menuview.findViewById(R.id.item_3);

        item_5 = (Button) menuview.findViewById(R.id.item_5);
        item_7 = (Button) menuview.findViewById(R.id.item_7);
        item_11 = (Button) menuview.findViewById(R.id.item_11);


        item_1.setOnClickListener(listener);
        item_20.setOnClickListener(listener);
        item_21.setOnClickListener(listener);
        item_22.setOnClickListener(listener);
        item_23.setOnClickListener(listener);
        item_24.setOnClickListener(listener);
        item_25.setOnClickListener(listener);
        item_26.setOnClickListener(listener);
        item_27.setOnClickListener(listener);
        item_28.setOnClickListener(listener);

        item_29.setOnClickListener(listener);
        item_3.setOnClickListener(listener);

        item_5.setOnClickListener(listener);
        item_7.setOnClickListener(listener);
        item_11.setOnClickListener(listener);


        // 设置弹出窗体的View
        this.setContentView(menuview);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);

        // 设置弹出窗体的半透明背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // menuview添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        menuview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Both values are relative to menuview, the view this listener is on, and the top
                // is read on every touch so it follows the current layout.
                int height = menuview.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                // Only the release is tested: with ll_popup's top at 600, lifting at y 350
                // dismisses, while lifting at 700 keeps the popup open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true on ACTION_DOWN is what makes the later ACTION_UP arrive here.
                return true;
            }
        });

    }
}
