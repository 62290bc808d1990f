package com.evtevia.view.util;

import java.text.ParseException;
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

    /** 两个 yyyyMMdd 日期之间的实际天数（交易查询的区间按此判断是否超过一个月）。 */
    public static long dayCount(String start_date, String end_date) {
        try {
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            return Math.round((dayFormat.parse(end_date).getTime() - dayFormat.parse(start_date).getTime()) / 86400000.0);
        } catch (ParseException e) {
            return Integer.valueOf(end_date) - Integer.valueOf(start_date);
        }
    }
}
