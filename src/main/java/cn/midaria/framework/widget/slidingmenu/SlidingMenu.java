/*
 * Stacks a menu layer under a content layer inside one FrameLayout, so the menu is drawn
 * underneath the content. attachToActivity moves the Activity's existing content views into the
 * upper layer, gives that layer the window background so it hides the menu, and inserts this view
 * in their place. The menu width is the screen width minus behindOffset, anchored left or right by
 * mode, and is recomputed each time mode or offset changes. Because the menu ends up in the
 * Activity's view tree, findViewById on the Activity finds its views.
 */
package cn.midaria.framework.widget.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单放在内容下面，宽度为屏宽减去behindOffset；attachToActivity把Activity的内容移到菜单之上。
 * 菜单里的控件可以用Activity的findViewById找到
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;// 菜单
    private final FrameLayout above;// 内容
    private int mode = LEFT;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        // behind is added before above, so above is drawn on top of it.
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateBehind();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        updateBehind();
    }

    /** 菜单只在内容下面，不滑动打开，淡出程度不起作用 */
    public void setFadeDegree(float fadeDegree) {
    }

    /** 菜单不随手势滑动打开 */
    public void setSlidingEnabled(boolean enabled) {
    }

    /** 菜单布局 */
    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        // Inflated with behind as the parent but not attached, so the layout params are resolved
        // first and the view is then added at full size.
        View menu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 把Activity的内容放到菜单之上 */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Always takes index 0, because each removal shifts the remaining children down; the order
        // of the views is kept.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        // 内容用窗口背景盖住菜单
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
        // If the theme has no windowBackground, the id is 0, and setBackgroundResource(0) leaves
        // the layer without a background.
        above.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        // Replaces the moved children, so the Activity's content is now reached through this view.
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void updateBehind() {
        // For example, a 1080px-wide screen with a 200px offset gives an 880px-wide menu.
        int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
        behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT,
                mode == LEFT ? Gravity.LEFT : Gravity.RIGHT));
    }
}
