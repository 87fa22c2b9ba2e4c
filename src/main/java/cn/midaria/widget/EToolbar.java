/*
 * Replaces the Toolbar's built-in title with its own TextView centred in the bar: single line,
 * ellipsized, 18 sp, and clickable through setCenterTitleOnClickListener. setTitle and getTitle
 * are redirected to that TextView once it exists, so callers keep using the usual title API.
 */
package cn.midaria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.midaria.R;

/**
 * 标题居中显示的 Toolbar，标题可点击
 */
public class EToolbar extends Toolbar {
    /**
     * Still null while the Toolbar constructor runs, so setTitle and getTitle fall back to the
     * parent until it is assigned.
     */
    private TextView centerTitle;

    public EToolbar(Context context) {
        this(context, null);
    }

    public EToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public EToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        centerTitle = new TextView(context);
        centerTitle.setSingleLine();
        centerTitle.setEllipsize(TextUtils.TruncateAt.END);
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Reads titleTextColor only from the layout attributes. When that attribute is absent, the
        // TextView keeps its default colour.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.titleTextColor});
        if (a.hasValue(0)) {
            centerTitle.setTextColor(a.getColor(0, 0));
        }
        a.recycle();
        // 布局里给的标题（父类构造时已设）移到居中的标题上
        centerTitle.setText(super.getTitle());
        // Clears the parent's title so the text is not drawn twice, once at the start and once
        // centred.
        super.setTitle(null);
        addView(centerTitle, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setTitle(CharSequence title) {
        // The Toolbar constructor can call setTitle before this class has created centerTitle; the
        // null check sends that early call to the parent, and the constructor then copies it
        // across.
        if (centerTitle == null) {
            super.setTitle(title);
        } else {
            centerTitle.setText(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        return centerTitle == null ? super.getTitle() : centerTitle.getText();
    }

    public void setCenterTitleOnClickListener(OnClickListener listener) {
        centerTitle.setOnClickListener(listener);
    }
}
