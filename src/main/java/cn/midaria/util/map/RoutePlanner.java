/*
 * Starts Baidu route searches and moves the map centre. Each plan method creates a new
 * RoutePlanSearch, attaches the caller's listener, and fires the search. The result arrives later
 * through that listener, not as a return value.
 */
package cn.midaria.util.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;

import java.util.ArrayList;

/**
 * 百度路线规划与地图移动
 */
public class RoutePlanner {

    /** 驾车路线：第一个节点为起点，最后一个为终点，其余为途经点 */
    public static void planDrivingRoute(ArrayList<PlanNode> nodes, OnGetRoutePlanResultListener listener) {
        // nodes must hold at least two entries. With two entries the pass-by list is empty; with
        // four, node 0 is the start, nodes 1 and 2 are pass-by points, and node 3 is the end. A
        // single node makes subList(1, 0) throw.
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(listener);
        search.drivingSearch(new DrivingRoutePlanOption()
                .from(nodes.get(0))
                .passBy(new ArrayList<>(nodes.subList(1, nodes.size() - 1)))
                .to(nodes.get(nodes.size() - 1)));
    }

    public static void planWalkingRoute(PlanNode from, PlanNode to, OnGetRoutePlanResultListener listener) {
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(listener);
        // No waypoints here, only the two endpoints.
        search.walkingSearch(new WalkingRoutePlanOption().from(from).to(to));
    }

    /** 地图中心移到 location */
    public static void moveToLocation(BaiduMap baiduMap, LatLng location) {
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(location));
    }
}
