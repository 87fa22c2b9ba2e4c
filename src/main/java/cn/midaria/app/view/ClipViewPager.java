/*
 * Lets a ViewPager whose neighbours peek out at the sides switch pages by tapping them. The outer
 * container forwards raw touch events: the down position is remembered, and on a release within
 * the touch slop the child under the finger is found on screen and its page index derived from its
 * offset.
 */
package cn.midaria.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 两侧露出相邻页面的ViewPager：外层容器把触摸事件交给它，点中两侧露出的页面时切换到该页
 */
public class ClipViewPager extends ViewPager {

	private float mDownX, mDownY;

	public ClipViewPager(Context context) {
		super(context);
	}

	public ClipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 由外层容器的onTouch调用：抬起时若不是滑动，则找出点中的页面并设为当前页
	 */
	public void viewOfClickOnScreen(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getRawX() - mDownX) > slop || Math.abs(ev.getRawY() - mDownY) > slop) {
				break;// 滑动，不是点击
			}
			// Distance between neighbouring page starts, e.g. width 1080 with 120 padding per side
			// and margin 20 gives 860.
			int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
			int[] location = new int[2];
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getLocationOnScreen(location);
				// Bounds use the child's scaled size so taps match pages that ScalePageTransformer
				// has shrunk.
				if (pageWidth > 0 && ev.getRawX() >= location[0] && ev.getRawX() <= location[0] + child.getWidth() * child.getScaleX()
						&& ev.getRawY() >= location[1] && ev.getRawY() <= location[1] + child.getHeight() * child.getScaleY()) {
					// 页面相对当前页的偏移，例如左侧露出的页面为-1
					int position = getCurrentItem() + Math.round((child.getLeft() - getScrollX() - getPaddingLeft()) / (float) pageWidth);
					// Indices outside the adapter, or a pager with no adapter, are ignored; the
					// loop stops at the first child hit either way.
					if (getAdapter() != null && position >= 0 && position < getAdapter().getCount()) {
						setCurrentItem(position);
					}
					break;
				}
			}
			break;
		}
	}
}
