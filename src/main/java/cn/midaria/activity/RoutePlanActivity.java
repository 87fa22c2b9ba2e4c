/*
 * Shows a driving route between two sites on a Baidu map and lets the user open a site's window
 * from the route's pins. initData reads the start, the end and an optional current location from
 * the intent, fills two Site objects, and finishes when either is invalid. onViewCreated sets up
 * the map and starts a driving search one second later. The route listener draws the first
 * returned route with RouteOverlay, whose pin taps fetch the site's phone number and open the
 * popup guarded by navigationGate. onDestroy releases the map and the search and sets destroyed,
 * so the delayed search is skipped after that.
 */
package cn.midaria.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.bean.SiteDetailResponse;
import cn.midaria.bean.BaseResponse;
import cn.midaria.bean.SiteInfo;
import cn.midaria.api.BaseCallback;
import cn.midaria.util.BDNaviUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.MapHelper;
import cn.midaria.util.map.DrivingRouteOverlay;
import cn.midaria.util.map.RoutePlanner;
import cn.midaria.util.map.SimpleOnGetRoutePlanResultListener;
import cn.midaria.util.PermissionUtil;
import cn.midaria.util.StringUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;

import java.util.HashMap;
import java.util.Map;

/**
 * 路线规划
 */
public class RoutePlanActivity extends BaseActivity implements BaiduMap.OnMapTouchListener {
    /**
     * Intent extra key for a LatLng parcelable. When it is absent, initData falls back to the
     * location stored in MyApplication. The two keys below carry SiteInfo serializables.
     */
    public static final String KEY_MY_LOCATION = "key_my_location";     // 你的位置
    public static final String KEY_START_POSITION = "key_start_position";   // 起点
    public static final String KEY_END_POSITION = "key_end_position"; // 终点

    @BindView(R.id.mapview)
    MapView mMapView;
    private BaiduMap baiduMap;
    /**
     * Scaled touch slop in pixels, set in initData and used by onTouch.
     */
    private int touchSlop;
    private BDNaviUtil naviUtil;
    private LatLng myLocation;
    private SiteDetailResponse.Site startSite;
    private SiteDetailResponse.Site endSite;
    private RoutePlanSearch routePlanSearch = null;
    /**
     * Set in onDestroy and checked by the delayed search runnable, which can fire after the
     * activity is gone.
     */
    private boolean destroyed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_route_plan;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Must be read before any touch reaches onTouch, which compares movement against it.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        SiteInfo start = null;
        SiteInfo end = null;
        Intent intent = getIntent();

        if (intent != null) {
            start = (SiteInfo) intent.getSerializableExtra(KEY_START_POSITION);
            end = (SiteInfo) intent.getSerializableExtra(KEY_END_POSITION);
            myLocation = intent.getParcelableExtra(KEY_MY_LOCATION);
        }

        //你的位置
        if (myLocation == null) {
            myLocation = MyApplication.getInstance().getLocation();
        }

        //起点
        startSite = new SiteDetailResponse.Site();
        // Copies the intent's SiteInfo into the Site. A missing extra leaves the Site as newly
        // constructed, and the isValid check below then decides.
        fillSite(startSite, start);

        //终点
        endSite = new SiteDetailResponse.Site();
        fillSite(endSite, end);

        //非法站点
        if (!startSite.isValid() || !endSite.isValid()) {
            finish();
            ToastUtil.show(this, R.string.warning_illegal_site);
        }
    }

    /**
     * Returns without change when either argument is null. Otherwise it turns every field into a
     * string through StringUtil.nonNull. Latitude and longitude are stored as text and parsed back
     * with Double.parseDouble before the search.
     */
    private void fillSite(SiteDetailResponse.Site site, SiteInfo info) {
        if (site == null || info == null) {
            return;
        }
        // Concatenation with "" converts the id to its string form.
        site.setId("" + info.getId());
        site.setName(StringUtil.nonNull(info.getName()));
        site.setPhone(StringUtil.nonNull(String.valueOf(info.getPhone())));
        site.setCity(StringUtil.nonNull(info.getCity()));
        site.setProvince(StringUtil.nonNull(info.getProvince()));
        site.setDistrict(StringUtil.nonNull(info.getDistrict()));
        site.setLatitude(StringUtil.nonNull(String.valueOf(info.getLatitude())));
        site.setLongitude(StringUtil.nonNull(String.valueOf(info.getLongitude())));
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        initMap();

        //中心点
        if (myLocation != null) {
            RoutePlanner.moveToLocation(baiduMap, myLocation);
        }

        // Delays the search by 1000 ms after the map is created. Validity is checked again because
        // initData may already have called finish, and destroyed stops the search once
        // routePlanSearch has been destroyed.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                //站点都有效
                if (startSite.isValid() && endSite.isValid() && !destroyed) {
                    LatLng startLatLng = new LatLng(Double.parseDouble(startSite.getLatitude()), Double.parseDouble(startSite.getLongitude()));
                    LatLng endLatLng = new LatLng(Double.parseDouble(endSite.getLatitude()), Double.parseDouble(endSite.getLongitude()));
                    PlanNode start = PlanNode.withLocation(startLatLng);
                    PlanNode end = PlanNode.withLocation(endLatLng);
                    // The result arrives asynchronously in routePlanResultListener.
                    routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(start).to(end));
                }
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map view and search are released before super.onDestroy. destroyed is set here so
        // that the pending runnable becomes a no-op.
        mMapView.onDestroy();
        routePlanSearch.destroy();
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Finger position from the last ACTION_DOWN, compared on each ACTION_MOVE.
     */
    float downX;
    float downY;

    @Override
    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                // Each axis is checked on its own against touchSlop. For example, with a slop of
                // 24, going from (100,100) to (110,130) gives dy = 30, so the info window is
                // hidden while the map is dragged.
                if (Math.abs(currentX - downX) > touchSlop || Math.abs(currentY - downY) > touchSlop) {
                    baiduMap.hideInfoWindow();
                }
                break;
        }
    }

    /**
     * routePlanSearch is created only here, so onDestroy and the delayed search both depend on
     * this method having run. Rotation and overlook gestures are disabled, which keeps the map
     * flat and north-up.
     */
    private void initMap() {
        naviUtil = new BDNaviUtil(this);
        baiduMap = mMapView.getMap();

        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);

        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(routePlanResultListener);
        baiduMap.setOnMapTouchListener(this);
    }

    //导航关卡
    MapHelper.NavigationGate navigationGate = new MapHelper.NavigationGate() {
        @Override
        public boolean canNavigate() {
            boolean granted = false;
            if (!PermissionUtil.hasPermissions(RoutePlanActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            } else {
                granted = true;
            }
            return granted;
        }
    };

    OnGetRoutePlanResultListener routePlanResultListener = new SimpleOnGetRoutePlanResultListener() {
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            // Null results and any error code end here with a toast, so only NO_ERROR results
            // reach the drawing code below.
            if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }

            if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){

            } else if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR){
                // Only the first route line is drawn. The overlay also becomes the map's marker
                // click listener, so taps on the start and end pins reach
                // RouteOverlay.onMarkerClick.
                RouteOverlay overlay = new RouteOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(drivingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }
    };

    /**
     * Fetches the site detail only to take its phone number, copies it into the tapped pin's site,
     * then shows the site's window, whose button starts navigation. The loading dialog is dismissed on every callback path. lat and lng
     * are sent only when a location is known.
     */
    private void requestSiteDetail(final Marker marker, final SiteDetailResponse response) {
        showLoading();

        Map<String, String> map = new HashMap<>();
        // Request parameters for findMiteSiteById. The id comes from the Site that was stored in
        // the pin's bundle.
        map.put("type", "1");
        map.put("miteSiteId", response.getSite().getId());

        if (myLocation != null) {
            map.put("lat", "" + myLocation.latitude);
            map.put("lng", "" + myLocation.longitude);
        }

        MyApplication.getDataManager().findMiteSiteById(this, map, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse detailResponse) {
                dismissLoading();
                SiteDetailResponse siteResponse = (SiteDetailResponse) detailResponse;

                // The existing Site object is updated in place with the fetched phone number, so
                // its other fields stay as filled from the intent.
                SiteDetailResponse.Site site = response.getSite();
                site.setPhone(siteResponse.getSite().getPhone());
                response.setSite(site);

                MapHelper.showCarPopup(RoutePlanActivity.this, response, marker, baiduMap, mMapView, myLocation, naviUtil, navigationGate);
            }

            @Override
            public void showNetworkError(String errorCode, String errorMsg) {
                dismissLoading();
                RoutePlanActivity.this.showNetworkError(RoutePlanActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse errorResponse) {
                dismissLoading();
                showToast(RoutePlanActivity.this, errorResponse.getHeader().getMessage());
            }
        }, SiteDetailResponse.class);
    }

    /**
     * Draws the route with custom start and end pins and a themed line. Each pin carries its Site
     * in a bundle under "data", which onMarkerClick reads back.
     */
    private class RouteOverlay extends DrivingRouteOverlay {
        /**
         * Starts as 7 in dp, then the constructor replaces it with the pixel value. lineColor's
         * literal is likewise overwritten by the color_route_plan_line resource.
         */
        int lineWidth = 7;
        @ColorInt
        int lineColor = 0xb2f94f84;

        public RouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
            lineWidth = DensityUtil.dp2px(RoutePlanActivity.this, lineWidth);
            lineColor = getResources().getColor(R.color.color_route_plan_line);
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_get_car);
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_return_car);
        }

        @Override
        public Bundle getStartBundle() {
            // Wraps startSite in a response object under the same "data" key that onMarkerClick
            // reads.
            SiteDetailResponse siteResponse = new SiteDetailResponse();
            siteResponse.setSite(startSite);

            Bundle data = new Bundle();
            data.putSerializable("data", siteResponse);
            return data;
        }

        @Override
        public Bundle getEndBundle() {
            SiteDetailResponse siteResponse = new SiteDetailResponse();
            siteResponse.setSite(endSite);

            Bundle data = new Bundle();
            data.putSerializable("data", siteResponse);
            return data;
        }

        @Override
        public int getLineColor() {
            return lineColor;
        }

        @Override
        public int getLineWidth() {
            return lineWidth;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Markers without extra info are ignored. A marker with a bundle recenters the map
            // even when the "data" entry is missing. Returning true consumes every marker click.
            Bundle data = marker.getExtraInfo();
            if (data != null) {
                SiteDetailResponse siteResponse = (SiteDetailResponse) data.getSerializable("data");
                if (siteResponse != null) {
                    requestSiteDetail(marker, siteResponse);
                }
                RoutePlanner.moveToLocation(baiduMap, marker.getPosition());
            }

            return true;
        }
    }
}
