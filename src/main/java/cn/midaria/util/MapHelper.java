/*
 * Draws rental, charging and parking sites as markers on a BaiduMap and handles a tapped marker.
 * The add*Markers methods read one Map per site and store its list index under pos in the marker's
 * extra Bundle, which the charge and park select methods read back. Selecting a marker swaps its
 * icon, then posts a delayed task on ExecutorManager's handler that builds a SiteInfoView, shows
 * it as an InfoWindow and wires its buttons to a list screen or to startNavigation.
 * startNavigation converts both points from BD-09 to GCJ-02 and either hands them to
 * NaviDialogActivity or launches the navigator, with the static navigating flag blocking repeat
 * launches.
 */
package cn.midaria.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.activity.MainActivity;
import cn.midaria.activity.NaviDialogActivity;
import cn.midaria.app.activity.lease.ElectricPileListActivity;
import cn.midaria.app.activity.lease.ParkListActivity;
import cn.midaria.app.activity.lease.VehicleListActivity;
import cn.midaria.bean.SiteDetailResponse;
import cn.midaria.widget.SiteInfoView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;

import java.util.List;
import java.util.Map;

public class MapHelper {
    /**
     * This flag is shared by all callers. It is set to true just before launchNavigator2, and
     * while it is true, startNavigation only shows a wait toast. Nothing in this class sets it
     * back to false.
     */
    public static boolean navigating = false;

    /**
     * Each map must hold isNightReturnCar and isNightGetCar (compared as strings with "1"),
     * useable as an Integer, and lat and lng as Double. A missing key throws NullPointerException,
     * and another boxed type throws ClassCastException.
     */
    public static void addCarMarkers(List<Map<String, Object>> list, BaiduMap mBaiduMap) {
        for (int i = 0; i < list.size(); i++) {
            String nightReturnCarFlag = list.get(i).get("isNightReturnCar").toString();
            boolean isNightReturnCar = nightReturnCarFlag.equals("1") ? true : false;
            String nightGetCarFlag = list.get(i).get("isNightGetCar").toString();
            boolean isNightGetCar = nightGetCarFlag.equals("1") ? true : false;
            boolean hasCar = (Integer) list.get(i).get("useable") > 0 ? true : false;

            LatLng point = new LatLng((Double) list.get(i).get("lat"), (Double) list.get(i).get("lng"));

            Bundle b = new Bundle();
            // The list index is stored so a tapped Marker can be matched back to its row in this
            // same list. Reordering the list afterwards breaks that match.
            b.putInt("pos", i);
            MarkerOptions marker = null;

            // Four icons are possible. Sites open for both night pickup and night return use the
            // 24-hour pair, and other sites use the lease pair, each split on useable > 0. For
            // example, flags "1" and "0" with useable 2 give icon_lease_point_has_car, because
            // both night flags are needed for the 24-hour icon.
            if (isNightReturnCar && isNightGetCar) {
                if (hasCar) {
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_s);
                    marker = new MarkerOptions().position(point).icon(icon).extraInfo(b);
                } else {
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_u);
                    marker = new MarkerOptions().position(point).icon(icon).extraInfo(b);
                }
            } else {
                if (hasCar) {
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_has_car);
                    marker = new MarkerOptions().position(point).icon(icon).extraInfo(b);
                } else {
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_no_car);
                    marker = new MarkerOptions().position(point).icon(icon).extraInfo(b);
                }
            }
            mBaiduMap.addOverlay(marker);
        }
    }

    public static void addChargeMarkers(List<Map<String, Object>> list, BaiduMap mBaiduMap) {
        for (int i = 0; i < list.size(); i++) {
            // freeCounts goes through toString and parseDouble, so an Integer, a Double or a
            // numeric String all work. A count of 0 or less picks charge_no_net, and non-numeric
            // text throws NumberFormatException.
            boolean hasCharge = Double.parseDouble(list.get(i).get("freeCounts").toString()) > 0 ? true : false;

            LatLng point = new LatLng((Double) list.get(i).get("lat"), (Double) list.get(i).get("lng"));

            Bundle b = new Bundle();
            b.putInt("pos", i);
            MarkerOptions marker;

            if (hasCharge) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.charge_has_net);
                marker = new MarkerOptions().position(point).icon(icon).extraInfo(b);
            } else {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.charge_no_net);
                marker = new MarkerOptions().position(point).icon(icon).extraInfo(b);
            }
            mBaiduMap.addOverlay(marker);
        }
    }

    public static void addParkMarkers(List<Map<String, Object>> list, BaiduMap mBaiduMap) {
        for (int i = 0; i < list.size(); i++) {
            // Unlike freeCounts, num is cast straight to Integer, so a Double or String value here
            // throws ClassCastException.
            boolean hasPark = (Integer) list.get(i).get("num") > 0 ? true : false;

            LatLng point = new LatLng((Double) list.get(i).get("lat"), (Double) list.get(i).get("lng"));

            Bundle b = new Bundle();
            b.putInt("pos", i);
            MarkerOptions marker;

            if (hasPark) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_has_free);
                marker = new MarkerOptions().position(point).icon(icon).extraInfo(b);
            } else {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_no_free);
                marker = new MarkerOptions().position(point).icon(icon).extraInfo(b);
            }
            mBaiduMap.addOverlay(marker);
        }
    }

    public static void showCarPopup(final Context context, final SiteDetailResponse site, final Marker marker,
                                    final BaiduMap baiduMap, final MapView mapView,
                                    final LatLng point, final BDNaviUtil naviUtil, final NavigationGate gate) {

        // Shows the info window without changing the marker icon, unlike selectCarMarker.
        showCarInfoWindow(context, marker, site, baiduMap, mapView, point, naviUtil, gate);
    }

    private static void showCarInfoWindow(final Context context, final Marker marker,
                                          final SiteDetailResponse site, final BaiduMap baiduMap,
                                          final MapView mapView, final LatLng point,
                                          final BDNaviUtil naviUtil, final NavigationGate gate) {
        // The old window is hidden at once, and the new one is built 100 ms later on the handler.
        // If mapView is null by then, the map is left with no window.
        baiduMap.hideInfoWindow();
        ExecutorManager.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapView != null) {
                    SiteInfoView infoView = new SiteInfoView(context);
                    LinearLayout infoLayout = new LinearLayout(context);
                    View v = infoView.getContentView();
                    // bindCarSite fills the view from site and returns the point used as the
                    // navigation destination, while point is passed as the start.
                    final LatLng locationPoint = infoView.bindCarSite(site, point);

                    v.measure(mapView.getWidth(), mapView.getHeight());
                    // The content is 85% of the map width with a wrapped height. For example, a
                    // 1080 px map gives (int)(918.0) = 918 px.
                    infoLayout.addView(v, new LinearLayout.LayoutParams((int)(mapView.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));

                    //显示信息窗口
                    final LatLng markerPoint = marker.getPosition();

                    // In this read-only popup, the appointment button is removed and the
                    // navigation button's right margin is cleared so it stands alone. The divider
                    // is made INVISIBLE, which keeps its space in the layout.
                    infoView.getAppointButton().setVisibility(View.GONE);
                    View btnNavigation = infoView.getNaviButton();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnNavigation.getLayoutParams();
                    lp.rightMargin = 0;
                    btnNavigation.setLayoutParams(lp);
                    btnNavigation.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startNavigation(context, point, locationPoint, naviUtil, gate);
                        }
                    });

                    infoView.getButtonDivider().setVisibility(View.INVISIBLE);

                    // The window is anchored at the marker's own position and offset by -94 on y.
                    // The other three window builders use the same anchor and offset.
                    InfoWindow infoWindow = new InfoWindow(infoLayout, markerPoint, -94);
                    baiduMap.showInfoWindow(infoWindow);
                }
            }
        }, 100);
    }

    //选中状态
    public static void selectCarMarker(final Context context, final SiteDetailResponse site, final Marker marker,
                                       final BaiduMap baiduMap, final MapView mapView, final LatLng point,
                                       final BDNaviUtil naviUtil, final NavigationGate gate) {
        // The night flags are compared with equals on the site's getters, so a null flag throws
        // NullPointerException before the icon changes.
        boolean isNightReturnCar = site.getSite().getIsNightReturnCar().equals("1") ? true : false;
        boolean isNightGetCar = site.getSite().getIsNightGetCar().equals("1") ? true : false;

        if (isNightReturnCar && isNightGetCar) {
            // The selected icon follows the same 24-hour rule as addCarMarkers: two "1" flags pick
            // select_24hours_s2, and anything else picks icon_lease_point_selected_car.
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_s2));
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_selected_car));
        }

        showCarActionWindow(context, marker, site, baiduMap, mapView, point, naviUtil, gate);
    }

    private static void showCarActionWindow(final Context context, final Marker marker, final SiteDetailResponse site,
                                           final BaiduMap baiduMap, final MapView mapView, final LatLng point,
                                           final BDNaviUtil naviUtil, final NavigationGate gate) {
        // Same 100 ms delayed build as showCarInfoWindow, but both buttons stay visible and
        // active.
        baiduMap.hideInfoWindow();
        ExecutorManager.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapView != null) {
                    SiteInfoView infoView = new SiteInfoView(context);
                    LinearLayout infoLayout = new LinearLayout(context);
                    View v = infoView.getContentView();
                    final LatLng locationPoint = infoView.bindCarSite(site, point);

                    v.measure(mapView.getWidth(), mapView.getHeight());
                    infoLayout.addView(v, new LinearLayout.LayoutParams((int)(mapView.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));

                    //显示信息窗口
                    final LatLng markerPoint = marker.getPosition();
                    InfoWindow infoWindow = new InfoWindow(infoLayout, markerPoint, -94);
                    baiduMap.showInfoWindow(infoWindow);

                    infoView.getAppointButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each click logs its event through EventTracker before opening the
                            // next screen or starting navigation.
                            EventTracker.onEvent(context, "evt_rent_appointment");
                            startAppointCarList(context, site, point);
                        }
                    });
                    infoView.getNaviButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            EventTracker.onEvent(context, "evt_navigate_route");
                            startNavigation(context, point, locationPoint, naviUtil, gate);
                        }
                    });

                }
            }
        }, 100);
    }

    public static void selectChargeMarker(final Context context, final SiteDetailResponse site, final Marker marker,
                                          final BaiduMap baiduMap, final MapView mapView, final LatLng point,
                                          final BDNaviUtil naviUtil, final NavigationGate gate) {
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_charge_selected));

        // pos must be in the marker's extra Bundle, as addChargeMarkers puts it there. A marker
        // without extraInfo throws NullPointerException here, before anything is posted.
        final int pos = marker.getExtraInfo().getInt("pos");
        // This method and selectParkMarker wait 300 ms instead of 100, and neither hides the
        // current window first the way the car methods do.
        ExecutorManager.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapView != null) {
                    SiteInfoView infoView = new SiteInfoView(context);
                    final LinearLayout infoLayout = new LinearLayout(context);
                    View v = infoView.getContentView();
                    // bindChargeSite also receives the pos index and the marker itself, and it
                    // returns the navigation destination.
                    final LatLng locationPoint = infoView.bindChargeSite(site, pos, marker, point);

                    //显示信息窗口
                    v.measure(mapView.getWidth(), mapView.getHeight());
                    infoLayout.addView(v, new LinearLayout.LayoutParams((int)(mapView.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));
                    v.measure(mapView.getWidth(), mapView.getHeight());
                    LatLng markerPoint = marker.getPosition();
                    InfoWindow infoWindow = new InfoWindow(infoLayout, markerPoint, -94);
                    baiduMap.showInfoWindow(infoWindow);

                    infoView.getAppointButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startAppointChargeList(context, site, point);
                        }
                    });
                    infoView.getNaviButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startNavigation(context, point, locationPoint, naviUtil, gate);
                        }
                    });
                }
            }
        }, 300);
    }

    public static void selectParkMarker(final Context context, final SiteDetailResponse site, final Marker marker,
                                        final BaiduMap baiduMap, final MapView mapView, final LatLng point,
                                        final BDNaviUtil naviUtil, final NavigationGate gate) {
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_select));

        // Same pos requirement as selectChargeMarker, with the index coming from addParkMarkers.
        final int pos = marker.getExtraInfo().getInt("pos");
        ExecutorManager.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapView != null) {
                    SiteInfoView infoView = new SiteInfoView(context);
                    final LinearLayout infoLayout = new LinearLayout(context);
                    View v = infoView.getContentView();
                    final LatLng locationPoint = infoView.bindParkSite(site, pos, marker, point);

                    v.measure(mapView.getWidth(), mapView.getHeight());
                    infoLayout.addView(v, new LinearLayout.LayoutParams((int)(mapView.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));

                    //显示信息窗口
                    LatLng markerPoint = marker.getPosition();
                    InfoWindow infoWindow = new InfoWindow(infoLayout, markerPoint, -94);
                    baiduMap.showInfoWindow(infoWindow);

                    infoView.getAppointButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startAppointParkList(context, site, point);
                        }
                    });
                    infoView.getNaviButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startNavigation(context, point, locationPoint, naviUtil, gate);
                        }
                    });
                }
            }
        }, 300);
    }

    private static void startAppointCarList(final Context context, final SiteDetailResponse site, final LatLng point) {
        Intent i = new Intent(context, VehicleListActivity.class);
        // siteId is sent as an int, so a non-numeric site id throws NumberFormatException. lat and
        // lng are parsed from strings to double the same way.
        i.putExtra("siteId", Integer.parseInt(site.getSite().getId()));
        i.putExtra("siteName", site.getSite().getName());
        i.putExtra("lat", Double.parseDouble(site.getSite().getLat()));
        i.putExtra("lng", Double.parseDouble(site.getSite().getLng()));
        context.startActivity(i);
    }

    private static void startAppointChargeList(final Context context, final SiteDetailResponse site, final LatLng point) {
        Intent in = new Intent(context, ElectricPileListActivity.class);
        // The charging list gets the id as a String under id, not as an int under siteId as the
        // car list does.
        in.putExtra("id", site.getSite().getId());
        in.putExtra("siteName", site.getSite().getName());
        in.putExtra("lat", Double.parseDouble(site.getSite().getLat()));
        in.putExtra("lng", Double.parseDouble(site.getSite().getLng()));
        context.startActivity(in);
    }

    private static void startAppointParkList(final Context context, final SiteDetailResponse site, final LatLng point) {
        Intent in = new Intent(context, ParkListActivity.class);
        // An empty or null id or name becomes "", so these extras are never null. lat and lng
        // still go through parseDouble and throw on null or bad text.
        in.putExtra("id", TextUtils.isEmpty(site.getSite().getId()) ? "" : site.getSite().getId());
        in.putExtra("siteName", TextUtils.isEmpty(site.getSite().getName()) ? "" : site.getSite().getName());
        in.putExtra("lat", Double.parseDouble(site.getSite().getLat()));
        in.putExtra("lng", Double.parseDouble(site.getSite().getLng()));
        context.startActivity(in);
    }

    public static void startNavigation(final Context context, final LatLng point, final LatLng locationPoint, final BDNaviUtil naviUtil, final NavigationGate gate) {
        // A null gate means navigation is allowed. A gate returning false ends the call silently,
        // and so does a null start point. locationPoint is not checked and must be non-null.
        boolean canNavi = gate == null ? true : gate.canNavigate();
        if (!canNavi) {
            return;
        }
        if (point == null) {
            return;
        }
        BDLocation startLocation = new BDLocation();
        startLocation.setLongitude(point.longitude);
        startLocation.setLatitude(point.latitude);

        // bd09ll2gcj converts Baidu's BD-09 coordinates to GCJ-02, the coordinate type that both
        // BNRoutePlanNode objects below declare.
        BDLocation startGcj = LocationClient.getBDLocationInCoorType(startLocation, "bd09ll2gcj");

        BDLocation endLocation = new BDLocation();
        endLocation.setLongitude(locationPoint.longitude);
        endLocation.setLatitude(locationPoint.latitude);

        BDLocation endGcj = LocationClient.getBDLocationInCoorType(endLocation, "bd09ll2gcj");

        // Until navigation is ready NaviDialogActivity receives both the raw and the converted points.
        // Once it is ready the route starts directly.
        if (!MyApplication.naviReady) {
            Intent intent = new Intent(context, NaviDialogActivity.class);
            intent.putExtra("myCurrentLocation", point);
            intent.putExtra("currentPointLocation", locationPoint);
            intent.putExtra("sNode", startGcj);
            intent.putExtra("eNode", endGcj);
            context.startActivity(intent);
        } else {
            // On the ready path, launching requires MainActivity.locationGranted. Without it, only
            // a long toast about the location permission is shown.
            if (MainActivity.locationGranted && point != null) {
                if (navigating) {
                    Toast.makeText(context, "正在启动导航，请稍等", Toast.LENGTH_SHORT).show();
                } else {
                    // The flag is set before launchNavigator2, so a second tap during startup
                    // reaches the toast branch instead of starting a second route.
                    navigating = true;
                    naviUtil.launchNavigator2(
                            new BNRoutePlanNode(startGcj.getLongitude(), startGcj.getLatitude(), "我的位置",
                                    null, BNRoutePlanNode.CoordinateType.GCJ02),
                            new BNRoutePlanNode(endGcj.getLongitude(), endGcj.getLatitude(),
                                    "目的地", null, BNRoutePlanNode.CoordinateType.GCJ02));
                }
            } else {
                Toast.makeText(context, "为给您提供最好的服务，请开启定位权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void setMarkerIcon(Marker marker, BitmapDescriptor bitmap) {
        // A null marker or a null bitmap is ignored rather than throwing.
        if (marker != null && bitmap != null) {
            marker.setIcon(bitmap);
        }
    }

    /**
     * A veto supplied by the caller and checked first by startNavigation; returning false aborts
     * with no message.
     */
    public interface NavigationGate {
        boolean canNavigate();
    }
}
