/*
 * Both fields are mutable statics shared by every caller, and each stays null until something
 * first assigns it.
 */
package cn.midaria.util.map;

import cn.midaria.bean.HomeSitesResponse;

import com.baidu.mapapi.model.LatLng;

/**
 * 首页地图共用的数据：当前定位、最近一次载入的租车网点
 */
public class MapData {
    public static LatLng currentLocation;
    public static HomeSitesResponse homeSitesResponse;
}
