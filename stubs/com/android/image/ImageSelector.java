// Stand-in for the image-picker library's com.android.image.ImageSelector (not to be had): init is a no-op.
package com.android.image;

public class ImageSelector {

    public static void init() {
    }
}
