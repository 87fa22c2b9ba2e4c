/*
 * An EditText that only passes its inflation arguments to the base class.
 */
package cn.midaria.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框
 */
public class Myedittext extends EditText {

    public Myedittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
