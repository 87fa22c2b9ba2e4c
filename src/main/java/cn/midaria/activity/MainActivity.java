/*
 * Runs the home map screen: a Baidu map showing one of three site lists (home, charge, battery),
 * chosen by the bottom tabs and held in currentMode. The location client's first fix sets
 * currentCity and currentLatLng; if the fix has no city, geocoding of the default or picked city
 * does. refreshSites then centres the map and loads the current mode's sites through the data
 * manager. Each load clears the map, flattens the response into a list of maps and draws markers,
 * and showSiteDetail later indexes that list with a marker's "pos" extra to fetch the site's
 * detail. The toolbar opens a list screen or a city picker, whose result returns through
 * onActivityResult, and a popup pager shows promotion images.
 */
package cn.midaria.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Size;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.api.BaseCallback;
import cn.midaria.app.activity.ListModeActivity;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.app.activity.user.SwitchCityActivity;
import cn.midaria.app.utils.MipcaActivityCapture;
import cn.midaria.model.result.DiscountCarResult;
import cn.midaria.bean.SiteDetailResponse;
import cn.midaria.bean.HomeSitesResponse;
import cn.midaria.bean.PopAdResponse;
import cn.midaria.bean.BatterySitesResponse;
import cn.midaria.bean.BaseResponse;
import cn.midaria.bean.ChargeSitesResponse;
import cn.midaria.UserSession;
import cn.midaria.util.BDNaviUtil;
import cn.midaria.util.HandlerRegistry;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.EventTracker;
import cn.midaria.util.AppUpdater;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ImageLoader2;
import cn.midaria.util.MapHelper;
import cn.midaria.util.PermissionUtil;
import cn.midaria.util.StatusBarUtil;
import cn.midaria.util.map.MapData;
import cn.midaria.widget.ChargingPanel;
import cn.midaria.widget.ChargingPanelController;
import cn.midaria.widget.Cling;
import cn.midaria.framework.widget.viewpagerindicator.CirclePageIndicator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapTouchListener,
        BaiduMap.OnMarkerClickListener {

    /**
     * These values double as tab indexes for highlightTab, as ListModeActivity's currentTab and as
     * the "type" parameter in showSiteDetail, so they must stay 1, 2 and 3.
     */
    private static final int MODE_HOME = 1;
    private static final int MODE_CHARGE = 2;
    private static final int MODE_BATTERY = 3;
    private ImageView tabIcon1;
    private ImageView tabIcon2;
    private ImageView tabIcon3;
    private ImageView tabIcon4;
    private TextView tabLabel1;
    private TextView tabLabel2;
    private TextView tabLabel3;
    private TextView tabLabel4;
    private View discountButton;
    private BDNaviUtil naviUtil;

    /**
     * Set to this activity in onCreate. locationGranted is static: the first location fix sets it,
     * and the locate button reads it.
     */
    public static MainActivity instance;
    public static boolean locationGranted;
    /**
     * Registered with each LocationClient that initMap creates, and unregistered in onDestroy and
     * before initMap runs again.
     */
    public MyLocationListenner locationListener = new MyLocationListenner();
    LocationClient locationClient;
    /**
     * True until the first location fix is handled, since only that fix picks the city and loads
     * sites. onPermissionGranted sets it back to true so the next fix does this again.
     */
    boolean firstLocation = true;

    /**
     * Passed to MapHelper's select*Marker calls. canNavigate reports whether both location
     * permissions are held; when they are not, it asks for them and returns false, so that attempt
     * does not go ahead.
     */
    MapHelper.NavigationGate permissionCallback = new MapHelper.NavigationGate() {
        @Override
        public boolean canNavigate() {
            boolean grantResult = PermissionUtil.hasPermissions(MainActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            if(grantResult == false) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            }
            return grantResult;
        }
    };

    @BindView(R.id.charging_panel)
    ChargingPanel mCharginPanel;

    /**
     * One of MODE_HOME, MODE_CHARGE or MODE_BATTERY, and it decides which load, list and detail
     * request runs. It starts at MODE_HOME, so switchTab(MODE_HOME) does nothing until another tab
     * has been chosen.
     */
    private int currentMode = MODE_HOME;
    private GeoCoder geoCoder;
    /**
     * Used as currentCity until a location fix yields a city or the user picks one.
     */
    private String defaultCity = "芜湖市";
    private String currentCity;
    /**
     * Map centre for currentCity: either the geocoded city point or the live location when the
     * first fix had a city. The list menu refuses to open while it is null.
     */
    private LatLng currentLatLng;
    /**
     * City name from the latest location fix; it is empty or null when the location SDK gave none.
     */
    private String locationCity;
    /**
     * Flattened site rows, one list per mode. showSiteDetail indexes them with a marker's "pos"
     * extra, and each list is cleared whenever its markers are redrawn.
     */
    private List<Map<String, Object>> homeSites;
    private List<Map<String, Object>> chargeSites;
    private List<Map<String, Object>> batterySites;
    private MapView mapView;
    private BaiduMap baiduMap;
    private ImageView locateButton;
    // 上次被选中的 Marker, 需要将其图标置回默认的 icon
    private Marker selectedMarker;
    /**
     * Icon the selected marker had when tapped, put back through MapHelper.setMarkerIcon when the
     * selection ends.
     */
    private BitmapDescriptor selectedIcon;
    /**
     * Latest charge and battery responses. Non-null means that mode loaded at least once, which
     * the list menu checks before opening.
     */
    private ChargeSitesResponse chargeInfo;
    private BatterySitesResponse batteryInfo;
    private GeoCodeResult geoCodeResult;
    /**
     * True while the camera moves, set by the status listener in initMap. Taps on the discount
     * button are ignored while it is true.
     */
    private boolean mapMoving = false;
    /**
     * Holds the promotion popup and stays INVISIBLE until the popup's first image has loaded.
     */
    private FrameLayout popContainer;

    /**
     * System touch slop in pixels. onTouch treats a pointer that strays further than this from its
     * down point as a drag.
     */
    private int touchSlop;
    float touchDownX;
    float touchDownY;

    /**
     * Subtracted from the y result of computeCenter; at 0 the centre is not shifted.
     */
    private int clingOffset = 0;

    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    private LinearLayout tab3Layout;
    private LinearLayout tab4Layout;

    private boolean popDismissed;
    private View popView;
    /**
     * Created in onViewCreated; onResume and switchTab call it, so they rely on that having run.
     */
    private ChargingPanelController chargingPanelController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        // Scaled for the device density and read once here for use in onTouch.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        naviUtil = new BDNaviUtil(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map;
    }

    @Override
    protected void inflateView() {
        super.inflateView();
        mapView = (MapView) findViewById(R.id.bdMap);
        // initMap and all marker and camera code below go through this baiduMap.
        baiduMap = mapView.getMap();
        tab1Layout = (LinearLayout) findViewById(R.id.tab1);
        tab2Layout = (LinearLayout) findViewById(R.id.tab2);
        tab3Layout = (LinearLayout) findViewById(R.id.tab3);
        tab4Layout = (LinearLayout) findViewById(R.id.tab4);

        tabIcon1 = (ImageView) findViewById(R.id.ivTab1);
        tabIcon2 = (ImageView) findViewById(R.id.ivTab2);
        tabIcon3 = (ImageView) findViewById(R.id.ivTab3);
        tabIcon4 = (ImageView) findViewById(R.id.ivTab4);

        tabLabel1 = (TextView) findViewById(R.id.tvTab1);
        tabLabel2 = (TextView) findViewById(R.id.tvTab2);
        tabLabel3 = (TextView) findViewById(R.id.tvTab3);
        tabLabel3 = (TextView) findViewById(R.id.tvTab4);
        locateButton = (ImageView) findViewById(R.id.ivLoca);
        popContainer = (FrameLayout) findViewById(R.id.flActivityPop);
        discountButton = findViewById(R.id.iv_hui);
    }

    @Override
    protected void onPause() {
        // Closes any info window and restores the selected marker's icon before pausing the
        // MapView, so the map shows no selection when the user returns.
        baiduMap.hideInfoWindow();
        MapHelper.setMarkerIcon(selectedMarker, selectedIcon);
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each time the screen comes back, this reapplies the tab highlight for currentMode and
        // rechecks the discount button and charging panel.
        highlightTab(currentMode);
        mapView.onResume();
        super.onResume();
        refreshDiscountButton();
        chargingPanelController.refreshState();
    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder and location client before the map. mapView is set to null so that
        // a fix still arriving is dropped by the guard in onReceiveLocation.
        geoCoder.destroy();
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    private void geocodeCity(String city) {
        // Passes the city as both city and address, so the geocoder returns the city's own
        // position. The reply goes to MyOnGetGeoCoderResultListener, which sets currentLatLng and
        // reloads sites.
        geoCoder.geocode(new GeoCodeOption().city(city).address(city));
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Location and storage permissions are requested 200 ms after setup. Grants come back
        // through onPermissionGranted, which restarts location.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }, 200);

        // The 时间 log lines record, in milliseconds, how long initMap and the rest of this method
        // take.
        long start = System.currentTimeMillis();
        long start1 = System.currentTimeMillis();
        Log.d("时间", "homeActivityInitPush: " + (System.currentTimeMillis() - start1));
        start = System.currentTimeMillis();
        initMap();
        start1 = System.currentTimeMillis();
        Log.d("时间", "onViewCreated: " + (start1 - start));

        // The site lists start empty and the title city starts as the default; the first location
        // fix or geocode replaces them.
        currentCity = defaultCity;
        homeSites = new ArrayList<>();
        chargeSites = new ArrayList<>();
        batterySites = new ArrayList<>();

        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        tab4Layout.setOnClickListener(this);
        locateButton.setOnClickListener(this);

        // Tapping the title opens the city picker with request code 1, and the chosen city returns
        // through onActivityResult.
        toolbar.setCenterTitleOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent cityIntent = new Intent(MainActivity.this, SwitchCityActivity.class);
                cityIntent.putExtra("currentLocationCity", currentCity);
                startActivityForResult(cityIntent, 1);
            }
        });

        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each mode needs its cached response and a known currentLatLng. Otherwise a toast
                // and break leave the switch without starting the list. ListModeActivity gets the
                // rows of the mode, its tab, the city and the location.
                switch (item.getItemId()) {
                    case R.id.action_list:
                        Intent intent = new Intent(MainActivity.this, ListModeActivity.class);
                        if (currentMode == MODE_HOME) {
                            HomeSitesResponse bean = MapData.homeSitesResponse;
                            if (bean == null || currentLatLng == null) {
                                showToast(MainActivity.this, "数据还未加载完成，请稍后再试");
                                break;
                            } else {
                                intent.putExtra("data", (Serializable) homeSites);
                                intent.putExtra("currentTab", 1);
                            }
                        } else if (currentMode == MODE_CHARGE) {
                            ChargeSitesResponse bean = chargeInfo;
                            if (bean == null || currentLatLng == null) {
                                showToast(MainActivity.this, "数据还未加载完成，请稍后再试");
                                break;
                            } else {
                                intent.putExtra("data", (Serializable) chargeSites);
                                intent.putExtra("currentTab", 2);
                            }
                        } else if (currentMode == MODE_BATTERY) {
                            BatterySitesResponse bean = batteryInfo;
                            if (bean == null || currentLatLng == null) {
                                showToast(MainActivity.this, "数据还未加载完成，请稍后再试");
                                break;
                            } else {
                                intent.putExtra("data", (Serializable) batterySites);
                                intent.putExtra("currentTab", 3);
                            }
                        }
                        // Prefers the live location over the city centre; currentLatLng was
                        // already checked for null above.
                        LatLng at = MapData.currentLocation != null ? MapData.currentLocation : currentLatLng;
                        intent.putExtra("cityName", currentCity);
                        intent.putExtra("lat", at.latitude);
                        intent.putExtra("lng", at.longitude);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });

        // The update check is delayed 800 ms after setup and posted to the main handler.
        HandlerRegistry.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUpdater updater = new AppUpdater(MainActivity.this);
                updater.checkForUpdate(false);
            }
        }, 800);

        // Promotion data is fetched once per view setup, and showPopAds builds the popup only when
        // the reply's show flag is 1.
        loadPopAds();

        discountButton.setOnClickListener(this);
        // The controller wraps the bound mCharginPanel, so it can only be built after view
        // binding. reset is called here and again on every tab switch.
        chargingPanelController = new ChargingPanelController(this, mCharginPanel);
        chargingPanelController.reset();
        Log.d("时间", "onViewCreated: " + (System.currentTimeMillis() - start1));
    }

    private void loadPopAds() {
        // Only a successful reply reaches showPopAds; network and server errors leave the popup
        // hidden.
        MyApplication.getDataManager().getAllShowActivities(this, null, new BaseCallback() {
            @Override public void onSuccess(BaseResponse response) {
                PopAdResponse bean = (PopAdResponse)response;
                showPopAds(bean);
            }

            @Override public void showNetworkError(String code, String message) {

            }

            @Override public void showErrorMessage(BaseResponse response) {

            }
        }, PopAdResponse.class);
    }

    private void initMap() {
        // The activity itself receives marker, map-click and touch events. Camera changes go to
        // the anonymous listener below, which only tracks mapMoving.
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMapTouchListener(this);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                mapMoving = true;
            }

            @Override public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                mapMoving = false;
            }
        });

        UiSettings settings = baiduMap.getUiSettings();
        // Compass display and overlooking gestures are turned off.
        settings.setCompassEnabled(false);
        settings.setOverlookingGesturesEnabled(false);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        // Requests a fix every 20000 ms (20 s), in bd09ll coordinates and with address data so
        // that getCity can be filled.
        option.setScanSpan(20000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener); // 注册监听函数
        locationClient.setLocOption(option);
        // Each initMap call builds a new LocationClient and GeoCoder; onActivityResult releases
        // the old pair before calling it again.
        locationClient.start();

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());
    }

    /**
     * Sends the fix to collectLocation with a fixed function name, orderId "0" and an empty
     * functionTable. Every reply, failures included, is ignored.
     */
    private void reportLocation(BDLocation location) {
        Map<String, String> map = new HashMap<>();
        map.put("customerId", UserSession.getInstance().getUserId());
        map.put("functionName", "地图主页");
        map.put("lat", String.valueOf(location.getLatitude()));
        map.put("lng", String.valueOf(location.getLongitude()));
        map.put("orderId", "0");
        map.put("functionTable", "");
        MyApplication.getDataManager().collectLocation(this, map, new BaseCallback() {
            @Override public void onSuccess(BaseResponse response) {

            }

            @Override public void showNetworkError(String code, String message) {

            }

            @Override public void showErrorMessage(BaseResponse response) {

            }
        }, BaseResponse.class);
    }

    private void refreshSites(String city, boolean refresh) {
        // Markers are cleared first, even when no centre is known and nothing gets reloaded.
        baiduMap.clear();

        LatLng latLng;
        // Picks the centre: the live location when currentCity is the located city, otherwise the
        // geocoded point. Example: located in city A, the user picks city B, so B's geocoded point
        // is used; picking A again uses MapData.currentLocation.
        if (TextUtils.isEmpty(locationCity)) {
            latLng = currentLatLng;
        } else if (currentCity.equals(locationCity)) {
            latLng = MapData.currentLocation;
        } else {
            latLng = currentLatLng;
        }

        // With no centre yet (no fix and no geocode) the map stays empty, and a later geocode or
        // fix calls this again.
        if (latLng != null) {
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.animateMapStatus(msu);
            // Every call shown passes refresh as true. The load method is chosen by currentMode,
            // and battery is the fallback for any value other than home or charge.
            if (refresh) {
                if (currentMode == MODE_HOME) {
                    loadHomeSites(city);
                } else if (currentMode == MODE_CHARGE) {
                    loadChargeSites(city);
                } else {
                    loadBatterySites(city);
                }
            }
        }
    }

    private void refreshDiscountButton() {
        // Asks for the first page of discount cars. The button shows only when that page is
        // non-empty, and the map's zoom controls show exactly when the button is hidden.
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", "1");
        MyApplication.getDataManager().findAllDiscountCar(this, params, new BaseCallback() {
            @Override public void onSuccess(BaseResponse response) {
                DiscountCarResult bean = (DiscountCarResult)response;
                discountButton.setVisibility(bean.isEmpty() ? View.GONE : View.VISIBLE);
                mapView.showZoomControls(bean.isEmpty());
            }

            // Errors are treated like an empty result: the button is hidden and the zoom controls
            // are shown.
            @Override public void showNetworkError(String code, String message) {
                discountButton.setVisibility(View.GONE);
                mapView.showZoomControls(true);
            }

            @Override public void showErrorMessage(BaseResponse response) {
                discountButton.setVisibility(View.GONE);
                mapView.showZoomControls(true);
            }
        });
    }

    // 定位 SDK 监听函数
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // mapView is null after onDestroy, so fixes that arrive late are dropped here.
            if (bdLocation == null || mapView == null) {
                return;
            }
            locationCity = bdLocation.getCity();
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locationData);
            MapData.currentLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MyApplication.getInstance().setLocation(MapData.currentLocation);
            // Only the first fix after start, or after a permission grant, picks the city and
            // loads sites. Later fixes, every 20 s, only update the dot, locationCity and
            // MapData.currentLocation.
            if (firstLocation) {
                firstLocation = false;
                // 用于判断用户是否关闭里gps定位功能
                if (bdLocation.getLocType() == BDLocation.TypeCriteriaException ||
                        bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                    // A criteria or network exception on the first fix clears locationGranted, so
                    // the locate button then shows a toast instead of moving the map.
                    locationGranted = false;
                } else {
                    locationGranted = true;
                }
                if (TextUtils.isEmpty(locationCity)) {
                    // 将 currentCity 转成 currentLatLng, currentLatLng 在 BaiduMap 就绪并取得 geoCoder 后再加载站点
                    toolbar.setTitle(currentCity);
                    MyApplication.getInstance().setAddress(currentCity);
                    geocodeCity(currentCity);
                } else {
                    // With a city from the fix, the live point becomes the centre and that city
                    // replaces currentCity. Sites then load for it, and the location is sent both
                    // to reportLocation and to addCustomerLocate.
                    currentLatLng = MapData.currentLocation;
                    currentCity = locationCity;
                    reportLocation(bdLocation);
                    toolbar.setTitle(locationCity);
                    MyApplication.getInstance().setAddress(locationCity);
                    refreshSites(locationCity, true);
                    MyApplication.getInstance().setLocation(currentLatLng);
                    // 上传用户的位置信息到服务器
                    MyApplication.getDataManager().addCustomerLocate(MainActivity.this, locationCity,
                            currentLatLng.latitude + "", currentLatLng.longitude + "", null);
                }
            }
        }

        public void onLocationUpdated(BDLocation location) {

        }
    }

    /**
     * Clears the map and homeSites before the request, so old markers and rows are gone even if
     * the request fails. The city is always sent; lat and lng are sent only once a fix exists.
     */
    public void loadHomeSites(String area) {
        // 先把之前的点都清除
        baiduMap.clear();
        homeSites.clear();

        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("customerId", UserSession.getInstance().getUserId());
        paramsMaps.put("city", area);
        if (MapData.currentLocation != null) {
            paramsMaps.put("lng", MapData.currentLocation.longitude + "");
            paramsMaps.put("lat", MapData.currentLocation.latitude + "");
        }

        showLoading();
        MyApplication.getDataManager().findMiteSite(this, paramsMaps, new BaseCallback() {
            @Override public void onSuccess(BaseResponse response) {
                dismissLoading();
                // Cached in MapData so the list menu knows the sites have loaded.
                MapData.homeSitesResponse = (HomeSitesResponse)response;
                showHomeSites(MapData.homeSitesResponse);

                // MapHelper draws the markers from homeSites, which showHomeSites has just filled.
                MapHelper.addCarMarkers(homeSites, baiduMap);

                // Zooms to level 14 one second later, unless the activity is finishing or paused
                // by then.
                HandlerRegistry.getHandler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if (isFinishing() || paused) return;
                        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
                        baiduMap.animateMapStatus(msu);
                    }
                }, 1000);
            }

            @Override public void showNetworkError(String code, String message) {
                dismissLoading();
                MainActivity.this.showNetworkError(MainActivity.this);
            }

            @Override public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(MainActivity.this, response.getStatus().getMessage());
                // Any error code except 4 sends the user to the city picker (request code 1) so
                // that a new city can be chosen; code 4 only shows the message.
                if(response.getStatus().getCode() != 4) {
                    Intent intent = new Intent(MainActivity.this, SwitchCityActivity.class);
                    intent.putExtra("currentLocationCity", currentCity);
                    startActivityForResult(intent, 1);
                }
            }
        }, HomeSitesResponse.class);
    }

    /**
     * Copies each site into a map using the keys read by the list screen, MapHelper and
     * showSiteDetail, which sends "id" as the site id. Rows are appended to homeSites, which the
     * caller has already cleared.
     */
    private void showHomeSites(HomeSitesResponse response) {
        List<HomeSitesResponse.HomeSite> sites = response.getSites();
        for (int i = 0; i < sites.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("lat", sites.get(i).getLat());
            map.put("lng", sites.get(i).getLng());
            map.put("site_name", sites.get(i).getSiteName());
            map.put("useable", sites.get(i).getUseable());
            map.put("id", sites.get(i).getId());
            map.put("address", sites.get(i).getAddress());
            map.put("isNightReturnCar", sites.get(i).getIsNightReturnCar());
            map.put("isNightGetCar", sites.get(i).getIsNightGetCar());
            map.put("startTimeForWork", sites.get(i).getStartTimeForWork());
            map.put("endTimeForWork", sites.get(i).getEndTimeForWork());
            this.homeSites.add(map);
        }
    }

    /**
     * Follows the same flow as loadHomeSites but calls siteList, with no delayed zoom and no
     * city-picker fallback. chargeInfo is replaced only on success.
     */
    public void loadChargeSites(String area) {
        baiduMap.clear();
        chargeSites.clear();

        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("customerId", UserSession.getInstance().getUserId());
        paramsMaps.put("city", area);
        if (MapData.currentLocation != null) {
            paramsMaps.put("lng", MapData.currentLocation.longitude + "");
            paramsMaps.put("lat", MapData.currentLocation.latitude + "");
        }

        showLoading();
        MyApplication.getDataManager().siteList(this, paramsMaps, new BaseCallback() {
            @Override public void onSuccess(BaseResponse response) {
                dismissLoading();
                chargeInfo = (ChargeSitesResponse)response;
                showChargeSites(chargeInfo);
                MapHelper.addChargeMarkers(chargeSites, baiduMap);
            }

            @Override public void showNetworkError(String code, String message) {
                dismissLoading();
                MainActivity.this.showNetworkError(MainActivity.this);
            }

            @Override public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(MainActivity.this, response.getStatus().getMessage());
            }
        }, ChargeSitesResponse.class);
    }

    /**
     * Charge rows use "siteName" and "chargeId"; showSiteDetail sends the chargeId as miteSiteId.
     */
    private void showChargeSites(ChargeSitesResponse response) {
        List<ChargeSitesResponse.ChargeSite> chargeSites = response.getSites();
        for (int i = 0; i < chargeSites.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("lng", chargeSites.get(i).getLng());
            map.put("lat", chargeSites.get(i).getLat());
            map.put("siteName", chargeSites.get(i).getSiteName());
            map.put("address", chargeSites.get(i).getAddress());
            map.put("freeCounts", chargeSites.get(i).getFreeCounts());
            map.put("chargeId", chargeSites.get(i).getChargeId());
            this.chargeSites.add(map);
        }
    }

    /**
     * Follows the same flow through parkList, and battery rows feed addParkMarkers.
     */
    public void loadBatterySites(String area) {
        baiduMap.clear();
        batterySites.clear();

        Map<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("customerId", UserSession.getInstance().getUserId());
        paramsMaps.put("city", area);
        if (MapData.currentLocation != null) {
            paramsMaps.put("lng", MapData.currentLocation.longitude + "");
            paramsMaps.put("lat", MapData.currentLocation.latitude + "");
        }

        showLoading();
        MyApplication.getDataManager().parkList(this, paramsMaps, new BaseCallback() {
            @Override public void onSuccess(BaseResponse response) {
                dismissLoading();
                batteryInfo = (BatterySitesResponse) response;
                showBatterySites(batteryInfo);

                MapHelper.addParkMarkers(batterySites, baiduMap);
            }

            @Override public void showNetworkError(String code, String message) {
                dismissLoading();
                MainActivity.this.showNetworkError(MainActivity.this);
            }

            @Override public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(MainActivity.this, response.getStatus().getMessage());
            }
        }, BatterySitesResponse.class);
    }

    /**
     * showSiteDetail sends "site_code" as the id for battery sites.
     */
    private void showBatterySites(BatterySitesResponse response) {
        List<BatterySitesResponse.BatterySite> batterySites = response.getSites();
        for (int i = 0; i < batterySites.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("lat", batterySites.get(i).getLat());
            map.put("lng", batterySites.get(i).getLng());
            map.put("siteName", batterySites.get(i).getSiteName());
            map.put("num", batterySites.get(i).getNum());
            map.put("site_code", batterySites.get(i).getSiteCode());
            map.put("address", batterySites.get(i).getAddress());
            this.batterySites.add(map);
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onNavigationClick(View view) {
        super.onNavigationClick(view);
        // The navigation icon opens MeActivity.
        startActivity(new Intent(this, MeActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes are handled: 25 for a QR scan, 101 to rebuild the map and location
        // setup when the result is 102, and 1 for the city picker.
        if (requestCode == 25) {
            //处理扫描结果
            if (resultCode == MipcaActivityCapture.RESULT_SCAN) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                try {
                    // The scan text must be JSON with a factoryNo field. A parse error or a
                    // missing field ends in the toast below.
                    JSONObject object = new JSONObject(result);
                    String factoryNo = object.get("factoryNo").toString();
                    chargingPanelController.handleScanResult(factoryNo);
                } catch (Exception e) {
                    showToast(MainActivity.this, "二维码类型不匹配");
                    e.printStackTrace();
                }

            }
        } else if (requestCode == 101) {
            if (resultCode == 102) {
                // Runs initMap again: map settings, a new location client and a new geocoder, after
                // the old ones are released.
                geoCoder.destroy();
                locationClient.unRegisterLocationListener(locationListener);
                locationClient.stop();
                initMap();
                int goMainActivity = data.getIntExtra("goMainActivity", 77);
                if (goMainActivity == 33) {

                }
            }
        } else if (requestCode == 1 && resultCode == 1 && data != null) {
            // A null cityName leaves the city unchanged. Otherwise the title and the app address
            // update at once, and sites reload when the geocode reply arrives.
            String selectedCityName = data.getStringExtra("cityName");

            if (selectedCityName != null) {
                currentCity = selectedCityName;
                toolbar.setTitle(currentCity);
                MyApplication.getInstance().setAddress(currentCity);
                geocodeCity(currentCity);
            }
        }
    }

    @Override
    protected boolean shouldFinishOnNavigation() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLoca: {
                // locationGranted comes from the first fix; when it is false, the map is not
                // moved.
                if (!locationGranted) {
                    Toast.makeText(this, "为给您提供最好的服务，请开启定位权限", Toast.LENGTH_LONG).show();
                } else {
                    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(MapData.currentLocation);
                    baiduMap.animateMapStatus(msu);
                }
                break;
            }
            // Tabs 1 to 3 switch the map mode; tab 4 opens the order screen and keeps the current
            // mode.
            case R.id.tab1:
                switchTab(MODE_HOME);
                EventTracker.onEvent(this, "evt_appointment_home");
                break;
            case R.id.tab2:
                switchTab(MODE_CHARGE);
                EventTracker.onEvent(this, "evt_charge_battery");
                break;
            case R.id.tab3:
                switchTab(MODE_BATTERY);
                break;
            case R.id.tab4:
                startActivity(new Intent(this, OrderTabActivity.class));
                break;
            case R.id.iv_hui:
                // Taps are ignored while mapMoving is true.
                if(!mapMoving) {
                    startActivity(new Intent(this, DiscountListActivity.class));
                }
                break;
        }
    }

    /**
     * 显示首页活动的图片
     */
    private void showPopAds(PopAdResponse bean) {
        // The popup is built only once, when the show flag is 1 and no popView exists yet. A later
        // reply with any other flag removes an existing popup.
        if (1 == bean.getShowFlag()) {
            if (popView == null) {
                // Stays INVISIBLE until ImagePagerAdapter reports the first loaded image.
                popContainer.setVisibility(View.INVISIBLE);
                // Example: a screen 1080 px wide gives a frame 648 px wide and 907 px tall (1.4 ×
                // 648 = 907.2, truncated).
                int screenWidth = (int) (StatusBarUtil.getScreenWidth(this) * 0.6);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, (int) (1.4 * screenWidth));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                popView = View.inflate(this, R.layout.view_main_pop, null);
                ViewPager viewPager = (ViewPager) popView.findViewById(R.id.avr_viewpager);
                ImageView closeButton = (ImageView) popView.findViewById(R.id.ivClose);
                CirclePageIndicator indicator = (CirclePageIndicator) popView.findViewById(R.id.indicator);
                ArrayList<PopAdResponse.AdItem> list = bean.getAds();
                if (list.size() > 0) {
                    ImagePagerAdapter adapter = new ImagePagerAdapter(this, list);
                    viewPager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    indicator.setViewPager(viewPager);
                } else {
                    ImagePagerAdapter adapter = new ImagePagerAdapter(this, list);
                    viewPager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    indicator.setViewPager(viewPager);
                }
                popContainer.addView(popView);
                // The close button and a tap on the popup both log an event and remove it. popView
                // itself is kept, so a later reply with flag 1 does not build it again.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventTracker.onEvent(MainActivity.this, "evt_advertisement_close");
                        popContainer.setVisibility(View.GONE);
                        popContainer.removeView(popView);
                    }
                });
                popView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventTracker.onEvent(MainActivity.this, "evt_advertisement_home");
                        popContainer.setVisibility(View.GONE);
                        popContainer.removeView(popView);
                    }
                });
            }
        } else {
            if (popView != null) {
                popContainer.setVisibility(View.GONE);
                popContainer.removeView(popView);
            }
        }
    }

    @Override public boolean onMarkerClick(Marker marker) {
        // 这里会把上次点开的气泡关掉
        baiduMap.hideInfoWindow();
        // 恢复上次被选中的 Marker 图标
        MapHelper.setMarkerIcon(selectedMarker, selectedIcon);

        // The icon is read now, before showSiteDetail runs, so it is the icon the marker had when
        // tapped.
        selectedMarker = marker;
        selectedIcon = marker.getIcon();

        // Centres on the marker and then fetches its detail; returning true consumes the click.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(marker.getPosition());
        baiduMap.animateMapStatus(msu);
        showSiteDetail(marker);
        return true;
    }

    @Override public void onMapClick(LatLng latLng) {
        baiduMap.hideInfoWindow();
        // A tap on empty map closes the info window and restores the selected marker's icon.
        MapHelper.setMarkerIcon(selectedMarker, selectedIcon);
    }

    @Override public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * Only an ACTION_MOVE beyond the slop counts as a drag. Example: slop 24, down at (100,100),
     * move to (110,130); dy is 30, which is over 24, so the info window closes, the charge panel
     * collapses and the marker icon is restored.
     */
    @Override public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float moveX = event.getX();
                float moveY = event.getY();
                boolean moving = Math.abs(moveX - touchDownX) > touchSlop
                        || Math.abs(moveY - touchDownY) > touchSlop;
                if (moving) {
                    baiduMap.hideInfoWindow();
                    dismissCharging();
                    MapHelper.setMarkerIcon(selectedMarker, selectedIcon);
                }
            }
        }
    }

    @Override public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    /**
     * Closes the info window and restores the selected marker's icon on each camera change
     * delivered here.
     */
    @Override public void onMapStatusChange(MapStatus mapStatus) {
        baiduMap.hideInfoWindow();
        MapHelper.setMarkerIcon(selectedMarker, selectedIcon);
    }

    @Override public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    private void switchTab(int mode) {
        // Choosing the current tab again does nothing. Otherwise the charging panel is refreshed
        // and reset, the tab is highlighted and sites reload for currentCity.
        if(mode != currentMode) {
            chargingPanelController.refreshState();
            chargingPanelController.reset();
            if(mode == MODE_HOME) {
                highlightTab(1);
                currentMode = MODE_HOME;
                refreshSites(currentCity, true);
            } else if(mode == MODE_CHARGE) {
                highlightTab(2);
                currentMode = MODE_CHARGE;
                // currentMode is set first, so dismissCharging sees MODE_CHARGE and collapses the
                // panel.
                dismissCharging();
                refreshSites(currentCity, true);
            } else if(mode == MODE_BATTERY) {
                highlightTab(3);
                currentMode = MODE_BATTERY;
                refreshSites(currentCity, true);
            }
        }
    }

    private void highlightTab(int index) {
        // Clears the static MapHelper.navigating flag each time a tab is highlighted, which
        // includes every onResume.
        MapHelper.navigating = false;

        clearTabSelection();
        // Only indexes 1 to 3 select a tab, and any other value leaves all three cleared; tab 4 is
        // never selected.
        switch (index) {
            case 1:
                tab1Layout.setSelected(true);
                break;
            case 2:
                tab2Layout.setSelected(true);
                break;
            case 3:
                tab3Layout.setSelected(true);
                break;
        }
    }

    private void clearTabSelection() {
        tab1Layout.setSelected(false);
        tab2Layout.setSelected(false);
        tab3Layout.setSelected(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // The back key is passed to handleDoubleBackExit after the superclass handler runs, and
        // this method always returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleDoubleBackExit(this);
        }
        return false;
    }

    private void showSiteDetail(final Marker marker) {
        Map<String, String> params = new HashMap<>();
        Bundle extraInfo = marker.getExtraInfo();
        // "pos" indexes the current mode's list. Example: in charge mode, pos 2 sends
        // chargeSites[2]'s chargeId as miteSiteId with type "2".
        int pos = extraInfo.getInt("pos");
        if (currentMode == MODE_HOME) {
            params.put("type", "1");
            params.put("miteSiteId", homeSites.get(pos).get("id").toString());
            if (MapData.currentLocation != null) {
                params.put("lat", MapData.currentLocation.latitude + "");
                params.put("lng", MapData.currentLocation.longitude + "");
            }
        } else if (currentMode == MODE_CHARGE) {
            params.put("type", "2");
            params.put("miteSiteId", chargeSites.get(pos).get("chargeId").toString());
            if (MapData.currentLocation != null) {
                params.put("lat", MapData.currentLocation.latitude + "");
                params.put("lng", MapData.currentLocation.longitude + "");
            }
        } else {
            params.put("type", "3");
            params.put("miteSiteId", batterySites.get(pos).get("site_code").toString());
            if (MapData.currentLocation != null) {
                params.put("lat", MapData.currentLocation.latitude + "");
                params.put("lng", MapData.currentLocation.longitude + "");
            }
        }

        showLoading();
        MyApplication.getDataManager().findMiteSiteById(this, params, new BaseCallback() {
            @Override public void onSuccess(BaseResponse response) {
                dismissLoading();
                SiteDetailResponse siteDetail = (SiteDetailResponse)response;
                // The reply is routed by the value currentMode has when the reply arrives; in
                // charge mode the panel is reset before the marker's detail is shown.
                if (currentMode == MODE_HOME) {
                    MapHelper.selectCarMarker(MainActivity.this, siteDetail, marker, baiduMap, mapView,
                            MapData.currentLocation, naviUtil, permissionCallback);
                } else if (currentMode == MODE_CHARGE) {
                    chargingPanelController.reset();
                    MapHelper.selectChargeMarker(MainActivity.this, siteDetail, marker, baiduMap, mapView,
                            MapData.currentLocation, naviUtil, permissionCallback);
                } else if (currentMode == MODE_BATTERY) {
                    MapHelper.selectParkMarker(MainActivity.this, siteDetail, marker, baiduMap, mapView,
                            MapData.currentLocation, naviUtil, permissionCallback);
                }
            }

            @Override public void showNetworkError(String code, String message) {
                dismissLoading();
                MainActivity.this.showNetworkError(MainActivity.this);
            }

            @Override public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(MainActivity.this, response.getStatus().getMessage());
            }
        }, SiteDetailResponse.class);
    }

    public class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A failed or empty geocode only shows a toast, and currentLatLng keeps its earlier
            // value.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showToast(MainActivity.this, "抱歉,没有找到结果");
            } else {
                geoCodeResult = result;
                // Success sets the centre and reloads sites for currentCity in the current mode.
                currentLatLng = result.getLocation();
                refreshSites(currentCity, true);
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        }
    }

    @Override
    public void onPermissionGranted(String requestPermission) {
        // Granting either location permission restarts the client and sets firstLocation, so the
        // next fix picks the city and loads sites again.
        if("android.permission.ACCESS_COARSE_LOCATION".equals(requestPermission) ||
                "android.permission.ACCESS_FINE_LOCATION".equals(requestPermission)) {
            if (locationClient != null) {
                firstLocation = true;
                if(locationClient != null) {
                    locationClient.unRegisterLocationListener(locationListener);
                    locationClient.stop();
                    locationClient.registerLocationListener(locationListener);
                    locationClient.start();
                }
            }
        }
    }

    @Override
    public void onPermissionDenied(String requestPermission) {
        super.onPermissionDenied(requestPermission);
        // Only a storage denial gets a toast here; other denials go to the superclass only.
        if("android.permission.WRITE_EXTERNAL_STORAGE".equals(requestPermission)) {
            ToastUtil.show(this, "存储权限申请拒绝");
        }
    }

    @Override
    public void onReturnFromSettings() {
        super.onReturnFromSettings();
        // On return from the settings screen, all three permissions are requested again.
        requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean isBackBlocked() {
        return false;
    }

    private void dismissCharging() {
        // Collapses the charging panel only in charge mode; other modes leave it unchanged.
        if(currentMode == MODE_CHARGE) {
            chargingPanelController.collapse();
        }
    }

    /**
     * Finds the Cling by id and, if present, sets its positions and shows it. Returns that view,
     * or null when the layout has no such view.
     */
    private Cling showCling(int clingId, int[] positionData, boolean pointingUp, int messageId) {
        Cling cling = (Cling) findViewById(clingId);
        if (cling != null) {
            cling.setPositions(positionData);
            cling.setVisibility(View.VISIBLE);
        }

        return cling;
    }

    /**
     * Hides and cleans up the cling; a null cling is ignored.
     */
    private void hideCling(final Cling cling, final String showcaseName, final int drawId) {
        if (cling != null) {
            cling.setVisibility(View.GONE);
            cling.cleanup();
        }
    }

    /**
     * Does nothing when the id is not found. Otherwise the removal is posted to the parent, so it
     * happens on a later pass of the UI loop instead of during this call.
     */
    private void removeViewById(int id) {
        final View target = findViewById(id);
        if (target != null) {
            final ViewGroup parent = (ViewGroup) target.getParent();
            parent.post(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(target);
                }
            });
        }
    }

    /**
     * Writes the view's centre in window coordinates into ret, moved up by clingOffset. Example: a
     * view at (100, 200) that is 50 by 40 px, with offset 0, gives (125, 220).
     */
    private void computeCenter(View v, @Size(2) int[] ret) {
        v.getLocationInWindow(ret);
        ret[0] += v.getWidth() / 2;
        ret[1] += v.getHeight() / 2;
        ret[1] -= clingOffset;
    }

    /**
     * Supplies one popup page per ad; each page shows the ad's image and opens its link when
     * tapped.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<PopAdResponse.AdItem> items;
        private Context context;
        private int screenWidth = 1080;
        private int itemHeight = 120;
        /**
         * Kept per adapter, so popContainer is made visible on the first finished image load only.
         */
        private boolean imageShown = false;

        public ImagePagerAdapter(Context context, List<PopAdResponse.AdItem> items) {
            super();
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            // The constructor replaces the 1080 and 120 defaults with the measured screen width
            // and 120 dp in pixels.
            this.screenWidth = StatusBarUtil.getScreenWidth(context);
            this.itemHeight = DensityUtil.dp2px(context, 120);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page view the pager no longer keeps; instantiateItem inflates a new one if
            // that page comes back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imageLayout = inflater.inflate(R.layout.item_pop_activity, null);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.ivr_Image1);
            // The placeholder is shown both while loading and on failure. A failed load leaves the
            // popup invisible unless another page's image loads.
            ImageLoader2.displayImage(items.get(position).getImageUrl(), imageView,
                    R.drawable.iv_default_placeholder, R.drawable.iv_default_placeholder, new ImageLoadingListener() {
                        @Override public void onLoadingStarted(final String imageUri, final View view) {}
                        @Override public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {}
                        @Override public void onLoadingComplete(final String imageUri, final View view, final Bitmap bitmap) {
                            if (!imageShown) {
                                popContainer.setVisibility(View.VISIBLE);
                                imageShown = true;
                            }
                        }
                        @Override public void onLoadingCancelled(final String imageUri, final View view) {}
                    });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the ad's url and title in WebActivity, then removes the popup the same
                    // way the close button does.
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", items.get(position).getUrl());
                    intent.putExtra("title", items.get(position).getTitle());
                    context.startActivity(intent);
                    popContainer.setVisibility(View.GONE);
                    popContainer.removeView(popView);
                }
            });
            container.addView(imageLayout);
            return imageLayout;
        }
    }
}
