/*
 * Page indicator that is itself a ViewPager page-change listener; it binds to a ViewPager,
 * optionally at a starting page, and also accepts another page-change listener.
 */
package cn.midaria.framework.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 *  CirclePageIndicator
 *  类
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void notifyDataSetChanged();

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
