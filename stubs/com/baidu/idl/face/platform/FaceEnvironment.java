// Stand-in for the Baidu face liveness SDK's settings com.baidu.idl.face.platform.FaceEnvironment.
package com.baidu.idl.face.platform;

public class FaceEnvironment {

    /** 活体检测的时限（毫秒），服务端下发的 baiduTime 会改写它 */
    public static long TIME_LIVENESS_MODULE = 15 * 1000L;
}
