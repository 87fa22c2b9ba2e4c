// Stand-in for Baidu Map SDK's WalkingRouteResult: the route lines, or null when none was found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
    List<WalkingRouteLine> routeLines;

    public List<WalkingRouteLine> getRouteLines() { return routeLines; }
}
