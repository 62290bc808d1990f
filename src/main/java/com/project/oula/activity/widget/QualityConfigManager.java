package com.project.oula.activity.widget;

import android.content.Context;

import com.project.oula.https.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 从 assets/quality_config.json 读出某一质量等级的阈值（0 normal、1 low、2 high）。
 * 读取或解析失败时 getConfig() 返回 null。
 */
public class QualityConfigManager {

    private static final String FILE = "quality_config.json";
    private static final String[] LEVELS = {"normal", "low", "high"};

    private static QualityConfigManager instance;
    private QualityConfig config;

    private QualityConfigManager() {
    }

    public static synchronized QualityConfigManager getInstance() {
        if (instance == null) {
            instance = new QualityConfigManager();
        }
        return instance;
    }

    public void readQualityFile(Context context, int qualityLevel) {
        config = null;
        if (qualityLevel < 0 || qualityLevel >= LEVELS.length) {
            LogUtil.i("QualityConfig", "未知的质量等级 " + qualityLevel);
            return;
        }
        try (InputStream in = context.getAssets().open(FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            JSONObject level = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8))
                    .getJSONObject(LEVELS[qualityLevel]);
            config = new QualityConfig(level);
        } catch (Exception e) {
            LogUtil.i("QualityConfig", e);
        }
    }

    public QualityConfig getConfig() {
        return config;
    }
}
