/*
 * Covers its whole area with translucent black and cuts a transparent circle, 40 dp in radius, at
 * a point given in window coordinates. Each frame is drawn into an offscreen bitmap of the view's
 * size: the CLEAR paint erases pixels in that bitmap, and the bitmap is then drawn onto the view.
 * The bitmap is reused across frames and reallocated when the size changes; cleanup recycles it.
 */
package cn.midaria.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导遮罩：盖住整个画面的半透明黑色，在指定位置（窗口坐标）留一个透明的圆孔
 */
public class Cling extends View {
    /**
     * Index 0 is x and index 1 is y, both in window coordinates. Null draws the overlay with no
     * hole.
     */
    private int[] hole;
    private Bitmap buffer;
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Cling(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setHoleLocation(int[] location) {
        hole = location;
        invalidate();
    }

    public void setPositions(int[] positions) {
        setHoleLocation(positions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing until the view has a size, because a bitmap cannot be created with zero
        // width or height.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Reuses the bitmap while the size matches; a size change recycles the old one before
        // allocating the new one.
        if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
            cleanup();
            buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(buffer);
        // SRC mode overwrites every pixel, so the hole from the previous frame is filled in before
        // the new one is cut.
        c.drawColor(0xB3000000, PorterDuff.Mode.SRC);
        if (hole != null) {
            int[] self = new int[2];
            // Converts the hole from window coordinates to view coordinates. Example: hole (300,
            // 500) and the view at (0, 75) in the window give a circle centre of (300, 425).
            getLocationInWindow(self);
            c.drawCircle(hole[0] - self[0], hole[1] - self[1], 40 * getResources().getDisplayMetrics().density, clear);
        }
        canvas.drawBitmap(buffer, 0, 0, null);
    }

    /** 释放绘制用的位图 */
    public void cleanup() {
        if (buffer != null) {
            buffer.recycle();
            buffer = null;
        }
    }
}
