/*
 * Logging wrapper that sends messages to android.util.Log under the "midaria" tag, or a caller's
 * own tag, only while the public isDebug flag is true; setting the flag to false silences every
 * method.
 */
package cn.midaria.framework.util;

import android.util.Log;

/**
 * Log统一管理类
 */
public class L {
    /** 是否需要打印log */
    public static boolean isDebug = true;
    private static final String TAG = "midaria";

    public static void i(String msg) {
        if (isDebug) Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (isDebug) Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (isDebug) Log.v(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, msg);
    }
}
