/*
 * Shares one cached thread pool for background work and hands out the main-thread Handler from
 * HandlerRegistry.
 */
package cn.midaria.util;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池与主线程 Handler
 */
public class ExecutorManager {
    /**
     * A cached pool creates threads on demand and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static Handler getHandler() {
        return HandlerRegistry.getHandler();
    }
}
