/*
 * Writes a string value under a key by passing it to SPUtils.put.
 */
package cn.midaria.util;

import android.content.Context;

import cn.midaria.framework.util.SPUtils;

/**
 * 新版的本地存储入口，与旧版 SPUtils 共用同一个文件
 */
public class PrefUtil {

    public static void put(Context context, String key, String value) {
        SPUtils.put(context, key, value);
    }
}
