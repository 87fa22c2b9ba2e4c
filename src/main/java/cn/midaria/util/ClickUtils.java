/*
 * Debounces clicks across the app with one shared timestamp, guarded by synchronization.
 */
package cn.midaria.util;

/**
 * 防止重复点击
 */
public class ClickUtils {
    private static final long MIN_INTERVAL = 1000;
    private static long lastClickTime;

    /** 距上次点击不足 1 秒时为 true */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        // Updated even on fast calls, so taps under a second apart all stay fast.
        lastClickTime = now;
        return fast;
    }
}
