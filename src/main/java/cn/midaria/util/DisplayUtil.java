/*
 * Forwards dp-to-pixel conversion to DensityUtil.dp2px.
 */
package cn.midaria.util;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
