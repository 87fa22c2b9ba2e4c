// Stand-in for Baidu Map SDK's RoutePlanSearch (a routing service): plans straight lines from node to
// node (great-circle distance), driving at 30 km/h and walking at 4.5 km/h, answering on the main
// looper. A node without a location gives RESULT_NOT_FOUND and no route lines.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() { return new RoutePlanSearch(); }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) { this.listener = listener; }

    public void destroy() { listener = null; }

    // metres along the nodes, or -1 if one has no location
    private static int length(List<PlanNode> nodes) {
        double sum = 0;
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i) == null || nodes.get(i).location == null) {
                return -1;
            }
            if (i > 0) {
                sum += DistanceUtil.getDistance(nodes.get(i - 1).location, nodes.get(i).location);
            }
        }
        return (int) Math.round(sum);
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        List<PlanNode> nodes = new ArrayList<>();
        nodes.add(option.from);
        nodes.addAll(option.passBy);
        nodes.add(option.to);
        final DrivingRouteResult result = new DrivingRouteResult();
        int metres = length(nodes);
        if (metres < 0) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.routeLines = Collections.singletonList(new DrivingRouteLine(metres, (int) Math.round(metres / (30 / 3.6))));
        }
        handler.post(new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        int metres = length(Arrays.asList(option.from, option.to));
        if (metres < 0) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.routeLines = Collections.singletonList(new WalkingRouteLine(metres, (int) Math.round(metres / (4.5 / 3.6))));
        }
        handler.post(new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }
}
