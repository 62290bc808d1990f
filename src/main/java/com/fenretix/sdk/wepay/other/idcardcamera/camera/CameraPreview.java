// Stand-in for the ID-card camera preview (the camera device, which can't be had here): a plain view
// that shows the picture the camera is given through setPicture and hands that picture over when a
// photo is taken.
package com.fenretix.sdk.wepay.other.idcardcamera.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CameraPreview extends ImageView {

    private Bitmap mPicture;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** 镜头里的画面 */
    public void setPicture(Bitmap picture) {
        mPicture = picture;
        setImageBitmap(picture);
    }

    /** 拍照：当前画面，没有画面时为 null */
    public Bitmap takePhoto() {
        return mPicture;
    }

    /** 对焦（手机晃动停下后调用）；这个镜头不需要对焦 */
    public void b() {
    }
}
