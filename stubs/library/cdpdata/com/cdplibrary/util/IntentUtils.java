// Stand-in for the cdpdata (数据宝) SDK's library.cdpdata.com.cdplibrary.util.IntentUtils, which hands
// over the face picture its liveness screen took. There is no such screen here: a run stores the
// picture with setBitmap(Bitmap); getBimmapFromPath() returns it, or null.
package library.cdpdata.com.cdplibrary.util;

import android.graphics.Bitmap;

public class IntentUtils {

    private static Bitmap bitmap;

    public static void setBitmap(Bitmap faceBitmap) {
        bitmap = faceBitmap;
    }

    public static Bitmap getBimmapFromPath() {
        return bitmap;
    }
}
