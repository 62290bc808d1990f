/*
 * Connects a CameraPreview to SensorTracker's motion handling; SensorTracker reaches the preview
 * through the public preview field.
 */
package app.camera.focus;

import com.fenretix.sdk.wepay.other.idcardcamera.camera.CameraPreview;

public class PreviewFocusAdapter implements SensorTracker.MotionListener {
    public final CameraPreview preview;

    public PreviewFocusAdapter(CameraPreview preview) {
        this.preview = preview;
    }

}
