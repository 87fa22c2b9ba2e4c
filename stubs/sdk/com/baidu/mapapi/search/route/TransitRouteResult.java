// Stand-in for Baidu Map SDK's TransitRouteResult (no transit search is asked for).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
