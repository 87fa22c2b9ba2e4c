/*
 * Builds one settings row in code, with no layout file. From left to right it holds a title taken
 * from android:title, a grey description, a hidden red dot and a ">" arrow. Callers change only
 * the description text and colour and the dot's visibility; the title is fixed when the row is
 * built.
 */
package cn.midaria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置项的一行：左边标题（布局中的 android:title），右边说明文字、提醒红点和箭头
 */
public class PreferenceItemView extends LinearLayout {
    private TextView description;
    private View prompt;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels. Example: at density 2, the 48 dp minimum height is 96 px and the
        // 16 dp padding is 32 px.
        float dp = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (48 * dp));
        setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        // Reads only android:title from the layout attributes; with no title the title TextView is
        // empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        TextView title = text(a.getText(0), 0xFF333333);
        a.recycle();
        // Width 0 with weight 1 lets the title take all spare width, which pushes the description,
        // dot and arrow to the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        description = text(null, 0xFF999999);
        addView(description);

        // An 8 dp oval in a fixed red, hidden until setPrompVisibility shows it.
        prompt = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFF44336);
        prompt.setBackground(dot);
        prompt.setVisibility(GONE);
        LayoutParams dotParams = new LayoutParams((int) (8 * dp), (int) (8 * dp));
        dotParams.leftMargin = (int) (6 * dp);
        addView(prompt, dotParams);

        TextView arrow = text(">", 0xFFBBBBBB);
        arrow.setPadding((int) (8 * dp), 0, 0, 0);
        addView(arrow);
    }

    /**
     * Every text in the row is 15 sp; only the colour differs between title, description and
     * arrow.
     */
    private TextView text(CharSequence text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return view;
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public void setDescription(int resId) {
        description.setText(resId);
    }

    public void setDescriptionColor(int color) {
        description.setTextColor(color);
    }

    /** 提醒红点 */
    public void setPrompVisibility(int visibility) {
        prompt.setVisibility(visibility);
    }
}
