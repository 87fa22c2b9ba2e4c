/*
 * Null-tolerant helpers for lists and string maps.
 */
package cn.midaria.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** 复制一份参数，原参数为 null 时得到空的 Map */
    public static Map<String, String> copyMap(Map<String, String> map) {
        // The copy is independent: later puts on it leave the original map untouched.
        return map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
    }
}
