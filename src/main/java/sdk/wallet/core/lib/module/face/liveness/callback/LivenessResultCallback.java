package sdk.wallet.core.lib.module.face.liveness.callback;

/**
 * 活体检测结果。state 为 SUCCESS（imagePath 为采集到的人脸照片）、FAIL / INIT_FAIL（message 为原因）或 CANCEL。
 */
public interface LivenessResultCallback {
    void onResult(String state, String message, String imagePath);
}
