/*
 * Consumes MotionEvents, exposes whether a scale or drag is underway, and forwards gestures to a
 * listener.
 */
package cn.midaria.framework.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public boolean isDragging();

	void setOnGestureListener(OnGestureListener listener);

}
