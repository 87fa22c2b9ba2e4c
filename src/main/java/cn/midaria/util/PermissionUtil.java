/*
 * Checks runtime permissions with ContextCompat; the storage check is one call of the general
 * method.
 */
package cn.midaria.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    /** 所有权限都已授予时为 true */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted; an empty list passes and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
