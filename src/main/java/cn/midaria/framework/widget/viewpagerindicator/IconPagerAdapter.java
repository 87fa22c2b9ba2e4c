/*
 * Supplies an icon resource id for each of getCount pages.
 */
package cn.midaria.framework.widget.viewpagerindicator;

/**
 * 用于CirclePageIndicator 类
 * 
 * 
 */
public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
