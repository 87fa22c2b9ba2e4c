// Stand-in for Baidu Map SDK's ReverseGeoCodeResult (no reverse look-up is asked for).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
