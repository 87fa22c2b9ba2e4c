/*
 * Shrinks pages linearly with distance from the centre, down to 85 percent.
 */
package cn.midaria.app.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 页面切换动画：居中的页面原大，越往两侧缩得越小
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;

	@Override
	public void transformPage(View page, float position) {
		// position为页面相对居中位置的偏移，0为居中，±1为两侧相邻页面
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
