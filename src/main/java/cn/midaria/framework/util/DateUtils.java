/*
 * Date helpers built on SimpleDateFormat with the China locale. A new formatter is made on each
 * call, and the two reformatting methods return their input unchanged when it does not parse.
 */
package cn.midaria.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    /** 当前时间，格式yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDate() {
        return getDateStr(System.currentTimeMillis());
    }

    /** 毫秒数转为"yyyy-MM-dd HH:mm:ss" */
    public static String getDateStr(Long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** "yyyy-MM-dd"转为"yyyy年MM月dd日"，无法解析时原样返回 */
    public static String getFormatDay(String day) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day);
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return day;
        }
    }

    /** "HH:mm:ss"转为"HH:mm"，无法解析时原样返回 */
    public static String getFormatHours(String hours) {
        try {
            // parse reads only the leading HH:mm, so "08:30:15" gives "08:30", and input such as
            // "8:5" comes back as "08:05".
            Date date = new SimpleDateFormat("HH:mm", Locale.CHINA).parse(hours);
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return hours;
        }
    }
}
