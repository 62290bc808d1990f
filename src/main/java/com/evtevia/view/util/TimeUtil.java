package com.evtevia.view.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。
 */
public class TimeUtil {

    /**
     * 毫秒时间戳 → "ddMM月 HH:mm"（前 2 位日、接着 3 位月份、其余为时刻，文章列表按此分段设置字体）。
     * 不是时间戳时原样返回。
     */
    public static String getStrTime2(String millis) {
        try {
            long time = Long.parseLong(millis.trim());
            return new SimpleDateFormat("ddMM月 HH:mm", Locale.CHINA).format(new Date(time));
        } catch (NumberFormatException e) {
            return millis;
        }
    }
}
