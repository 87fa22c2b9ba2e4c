/*
 * Formats and parses times with a fresh SimpleDateFormat per call, since that class is not
 * thread-safe, and renders minute counts as day, hour and minute text.
 */
package cn.midaria.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间的显示与换算。时间文字为 "yyyy-MM-dd HH:mm"（后面带秒也能解析）
 */
public class TimeUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    public static String getCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(millis));
    }

    /** 无法解析时为 0 */
    public static long parseTime(String time) {
        try {
            // parse reads from the start and ignores trailing text, which is why seconds are
            // accepted; null or bad input gives 0.
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** 分钟数显示为时长，如 "90" 为 "1小时30分钟" */
    public static String formatTime(String minutes) {
        // Fractions are cut off, so "90.7" is treated as 90.
        return formatMinutes((long) StringUtil.parseMoney(minutes));
    }

    /** 两个时间之间的时长，如 "1天2小时5分钟" */
    public static String getDuration(String startTime, String endTime) {
        // An unparsable time counts as 0, which makes the span huge or negative.
        return formatMinutes((parseTime(endTime) - parseTime(startTime)) / 60000);
    }

    private static String formatMinutes(long minutes) {
        StringBuilder sb = new StringBuilder();
        if (minutes >= 24 * 60) {
            sb.append(minutes / (24 * 60)).append("天");
        }
        if (minutes % (24 * 60) >= 60) {
            sb.append(minutes % (24 * 60) / 60).append("小时");
        }
        // Minutes are shown when nothing else was or some remain: 0 gives 0分钟, 1440 gives only 1天,
        // and 1565 gives 1天2小时5分钟.
        if (sb.length() == 0 || minutes % 60 > 0) {
            sb.append(minutes % 60).append("分钟");
        }
        return sb.toString();
    }

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
