/*
 * Parses a number through StringUtil.parseMoney and keeps its zero fallback.
 */
package cn.midaria.util;

public class NumberUtils {

    /** 空或不是数字时为 0 */
    public static double parseDouble(String text) {
        return StringUtil.parseMoney(text);
    }
}
