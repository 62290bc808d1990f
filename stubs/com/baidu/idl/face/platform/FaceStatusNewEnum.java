// Stand-in for the Baidu face liveness SDK's detection status com.baidu.idl.face.platform.FaceStatusNewEnum.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK, DetectRemindCodeTimeout
}
