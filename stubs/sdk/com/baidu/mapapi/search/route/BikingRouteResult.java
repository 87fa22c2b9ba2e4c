// Stand-in for Baidu Map SDK's BikingRouteResult (no cycling search is asked for).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
