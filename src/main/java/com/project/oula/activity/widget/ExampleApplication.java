package com.project.oula.activity.widget;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸识别（百度 FaceSDK）的全局设置：质量等级、活体动作是否随机、是否播放提示音。
 */
public class ExampleApplication {

    /** 图片质量等级，见 QualityConfigManager：0 正常、1 宽松、2 严格 */
    public static int qualityLevel = 0;
    /** 活体动作是否随机排序 */
    public static boolean isLivenessRandom = false;
    /** 是否播放提示音 */
    public static boolean isOpenSound = true;
    /** 活体检测要做的动作 */
    public static List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();
}
