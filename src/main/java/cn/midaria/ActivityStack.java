/*
 * Tracks open activities in three static lists: every registered page, plus two groups that can be
 * finished together. removeActivity drops a page from all three lists. Finishing a group clears
 * only that group's list, so its pages stay in the full list until they are removed.
 */
package cn.midaria;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的页面；group 与 main 是可一起关闭的两组页面
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<Activity>();
    private static final List<Activity> groupActivities = new ArrayList<Activity>();
    private static final List<Activity> mainActivities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
        groupActivities.remove(activity);
        mainActivities.remove(activity);
    }

    public static List<Activity> getActivities() {
        return activities;
    }

    public static void addGroupActivity(Activity activity) {
        groupActivities.add(activity);
    }

    public static void finishGroupActivities() {
        finish(groupActivities);
    }

    public static void addMainActivity(Activity activity) {
        mainActivities.add(activity);
    }

    public static void finishMainActivities() {
        finish(mainActivities);
    }

    public static void finishAllActivities() {
        finish(activities);
    }

    /**
     * Iterates over a copy, so the list can change during the loop (for example through
     * removeActivity) without breaking iteration. The list is cleared afterwards either way.
     */
    private static void finish(List<Activity> list) {
        for (Activity activity : new ArrayList<Activity>(list)) {
            activity.finish();
        }
        list.clear();
    }
}
