package com.evtevia.view.view;

import android.app.Activity;
import android.view.View;

import com.evtevia.R;

/** 换头像：拍照（item_popupwindows_camera）或从相册选（item_popupwindows_Photo）；type 1 为商户端 */
public class SelectPicPopupWindow extends MenuPopupWindow {

    public SelectPicPopupWindow(Activity activity, View.OnClickListener listener, int type) {
        super(activity, R.layout.evtevia_popup_select_pic, listener, type,
                R.id.item_popupwindows_camera, R.id.item_popupwindows_Photo);
    }
}
