// Stand-in for android.support.v4.content.ContextCompat, which support-v4 r7 lacks: the runtime
// permission check, answered by the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
