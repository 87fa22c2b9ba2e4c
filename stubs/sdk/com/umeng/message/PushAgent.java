// Stand-in for Umeng push's PushAgent (an outside service): keeps the settings it is given; no pushes
// arrive.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    static int soTimeout;
    int notificationPlaySound;
    boolean started, enabled;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public static void sendSoTimeout(Context context, int seconds) { soTimeout = seconds; }

    public void setNotificationPlaySound(int mode) { notificationPlaySound = mode; }
    public void onAppStart() { started = true; }
    /**
     * Only sets a flag; Umeng's agent registers the device for pushes here.
     */
    public void enable() { enabled = true; }
}
