package com.evtevia.view.view;

import android.app.Activity;
import android.view.View;

import com.evtevia.R;

/** 付款码页的菜单：使用说明、限额说明、关闭付款码 */
public class SelectExplainPopupWindow extends MenuPopupWindow {

    public SelectExplainPopupWindow(Activity activity, View.OnClickListener listener, int type) {
        super(activity, R.layout.evtevia_popup_select_explain, listener, type,
                R.id.item_popupwindows_explain, R.id.item_popupwindows_quotaexplain, R.id.item_popupwindows_off);
    }
}
