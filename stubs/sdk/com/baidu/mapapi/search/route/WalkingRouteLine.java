// Stand-in for Baidu Map SDK's WalkingRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

public class WalkingRouteLine extends RouteLine {
    WalkingRouteLine(int distance, int duration, List<LatLng> points) { super(distance, duration, points); }
}
