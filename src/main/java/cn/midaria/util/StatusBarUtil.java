/*
 * Reads the screen width from ScreenUtils and the status bar height from the window's visible
 * frame.
 */
package cn.midaria.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import cn.midaria.framework.util.ScreenUtils;

public class StatusBarUtil {

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    /** 窗口可见区域的顶部即状态栏高度 */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Can be 0 before the window is laid out.
        return frame.top;
    }
}
