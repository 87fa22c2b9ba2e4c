// Stand-in for Baidu Map SDK's DrivingRouteResult: the route lines, or null when none was found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
    List<DrivingRouteLine> routeLines;

    public List<DrivingRouteLine> getRouteLines() { return routeLines; }
}
