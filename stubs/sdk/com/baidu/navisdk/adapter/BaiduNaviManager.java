// Stand-in for Baidu Navigation SDK's BaiduNaviManager (a navigation engine): init reports start,
// a passed key check and success on the main looper; launchNavigator plans the straight line through
// the nodes with RoutePlanSearch (distance and driving time) and, when there are at least two, keeps
// the route for BNRouteGuideManager and tells the listener to open the guidance screen.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {
    public interface NaviInitListener {
        void onAuthResult(int status, String msg);
        void initStart();
        void initSuccess();
        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();
        void onRoutePlanFailed();
    }

    public interface TTSPlayStateListener {
        void playEnd();
        void playStart();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String nativeLibraryPath;
    private boolean inited;
    // the route being guided and its last node
    RouteLine route;
    BNRoutePlanNode destination;

    public static BaiduNaviManager getInstance() { return INSTANCE; }

    public void setNativeLibraryPath(String path) { nativeLibraryPath = path; }

    public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener,
                     BNOuterTTSPlayerCallback ttsCallback) {
        init(activity, sdcardRootPath, appFolderName, listener, ttsCallback, null, null);
    }

    /**
     * Unlike the SDK, no key is checked and nothing is loaded. Every argument but listener is
     * ignored, and init always reports success.
     */
    public void init(Activity activity, String sdcardRootPath, String appFolderName, final NaviInitListener listener,
                     BNOuterTTSPlayerCallback ttsCallback, Handler ttsStateHandler, TTSPlayStateListener ttsStateListener) {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.initStart();
                listener.onAuthResult(0, "");
                inited = true;
                listener.initSuccess();
            }
        });
    }

    public void uninit() { inited = false; }

    /**
     * The SDK plans a road route and opens its own guidance. This plans straight lines, ignores
     * preference and realGps, and always returns true, so failure comes only through
     * onRoutePlanFailed.
     */
    public boolean launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes, int preference,
                                   boolean realGps, final RoutePlanListener listener) {
        if (!inited || nodes == null || nodes.size() < 2) {
            handler.post(new Runnable() {
                @Override public void run() { listener.onRoutePlanFailed(); }
            });
            return true;
        }
        List<PlanNode> passBy = new ArrayList<>();
        for (BNRoutePlanNode node : nodes.subList(1, nodes.size() - 1)) {
            passBy.add(PlanNode.withLocation(new LatLng(node.latitude, node.longitude)));
        }
        final BNRoutePlanNode end = nodes.get(nodes.size() - 1);
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override public void onGetDrivingRouteResult(DrivingRouteResult result) {
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    listener.onRoutePlanFailed();
                    return;
                }
                route = result.getRouteLines().get(0);
                destination = end;
                listener.onJumpToNavigator();
            }
            @Override public void onGetWalkingRouteResult(WalkingRouteResult result) { }
            @Override public void onGetTransitRouteResult(TransitRouteResult result) { }
            @Override public void onGetBikingRouteResult(BikingRouteResult result) { }
        });
        search.drivingSearch(new DrivingRoutePlanOption()
                .from(PlanNode.withLocation(new LatLng(nodes.get(0).latitude, nodes.get(0).longitude)))
                .passBy(passBy)
                .to(PlanNode.withLocation(new LatLng(end.latitude, end.longitude))));
        return true;
    }
}
