/*
 * Toast helpers: the short form goes through ToastUtil.show, while the long form builds a
 * LENGTH_LONG toast directly.
 */
package cn.midaria.framework.util;

import android.content.Context;
import android.widget.Toast;

import cn.midaria.util.ToastUtil;

/**
 * Toast统一管理类
 */
public class T {

    /** 短时间显示Toast */
    public static void showShort(Context context, String message) {
        ToastUtil.show(context, message);
    }

    /** 长时间显示Toast */
    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
