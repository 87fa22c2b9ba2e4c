// Stand-in for Baidu Map SDK's MapStatusUpdate: a change of centre and/or zoom, or the centre and the
// largest zoom that shows a box whole on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final LatLng target;
    private final Float zoom;
    private LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatusUpdate(LatLngBounds bounds) {
        this(bounds.getCenter(), null);
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus from, int width, int height) {
        if (bounds != null) {
            // pixels per degree of longitude are 256 * 2^zoom / 360 (see BaiduMap)
            double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
            double mercSpan = Math.max(BaiduMap.mercatorY(bounds.northeast.latitude) - BaiduMap.mercatorY(bounds.southwest.latitude), 1e-6);
            double k = Math.min(width / lngSpan, height / mercSpan);
            float z = k > 0 ? (float) Math.min(21, Math.log(k * 360 / 256) / Math.log(2)) : from.zoom;
            return new MapStatus(target, z);
        }
        return new MapStatus(target != null ? target : from.target, zoom != null ? zoom : from.zoom);
    }
}
