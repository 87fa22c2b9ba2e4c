// Stand-in for Baidu Map SDK's BaiduMap (a renderer): keeps the overlays, markers, info window, centre,
// zoom and location dot that the code sets, draws them on its MapView (Web Mercator projection, no
// tiles) and hands taps to the listeners. A tap on a marker goes through performClick(Marker), which a
// test may call directly with one of getMarkers().
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapTouchListener { void onTouch(MotionEvent event); }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);
        void onMapStatusChange(MapStatus status);
        void onMapStatusChangeFinish(MapStatus status);
    }

    final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMapStatusChangeListener statusChangeListener;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    InfoWindow infoWindow;
    private float downX, downY;

    BaiduMap(MapView view) { this.view = view; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMapTouchListener(OnMapTouchListener l) { mapTouchListener = l; }
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) { statusChangeListener = l; }
    public void setMapType(int mapType) { this.mapType = mapType; }
    public UiSettings getUiSettings() { return uiSettings; }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
        view.invalidate();
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : overlays) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    /** A tap on the marker: hands it to the marker click listener. */
    public boolean performClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
        status = update.apply(status);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
        view.requestLayout();
        view.invalidate();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    // pixels per degree of longitude at the current zoom
    private double scale() { return 256 * Math.pow(2, status.zoom) / 360; }

    private static double mercatorY(double lat) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }

    Point toScreen(LatLng p) {
        double k = scale();
        return new Point((int) Math.round(view.getWidth() / 2.0 + (p.longitude - status.target.longitude) * k),
                (int) Math.round(view.getHeight() / 2.0 - (mercatorY(p.latitude) - mercatorY(status.target.latitude)) * k));
    }

    LatLng fromScreen(float x, float y) {
        double k = scale();
        double my = mercatorY(status.target.latitude) - (y - view.getHeight() / 2.0) / k;
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(my))) - Math.PI / 2),
                status.target.longitude + (x - view.getWidth() / 2.0) / k);
    }

    // icon rectangle of a marker, anchored at its bottom centre
    private Rect bounds(Marker m) {
        Bitmap b = m.icon == null ? null : m.icon.bitmap(view.getResources());
        int w = b == null ? 48 : b.getWidth(), h = b == null ? 48 : b.getHeight();
        Point p = toScreen(m.position);
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    boolean onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                List<Marker> markers = getMarkers();
                for (int i = markers.size() - 1; i >= 0; i--) {
                    if (bounds(markers.get(i)).contains((int) event.getX(), (int) event.getY())) {
                        performClick(markers.get(i));
                        return true;
                    }
                }
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                }
            }
        }
        return true;
    }

    void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Marker m : getMarkers()) {
            Bitmap b = m.icon == null ? null : m.icon.bitmap(view.getResources());
            Rect r = bounds(m);
            if (b != null) {
                canvas.drawBitmap(b, r.left, r.top, paint);
            }
        }
        if (myLocationEnabled && myLocationData != null) {
            Point p = toScreen(new LatLng(myLocationData.latitude, myLocationData.longitude));
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(p.x, p.y, 10 * view.getResources().getDisplayMetrics().density, paint);
        }
    }
}
