// Stand-in for Baidu Map SDK's Polyline: a line through points, drawn on its MapView under the markers.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
    List<LatLng> points;
    int width;
    int color;

    public List<LatLng> getPoints() { return points; }
}
