package app.sdk.lib.core.module.liveness.util.focus;

/** 活体检测时的相机对焦控制（ImageUtil.focusController 持有它；没有被调用的成员） */
public class FocusController {
}
