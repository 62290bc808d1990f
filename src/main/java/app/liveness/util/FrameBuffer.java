/*
 * Static, process-wide holders for one frame's raw bytes and its face rectangle.
 */
package app.liveness.util;

import android.graphics.Rect;

public final class FrameBuffer {
    public static byte[] frameData;
    public static Rect faceRect;
}
