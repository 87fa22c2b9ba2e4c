/*
 * Inflates the info card for a site picked on the map and fills it for one of three kinds of site:
 * car rental, charging or parking. Each bind method sets its own button label and extra info, then
 * calls bind() for the name and distance. bind() returns the site's position, which callers use as
 * the navigation target. The appoint and navigate buttons and the divider are exposed so callers
 * can attach clicks or hide them.
 */
package cn.midaria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.bean.SiteDetailResponse;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 地图上点选网点后弹出的网点信息：名称、可否 24 小时取还车、距离，“导航”与“预约”按钮
 */
public class SiteInfoView {
    private final View contentView;
    private final TextView nameView;
    private final TextView infoView;
    private final TextView distanceView;
    private final TextView appointButton;
    private final View naviButton;
    private final View divider;

    public SiteInfoView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.view_site_info, null);
        nameView = (TextView) contentView.findViewById(R.id.tv_site_info_name);
        infoView = (TextView) contentView.findViewById(R.id.tv_site_info_desc);
        distanceView = (TextView) contentView.findViewById(R.id.tv_site_info_distance);
        appointButton = (TextView) contentView.findViewById(R.id.btn_site_info_appoint);
        naviButton = contentView.findViewById(R.id.btn_site_info_navi);
        divider = contentView.findViewById(R.id.v_site_info_divider);
    }

    public View getContentView() {
        return contentView;
    }

    public View getAppointButton() {
        return appointButton;
    }

    public View getNaviButton() {
        return naviButton;
    }

    public View getButtonDivider() {
        return divider;
    }

    /** 租车网点；返回网点位置（导航的终点） */
    public LatLng bindCarSite(SiteDetailResponse response, LatLng myLocation) {
        SiteDetailResponse.Site site = response.getSite();
        // The 24-hour line is shown only when both night pick-up and night return are "1".
        boolean allDay = "1".equals(site.getIsNightGetCar()) && "1".equals(site.getIsNightReturnCar());
        infoView.setVisibility(allDay ? View.VISIBLE : View.GONE);
        appointButton.setText("预约用车");
        // Parses the site's own coordinates as doubles; a missing or non-numeric lat or lng throws
        // NumberFormatException.
        return bind(site, new LatLng(Double.parseDouble(site.getLat()), Double.parseDouble(site.getLng())), myLocation);
    }

    /** 充电站；位置取自地图上的标记 */
    public LatLng bindChargeSite(SiteDetailResponse response, int pos, Marker marker, LatLng myLocation) {
        infoView.setVisibility(View.GONE);
        appointButton.setText("预约充电");
        // Takes the position from the clicked marker rather than from the site record.
        return bind(response.getSite(), marker.getPosition(), myLocation);
    }

    /** 停车场；位置取自地图上的标记 */
    public LatLng bindParkSite(SiteDetailResponse response, int pos, Marker marker, LatLng myLocation) {
        infoView.setVisibility(View.GONE);
        appointButton.setText("预约车位");
        return bind(response.getSite(), marker.getPosition(), myLocation);
    }

    private LatLng bind(SiteDetailResponse.Site site, LatLng position, LatLng myLocation) {
        nameView.setText(site.getName());
        // Hides the distance when there is no current location; the else branch sets only the text
        // and does not change visibility.
        if (myLocation == null) {
            distanceView.setVisibility(View.GONE);
        } else {
            // getDistance returns metres, divided here to give kilometres with one decimal place.
            // Example: 2345 m shows "距您 2.3公里".
            distanceView.setText(String.format("距您 %.1f公里", DistanceUtil.getDistance(myLocation, position) / 1000));
        }
        return position;
    }
}
