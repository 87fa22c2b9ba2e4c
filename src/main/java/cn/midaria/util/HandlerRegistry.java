/*
 * Holds one main-looper Handler and a map from message type to callback lists; register and
 * unregister change the map under the class lock.
 */
package cn.midaria.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主线程 Handler，以及按消息类型登记的回调
 */
public class HandlerRegistry {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<Integer, List<Handler.Callback>> registry = new HashMap<>();

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    /**
     * Returns the live map, not a copy.
     */
    public static Map<Integer, List<Handler.Callback>> getRegistry() {
        return registry;
    }

    public static synchronized void register(int type, Handler.Callback callback) {
        List<Handler.Callback> callbacks = registry.get(type);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            registry.put(type, callbacks);
        }
        // Duplicates are allowed, so the same callback added twice is stored twice.
        callbacks.add(callback);
    }

    public static synchronized void unregister(int type, Handler.Callback callback) {
        List<Handler.Callback> callbacks = registry.get(type);
        if (callbacks != null) {
            // Removes only the first match, and drops the type entirely once its list is empty.
            callbacks.remove(callback);
            if (callbacks.isEmpty()) {
                registry.remove(type);
            }
        }
    }
}
