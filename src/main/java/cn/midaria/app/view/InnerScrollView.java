/*
 * Keeps vertical drags inside a nested ScrollView: on touch-down, if its content can move either
 * way, the parent is asked not to intercept.
 */
package cn.midaria.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 嵌在外层滚动页面里的ScrollView：自己的内容能滚动时，按下后外层不再拦截滑动
 */
public class InnerScrollView extends ScrollView {

	public InnerScrollView(Context context) {
		super(context);
	}

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The request lasts for the current gesture only, so it is renewed on every down; content
		// that fits never blocks the parent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null
				&& (canScrollVertically(1) || canScrollVertically(-1))) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
