package com.evtevia.view.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtevia.R;

/**
 * Select*PopupWindow 的共同部分：全屏半透明，底部一块菜单（evtevia_popup_panel），
 * 菜单项的点击交给调用方的 listener（它按 id 区分），点"取消"或菜单外面就关闭。
 * type 1 是商户端，菜单文字用商户端的颜色。
 */
class MenuPopupWindow extends PopupWindow {
    final View menuView;

    MenuPopupWindow(Activity activity, int layout, View.OnClickListener listener, int type, int... itemIds) {
        super(activity);
        menuView = LayoutInflater.from(activity).inflate(layout, null);
        for (int id : itemIds) {
            View item = menuView.findViewById(id);
            item.setOnClickListener(listener);
            if (type == 1 && item instanceof TextView) {
                ((TextView) item).setTextColor(activity.getResources().getColor(R.color.evtevia_popup_text_merchants));
            }
        }
        menuView.findViewById(R.id.evtevia_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = menuView.findViewById(R.id.evtevia_popup_panel).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
