/*
 * Builds Universal Image Loader display settings. Each call creates a new DisplayImageOptions, and
 * all of them decode to ARGB_8888 and reset the view before loading.
 */
package com.project.oula.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.project.oula.R;

public class ImageLoadOptions {

    /**
     * Shows the default avatar while loading, for an empty URI and on failure, caches in memory
     * and on disk, and fades in over 100 ms.
     */
    public static DisplayImageOptions getOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.img_default_avatar).showImageForEmptyUri(R.drawable.img_default_avatar)
                .showImageOnFail(R.drawable.img_default_avatar).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();

        return options;
    }

    public static DisplayImageOptions getOptionsTwo() {
        // Has no loading placeholder and no disk cache, and shows images without animation. The
        // later considerExifParams(true) overrides the earlier false, so EXIF orientation is still
        // applied.
        DisplayImageOptions options2 = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_default_avatar).showImageOnFail(R.drawable.img_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisc(false).considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true).resetViewBeforeLoading(true).displayer(new SimpleBitmapDisplayer())
                .build();
        return options2;
    }

    /**
     * Same settings as getOptions, but the caller's drawable resource id serves for all three
     * placeholder cases.
     */
    public static DisplayImageOptions getOptions2(int img_default_avatar) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(
                img_default_avatar).showImageForEmptyUri(img_default_avatar)
                .showImageOnFail(img_default_avatar).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();

        return options;
    }
}
