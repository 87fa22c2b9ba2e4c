// Stand-in for Baidu Map SDK's OverlayOptions: describes an Overlay to add to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
