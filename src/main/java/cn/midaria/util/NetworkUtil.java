/*
 * Reports whether the device is connected by asking NetUtils.isConnected.
 */
package cn.midaria.util;

import android.content.Context;

import cn.midaria.framework.util.NetUtils;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isConnected(context);
    }
}
