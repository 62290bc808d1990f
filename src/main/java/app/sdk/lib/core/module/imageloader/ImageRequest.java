package app.sdk.lib.core.module.imageloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fenretix.sdk.wepay.other.picasso.Picasso;

/**
 * 一次图片加载请求：占位图 + 目标 ImageView。同一个 ImageView 只显示最后一次请求的图片。
 */
public class ImageRequest {

    public boolean placeholderEnabled = true;
    public int placeholderResId;

    private final Picasso mPicasso;
    private final String mPath;

    public ImageRequest(Picasso picasso, String path) {
        mPicasso = picasso;
        mPath = path;
    }

    public void into(final ImageView target, final Callback callback) {
        if (TextUtils.isEmpty(mPath)) {
            showPlaceholder(target);
            if (callback != null) {
                callback.onError(new IllegalArgumentException("Path must not be empty."));
            }
            return;
        }
        Bitmap cached = mPicasso.cached(mPath);
        if (cached != null) {
            target.setTag(this);
            target.setImageBitmap(cached);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        showPlaceholder(target);
        target.setTag(this);
        mPicasso.fetch(mPath, new Picasso.Fetched() {
            @Override
            public void onFetched(Bitmap bitmap) {
                if (target.getTag() != ImageRequest.this) {
                    return; // 该 ImageView 已经换了新的请求
                }
                if (bitmap != null) {
                    target.setImageBitmap(bitmap);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onError(new Exception("Failed to load " + mPath));
                }
            }
        });
    }

    public void a(ImageView target, Callback callback) {
        into(target, callback);
    }

    private void showPlaceholder(ImageView target) {
        if (placeholderEnabled && placeholderResId != 0) {
            target.setImageResource(placeholderResId);
        }
    }

    public interface Callback {
        void onSuccess();

        void onError(Exception e);
    }
}
