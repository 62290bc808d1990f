// Stand-in for a.a.a.a.a.b.c, an obfuscated class of the wallet vendor's image module (not
// available): its static a(url, placeholder, view) shows a bank logo. Here it loads the image through
// the SDK's own Picasso loader, with the placeholder shown until the image arrives.
package a.a.a.a.a.b;

import android.widget.ImageView;

import com.fenretix.sdk.wepay.other.picasso.Picasso;

import app.sdk.lib.core.module.imageloader.ImageRequest;

public class c {

    public static void a(String url, int placeholderResId, ImageView imageView) {
        ImageRequest request = Picasso.a().a(url);
        request.placeholderResId = placeholderResId;
        request.into(imageView, null);
    }
}
