package com.evtevia.view.view;

import android.app.Activity;
import android.view.View;

import com.evtevia.R;

/** 收款码页的设置菜单：我的费率、银行限额表、账单设置、扫一扫；status > 0 的项显示红点（还没看过） */
public class SelectSKPopupWindow extends MenuPopupWindow {

    public SelectSKPopupWindow(Activity activity, View.OnClickListener listener, int type) {
        super(activity, R.layout.evtevia_popup_select_sk, listener, type,
                R.id.Re_popupwindows_explain, R.id.Re_popupwindows_quotaexplain,
                R.id.Re_popupwindows_select_bill, R.id.item_popupwindows_off);
    }

    private void setRed(int dotId, int status) {
        menuView.findViewById(dotId).setVisibility(status > 0 ? View.VISIBLE : View.GONE);
    }

    public void SetIma_explain(int status) {
        setRed(R.id.evtevia_red_explain, status);
    }

    public void SetIma_quotaexplain(int status) {
        setRed(R.id.evtevia_red_quotaexplain, status);
    }

    /** isShow 为 1 时才有"账单设置"这一项 */
    public void SetIma_select_bill(int isShow, int status) {
        menuView.findViewById(R.id.Re_popupwindows_select_bill).setVisibility(isShow == 1 ? View.VISIBLE : View.GONE);
        setRed(R.id.evtevia_red_select_bill, status);
    }
}
