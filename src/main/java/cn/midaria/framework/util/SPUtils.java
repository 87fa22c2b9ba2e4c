/*
 * Wraps one private SharedPreferences file and chooses the typed put or get by the runtime type of
 * the value or default passed in. Anything other than Boolean, Integer, Float or Long is stored as
 * its String.valueOf text.
 */
package cn.midaria.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类：按默认值的类型存取数据
 */
public class SPUtils {
    /** 保存在手机里面的文件名 */
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 保存数据，按value的类型选择保存方法 */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Doubles, null and other objects end up here; null is stored as the text "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply updates memory at once and writes to disk in the background, so a read right after
        // still sees the new value.
        editor.apply();
    }

    /** 读取数据，按默认值的类型选择读取方法 */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default also reaches getString. If the stored value's type differs from the
        // default's, SharedPreferences throws ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }

    /** 移除某个key值对应的值 */
    public static void remove(Context context, String key) {
        // Removing a key that is absent does nothing.
        sp(context).edit().remove(key).apply();
    }

    /** 查询某个key是否存在 */
    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }
}
