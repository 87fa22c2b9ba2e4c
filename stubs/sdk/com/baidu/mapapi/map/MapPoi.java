// Stand-in for Baidu Map SDK's MapPoi: a labelled place of the base map (this stand-in's map has none).
package com.baidu.mapapi.map;

public class MapPoi {
}
