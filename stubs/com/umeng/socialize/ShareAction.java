// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareAction): instead of Umeng's panel of
// WeChat/QQ targets it opens Android's own share sheet with the link text and/or the image.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private String text;
    private Bitmap image;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        text = web.getTitle() + "\n" + web.getDescription() + "\n" + web.toUrl();
        image = web.getThumbImage() == null ? null : web.getThumbImage().asBitmap();
        return this;
    }

    public ShareAction withMedia(UMImage umImage) {
        image = umImage.asBitmap();
        return this;
    }

    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (image != null) {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, "share", null);
            if (uri != null) {
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }
}
