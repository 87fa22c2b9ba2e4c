// Stand-in for Baidu Map SDK's MapView: a plain FrameLayout (usable from layout XML) on which its
// BaiduMap draws the markers and location dot and shows the info window as a child view; taps go to
// the BaiduMap's listeners. Until some code asks for its map it stays clear and lets taps through, so
// that of two map views stacked in a layout shared by two screens the one in use shows and takes taps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    boolean zoomControls = true, scaleControl = true;
    private boolean inUse;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        if (!inUse) {
            inUse = true;
            setBackgroundColor(0xFFF3F0E8);
        }
        return map;
    }

    /**
     * Stored only; this stub draws no zoom buttons or scale bar, where the real view shows them.
     */
    public void showZoomControls(boolean show) { zoomControls = show; }
    public void showScaleControl(boolean show) { scaleControl = show; }
    /**
     * Empty here; the real view pauses and resumes its rendering.
     */
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() { map.clear(); }

    @Override public boolean onTouchEvent(MotionEvent event) { return inUse ? map.onTouch(event) : super.onTouchEvent(event); }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow w = map.infoWindow;
        if (w != null) {
            View v = w.view;
            Point p = map.toScreen(w.position);
            int x = p.x - v.getMeasuredWidth() / 2, y = p.y + w.yOffset - v.getMeasuredHeight();
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
    }
}
