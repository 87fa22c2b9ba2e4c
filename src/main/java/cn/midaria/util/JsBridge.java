/*
 * Has a constructor that takes an activity, and no other members.
 */
package cn.midaria.util;

import android.app.Activity;

/**
 * 网页中 jsObject 所指的对象
 */
public class JsBridge {
    public JsBridge(Activity activity) {
    }
}
