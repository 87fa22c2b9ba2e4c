/*
 * Reads the app's own version name from the package manager, returning "" when the package lookup
 * fails.
 */
package cn.midaria.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppInfoUtils {

    /** 获取应用的版本名称，取不到时返回"" */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
