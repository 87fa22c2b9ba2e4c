// Stand-in for Baidu Map SDK's DrivingRouteLine: a straight-line route is one step through all its points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.Collections;
import java.util.List;

public class DrivingRouteLine extends RouteLine {
    DrivingRouteLine(int distance, int duration, List<LatLng> points) { super(distance, duration, points); }

    public List<DrivingStep> getAllStep() { return Collections.singletonList(new DrivingStep(points)); }

    public static class DrivingStep {
        private final List<LatLng> wayPoints;

        DrivingStep(List<LatLng> wayPoints) { this.wayPoints = wayPoints; }

        public List<LatLng> getWayPoints() { return wayPoints; }
    }
}
