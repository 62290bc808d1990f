/*
 * Caches bitmaps by string key under a byte budget, where each entry weighs its row bytes times
 * its height.
 */
package com.evtevia.view.autoscroll;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache extends LruCache<String, Bitmap> {

    public ImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Only size-driven eviction recycles the bitmap; an explicit remove or a replacing put
        // leaves the old bitmap usable by whoever still holds it.
        if (evicted) {
            oldValue.recycle();
        }
    }
}
