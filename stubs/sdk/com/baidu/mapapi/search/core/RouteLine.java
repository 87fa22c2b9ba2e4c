// Stand-in for Baidu Map SDK's RouteLine: one planned route, distance in metres and duration in seconds.
package com.baidu.mapapi.search.core;

public class RouteLine {
    private final int distance, duration;

    public RouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public int getDistance() { return distance; }
    public int getDuration() { return duration; }
}
