// Stand-in for Baidu Map SDK's RouteLine: one planned route, distance in metres and duration in seconds,
// through the given points (the first is the start, the last the end).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine {
    private final int distance, duration;
    protected final List<LatLng> points;

    public RouteLine(int distance, int duration, List<LatLng> points) {
        this.distance = distance;
        this.duration = duration;
        this.points = points;
    }

    public int getDistance() { return distance; }
    public int getDuration() { return duration; }
    public RouteNode getStarting() { return new RouteNode(points.get(0)); }
    public RouteNode getTerminal() { return new RouteNode(points.get(points.size() - 1)); }
}
