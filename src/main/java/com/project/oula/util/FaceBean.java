package com.project.oula.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易参数（cardId、content、transAmt…）在付款页与人脸验证页之间的暂存。
 */
public class FaceBean {

    private static final Map<String, String> MAP = new HashMap<>();

    public static synchronized void addMap(Map<String, String> params) {
        MAP.putAll(params);
    }

    /** 暂存参数的副本 */
    public static synchronized Map<String, String> getMap() {
        return new HashMap<>(MAP);
    }

    public static synchronized void cleaMap() {
        MAP.clear();
    }
}
