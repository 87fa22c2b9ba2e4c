/*
 * Process-wide registry of activities keyed by name, used to finish them all at once. putActivity
 * replaces any activity stored under the same name, and closeAllActivity no longer finishes the
 * replaced one.
 */
package cn.midaria.framework.util;

import android.app.Activity;

import java.util.HashMap;

/**
 * Activity管理类：按名称记录打开的Activity，退出登录或退出程序时一并关闭
 */
public class ActivityTaskManager {
    private static ActivityTaskManager instance = new ActivityTaskManager();
    private HashMap<String, Activity> activities = new HashMap<String, Activity>();

    public static ActivityTaskManager getInstance() {
        return instance;
    }

    /** 记录Activity，同名的以后来的为准 */
    public void putActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    /** 关闭所有记录的Activity */
    public void closeAllActivity() {
        for (Activity activity : activities.values()) {
            activity.finish();
        }
        // The registry is cleared after finishing, so a second call finishes nothing.
        activities.clear();
    }
}
