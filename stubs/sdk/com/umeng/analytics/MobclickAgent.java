// Stand-in for Umeng analytics' MobclickAgent (an outside service): records the calls in CALLS
// ("onResume:<class>", "onPause:<class>", "onEvent:<id>").
package com.umeng.analytics;

import android.content.Context;

import com.umeng.socialize.utils.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public static final List<String> CALLS = new ArrayList<>();

    /**
     * Only recorded; Umeng's agent reports these calls to its analytics service.
     */
    public static void onResume(Context context) {
        DeviceConfig.context = context.getApplicationContext();
        CALLS.add("onResume:" + context.getClass().getName());
    }

    public static void onPause(Context context) { CALLS.add("onPause:" + context.getClass().getName()); }

    public static void onEvent(Context context, String eventId) { CALLS.add("onEvent:" + eventId); }
}
