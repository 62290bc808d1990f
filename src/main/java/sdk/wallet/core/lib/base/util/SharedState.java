package sdk.wallet.core.lib.base.util;

import sdk.wallet.core.lib.module.face.liveness.callback.LivenessResultCallback;

/** 页面之间共享的状态：当前这次活体检测的结果回调（SilentLivenessDialog 用一次后清掉） */
public final class SharedState {
    public static LivenessResultCallback livenessCallback;
}
