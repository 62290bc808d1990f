package com.project.oula.activity.widget;

import org.json.JSONObject;

/**
 * 人脸图片质量阈值（一个等级）：模糊度、光照范围、各部位遮挡、头部角度。
 */
public class QualityConfig {

    private final float blur;
    private final float minIllum;
    private final float maxIllum;
    private final float leftEyeOcclusion;
    private final float rightEyeOcclusion;
    private final float noseOcclusion;
    private final float mouseOcclusion;
    private final float leftContourOcclusion;
    private final float rightContourOcclusion;
    private final float chinOcclusion;
    private final int pitch;
    private final int yaw;
    private final int roll;

    QualityConfig(JSONObject json) {
        blur = (float) json.optDouble("blur");
        minIllum = (float) json.optDouble("minIllum");
        maxIllum = (float) json.optDouble("maxIllum");
        leftEyeOcclusion = (float) json.optDouble("leftEyeOcclusion");
        rightEyeOcclusion = (float) json.optDouble("rightEyeOcclusion");
        noseOcclusion = (float) json.optDouble("noseOcclusion");
        mouseOcclusion = (float) json.optDouble("mouseOcclusion");
        leftContourOcclusion = (float) json.optDouble("leftContourOcclusion");
        rightContourOcclusion = (float) json.optDouble("rightContourOcclusion");
        chinOcclusion = (float) json.optDouble("chinOcclusion");
        pitch = json.optInt("pitch");
        yaw = json.optInt("yaw");
        roll = json.optInt("roll");
    }

    public float getBlur() {
        return blur;
    }

    public float getMinIllum() {
        return minIllum;
    }

    public float getMaxIllum() {
        return maxIllum;
    }

    public float getLeftEyeOcclusion() {
        return leftEyeOcclusion;
    }

    public float getRightEyeOcclusion() {
        return rightEyeOcclusion;
    }

    public float getNoseOcclusion() {
        return noseOcclusion;
    }

    public float getMouseOcclusion() {
        return mouseOcclusion;
    }

    public float getLeftContourOcclusion() {
        return leftContourOcclusion;
    }

    public float getRightContourOcclusion() {
        return rightContourOcclusion;
    }

    public float getChinOcclusion() {
        return chinOcclusion;
    }

    public int getPitch() {
        return pitch;
    }

    public int getYaw() {
        return yaw;
    }

    public int getRoll() {
        return roll;
    }
}
