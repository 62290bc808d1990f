/*
 * Configures the face SDK's quality thresholds and starts its license initialization, recording
 * whether it succeeded. One shared instance keeps the most recently supplied Activity in a static
 * field, which is used for the preference read, the quality file read and the callbacks' UI-thread
 * posts. initLicense first runs setFaceConfig and stops if no quality config could be read; only
 * then does it call the SDK's initialize. The success flag is set later on the UI thread, so
 * getSuccess returns false until the success callback has run.
 */
package com.project.oula.util.url;

import android.app.Activity;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.project.oula.activity.widget.ExampleApplication;
import com.project.oula.activity.widget.QualityConfig;
import com.project.oula.activity.widget.QualityConfigManager;
import com.project.oula.activity.widget.SharedPreferencesUtil;
import com.project.oula.https.LogUtil;

public class Faceinit {

    private String TAG = "FaceInt";
    private static Activity mContext;
    private static Faceinit mInstance = null;
    /**
     * Starts false and changes only inside the UI-thread runnables posted by the init callbacks; a
     * failure after an earlier success resets it to false.
     */
    private static Boolean mIsInitSuccess = false;

    private Faceinit(Activity ac) {
        mContext = ac;
    }

    public static synchronized Faceinit getInstance(Activity ac) {
        if (mInstance == null)
            mInstance = new Faceinit(ac);
        // Replaced on every call, even when the instance already exists, so later preference reads
        // and callback posts use the Activity passed most recently.
        mContext = ac;
        return mInstance;
    }

    public boolean getSuccess() {
        return mIsInitSuccess;
    }

    public void initLicense() {
        boolean success = setFaceConfig();
        if (!success) {
            LogUtil.i(TAG, "初始化失败 = " + "json配置文件解析出错");
            return;
        }
        String license = "idl-license.faceexample-face-android-1";
        // Initialization completes asynchronously; either callback reaches the UI thread through
        // whichever Activity mContext holds when the callback fires.
        FaceSDKManager.getInstance().initialize(mContext, "YOUR_LICENSE_ID", license, new IInitCallback() {
            @Override
            public void initSuccess() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "初始化成功");
                        mIsInitSuccess = true;
                    }
                });
            }

            @Override
            public void initFailure(final int errCode, final String errMsg) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "初始化失败 = " + errCode + " " + errMsg);
                        mIsInitSuccess = false;
                    }
                });
            }
        });
    }

    /**
     * 设置人脸识别参数
     *
     * @return 质量配置读取失败时返回 false
     */
    public boolean setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // The stored level defaults to -1, meaning nothing was saved; for example, a saved 2 is
        // used as is, while no saved value gives -1 and falls through to the application-wide
        // level.
        int qualityLevel = (Integer) new SharedPreferencesUtil(mContext).getSharedPreference("quality_save", -1);
        if (qualityLevel == -1) {
            qualityLevel = ExampleApplication.qualityLevel;
        }
        QualityConfigManager qualityConfigManager = QualityConfigManager.getInstance();
        qualityConfigManager.readQualityFile(mContext, qualityLevel);
        QualityConfig conf = qualityConfigManager.getConfig();
        // A null result means the quality file for this level could not be read; returning false
        // here leaves the SDK config untouched and makes initLicense skip initialization.
        if (conf == null) {
            return false;
        }
        // 设置模糊度阀值
        config.setBlurnessValue(conf.getBlur());
        // 设置最小光照阀值
        config.setBrightnessValue(conf.getMinIllum());
        // 设置最大光照阀值
        config.setBrightnessMaxValue(conf.getMaxIllum());
        // 设置左眼遮挡阀值
        config.setOcclusionLeftEyeValue(conf.getLeftEyeOcclusion());
        // 设置右眼遮挡阀值
        config.setOcclusionRightEyeValue(conf.getRightEyeOcclusion());
        // 设置鼻子遮挡阀值
        config.setOcclusionNoseValue(conf.getNoseOcclusion());
        // 设置嘴巴遮挡阀值
        config.setOcclusionMouthValue(conf.getMouseOcclusion());
        // 设置左脸颊遮挡阀值
        config.setOcclusionLeftContourValue(conf.getLeftContourOcclusion());
        // 设置右脸颊遮挡阀值
        config.setOcclusionRightContourValue(conf.getRightContourOcclusion());
        // 设置下巴遮挡阀值
        config.setOcclusionChinValue(conf.getChinOcclusion());

        // 设置上下俯仰角度
        config.setHeadPitchValue(conf.getPitch());
        // 设置左右偏航角度
        config.setHeadYawValue(conf.getYaw());
        // 设置翻滚角度
        config.setHeadRollValue(conf.getRoll());
        // 设置最小人脸尺寸
        config.setMinFaceSize(200);
        // 设置非人脸判断阀值
        config.setNotFaceValue(0.6f);
        // 设置闭眼阀值
        config.setEyeClosedValue(0.7f);
        // 设置照镜子缓存照片数量
        config.setCacheImageNum(5);
        // 设置使用的活体动作
        config.setLivenessTypeList(ExampleApplication.livenessList);
        // 设置活体动作是否随机
        config.setLivenessRandom(ExampleApplication.isLivenessRandom);
        // 设置是否开启提示音
        config.setSound(ExampleApplication.isOpenSound);
        // 设置缩放比例和抠图高宽
        config.setScale(1.0f);
        config.setCropHeight(640);
        config.setCropWidth(480);
        // 设置截取人脸图片的放大比例
        config.setEnlargeRatio(1.5f);
        // 设置SEC模板类型
        config.setSecType(0);
        // 设置超出此远近（相对于屏幕）的脸不检测
        config.setFaceFarRatio(0.4f);
        // 设置超出此远近（相对于屏幕）的脸不检测
        config.setFaceClosedRatio(1.0f);
        // The fetched config object is written back so the SDK applies all the values above
        // together.
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }

}
