/*
 * Routes debug and info messages to L.d and L.i.
 */
package cn.midaria.util;

import cn.midaria.framework.util.L;

/**
 * 新版的日志入口，交给旧版的 L 输出
 */
public class Logger {

    public static void debug(String msg) {
        L.d(msg);
    }

    public static void info(String msg) {
        L.i(msg);
    }
}
