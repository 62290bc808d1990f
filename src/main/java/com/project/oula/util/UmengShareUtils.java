package com.project.oula.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 友盟分享。type 1：网页链接（标题、描述、缩略图）；type 2：图片（推广海报、收款码）。
 */
public class UmengShareUtils {

    private final Activity activity;
    private final String content;
    private final String url;
    private final String title;
    private final Bitmap bitmap;
    private final int type;

    public UmengShareUtils(Activity activity, String content, String url, String title, Bitmap bitmap, int type) {
        this.activity = activity;
        this.content = content;
        this.url = url;
        this.title = title;
        this.bitmap = bitmap;
        this.type = type;
    }

    public void share() {
        ShareAction action = new ShareAction(activity);
        if (type == 2) {
            action.withMedia(new UMImage(activity, bitmap));
        } else {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setDescription(content);
            if (bitmap != null) {
                web.setThumb(new UMImage(activity, bitmap));
            }
            action.withMedia(web);
        }
        action.open();
    }
}
