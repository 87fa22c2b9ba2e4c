/*
 * Null-tolerant string checks, an ID-number shape check, name masking, money parsing, rounding and
 * formatting, and a birthday-to-sign index helper; several methods are aliases.
 */
package cn.midaria.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 字符串与金额的处理
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        // Whitespace counts as content, so " " is not empty.
        return str == null || str.length() == 0;
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String nonNull(String str) {
        return nullToEmpty(str);
    }

    public static String defaultIfEmpty(String str, String defaultStr) {
        return isEmpty(str) ? defaultStr : str;
    }

    /** 15 位或 18 位身份证号（末位可为 X） */
    public static boolean isIdCardNumber(String str) {
        // Checks only the shape of the whole string; the check digit is not tested.
        return str != null && str.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    /** 只显示姓，其余以 * 代替 */
    public static String formatName(String name) {
        return isEmpty(name) ? "" : StringMasker.maskString(name, 1, name.length());
    }

    /** 空或不是数字时为 0 */
    public static double parseMoney(String str) {
        try {
            // Trims first, so " 12.5 " gives 12.5; null or "abc" throw inside the try and give 0.
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String str) {
        return parseMoney(str);
    }

    /** 四舍五入到分 */
    public static double roundMoney(double money) {
        // Going through Double.toString keeps the decimal text, so 2.675 rounds to 2.68 instead of
        // the 2.67 its binary value would give.
        return new BigDecimal(Double.toString(money)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * A null argument throws when it is unboxed.
     */
    public static double round(Double money) {
        return roundMoney(money);
    }

    /** 保留两位小数，如 12.50 */
    public static String formatMoney(double money) {
        return new DecimalFormat("0.00").format(money);
    }

    public static String formatPrice(double price) {
        return formatMoney(price);
    }

    public static String formatDecimal(double value) {
        return formatMoney(value);
    }

    /** 由生日（yyyy-MM-dd）得到星座序号：0 摩羯座、1 水瓶座 …… 11 射手座 */
    public static class ConstellationHelper {
        private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

        public static int getIndex(String birthday) {
            String[] parts = birthday.trim().split("[-/ ]");
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            // Before the month's start day the sign is the previous one: 1990-01-25 gives 1, and
            // 1990-12-25 gives 12 % 12 = 0. A date without three numeric parts throws.
            return (day < START_DAYS[month - 1] ? month - 1 : month) % 12;
        }
    }
}
