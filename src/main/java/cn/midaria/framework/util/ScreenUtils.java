/*
 * Returns the current display width and height in pixels from the resources' display metrics,
 * which follow the current orientation.
 */
package cn.midaria.framework.util;

import android.content.Context;

/**
 * 屏幕工具类
 */
public class ScreenUtils {

    /** 获得屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 获得屏幕高度（像素） */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
