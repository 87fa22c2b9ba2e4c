/*
 * Draws one driving route on a BaiduMap as a polyline plus a start marker and an end marker. The
 * caller constructs it with the map, passes the route to setData, then calls addToMap and, if
 * wanted, zoomToSpan. Both of those do nothing while no route has been set, and both rebuild the
 * point list from the route's steps on every call. Subclasses supply the icons, the marker
 * bundles, and the line's colour and width, which are read each time addToMap runs.
 */
package cn.midaria.util.map;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上画一条驾车路线：路线折线，起点、终点各一个标记。图标、标记附带的数据、线的颜色和宽度由子类给出
 */
public abstract class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap baiduMap;
    /**
     * Null until setData is called; addToMap and zoomToSpan check it and return early rather than
     * fail.
     */
    private DrivingRouteLine routeLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public abstract BitmapDescriptor getStartIcon();

    public abstract BitmapDescriptor getEndIcon();

    public abstract Bundle getStartBundle();

    public abstract Bundle getEndBundle();

    public abstract int getLineColor();

    public abstract int getLineWidth();

    /**
     * Flattens the waypoints of every step, in step order, into one list, so the polyline runs
     * through the whole route and the bounds cover it. Example: steps with 3 and 4 waypoints give
     * 7 points.
     */
    private List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<>();
        for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        return points;
    }

    public void addToMap() {
        if (routeLine == null) {
            return;
        }
        // Each call adds three new overlays and removes none, so calling addToMap twice draws the
        // route twice.
        baiduMap.addOverlay(new PolylineOptions().points(getPoints()).width(getLineWidth()).color(getLineColor()));
        baiduMap.addOverlay(new MarkerOptions().position(routeLine.getStarting().getLocation())
                .icon(getStartIcon()).extraInfo(getStartBundle()));
        baiduMap.addOverlay(new MarkerOptions().position(routeLine.getTerminal().getLocation())
                .icon(getEndIcon()).extraInfo(getEndBundle()));
    }

    /** 缩放地图使整条路线可见 */
    public void zoomToSpan() {
        if (routeLine == null) {
            return;
        }
        // Includes every route point in the builder, so the bounds are the smallest box around the
        // whole line.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : getPoints()) {
            builder.include(point);
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * Returns false for every marker, so this listener never claims a click.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
