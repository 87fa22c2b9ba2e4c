/*
 * Shows one tab per ViewPager page in a horizontal scroll strip and keeps the highlighted tab in
 * step with the pager. setViewPager registers this view as the page-change listener and builds the
 * tabs from the adapter's count and titles, so the adapter must be set on the pager first. Tapping
 * a tab moves the pager; the pager's onPageSelected then calls setCurrentItem, which recolours the
 * tabs and scrolls the chosen one toward the center. selectedIndex stops that loop from repeating
 * itself.
 */
package cn.midaria.framework.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签指示器：每页一个标签，标题取自适配器的getPageTitle，点击标签切换页面
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the tab row to at least the visible width, so the weighted tabs
        // share that width.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) return;
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Builds the tabs right away, which reads the new pager's adapter.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, then selects the pager's current page again.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index for the click listener, since i keeps changing.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(viewPager.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        // selectedIndex is set before the pager moves, so the onPageSelected that this triggers
        // sees the same index and does not call back in here.
        selectedIndex = item;
        int underline = (int) (2 * getResources().getDisplayMetrics().density);
        viewPager.setCurrentItem(item);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            // 选中的标签为绿色字并带绿色底边
            tab.setTextColor(i == item ? 0xFF2BB673 : 0xFF666666);
            // A green layer under a white layer inset by `underline` pixels at the bottom leaves a
            // 2dp green strip along the bottom edge.
            tab.setBackground(i == item ? new LayerDrawable(new Drawable[] { new ColorDrawable(0xFF2BB673),
                    new InsetDrawable(new ColorDrawable(Color.WHITE), 0, 0, 0, underline) })
                    : new ColorDrawable(Color.WHITE));
        }
        View selected = tabLayout.getChildAt(item);
        // Scrolls so that the selected tab is centered; for example, a 400px-wide strip and a
        // 100px tab at left 500 scrolls to 350.
        if (selected != null) smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and tab taps both end here; only a real change recolours the tabs, and the event
        // is always forwarded.
        if (position != selectedIndex) setCurrentItem(position);
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
