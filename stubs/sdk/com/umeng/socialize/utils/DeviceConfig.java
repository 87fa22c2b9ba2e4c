// Stand-in for Umeng's DeviceConfig: the application context Umeng was last handed.
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
    public static Context context;
}
