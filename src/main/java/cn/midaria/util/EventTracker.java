/*
 * Forwards event ids to Umeng's MobclickAgent; trackEvent is an alias of onEvent.
 */
package cn.midaria.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计事件，交给友盟统计
 */
public class EventTracker {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }
}
