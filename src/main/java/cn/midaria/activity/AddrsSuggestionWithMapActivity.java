/*
 * Lets the user pick a place in one of two ways: geocoding typed text within the given city, or
 * tapping the map. Both routes end in select, which moves a single marker and remembers the point.
 * Confirming needs both a non-empty name and a chosen point. It returns the name, the unchanged
 * city and the point's coordinates. The map view and the geocoder follow the activity lifecycle
 * and are released in onDestroy.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.midaria.R;
import cn.midaria.util.ToastUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 选择地址：输入地址搜出地点，或在地图上点选，确定后返回
 * key_addrs_name、key_city、key_latitude、key_longitude（启动时也可带这四项作为初始值）
 */
public class AddrsSuggestionWithMapActivity extends BaseActivity implements View.OnClickListener {

    private EditText addrsEdit;
    private MapView mapView;
    private BaiduMap baiduMap;
    private GeoCoder geoCoder;
    /**
     * Taken from the launching intent and used both to narrow geocoding and as the returned city;
     * it is never changed here.
     */
    private String city;
    /**
     * Null until the first select; confirmation is refused while it is null.
     */
    private LatLng selected;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addrs_suggestion_with_map;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        addrsEdit = (EditText) findViewById(R.id.edt_addrs);
        mapView = (MapView) findViewById(R.id.map_addrs);
        baiduMap = mapView.getMap();
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        Intent intent = getIntent();
        city = intent.getStringExtra("key_city");
        addrsEdit.setText(intent.getStringExtra("key_addrs_name"));
        double lat = intent.getDoubleExtra("key_latitude", 0);
        double lng = intent.getDoubleExtra("key_longitude", 0);
        // Zero means "no initial point", so a starting coordinate with a latitude or longitude of
        // exactly 0 is not shown.
        if (lat != 0 && lng != 0) {
            // Runs after baiduMap is assigned, which select needs.
            select(new LatLng(lat, lng));
        }

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                select(latLng);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                dismissLoading();
                // A missing result and any error code both lead to the same "not found" toast, and
                // the earlier selection is kept.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    ToastUtil.show(AddrsSuggestionWithMapActivity.this, "未找到该地址");
                } else {
                    select(result.getLocation());
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            }
        });
    }

    private void select(LatLng latLng) {
        selected = latLng;
        // Clearing first keeps only one marker on the map.
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_return_car)));
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons: search geocodes it, and confirm returns it as the address
        // name.
        String name = addrsEdit.getText().toString().trim();
        if (v.getId() == R.id.btn_search) {
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(this, "请输入地址");
                return;
            }
            showLoading();
            geoCoder.geocode(new GeoCodeOption().city(city).address(name));
        } else if (TextUtils.isEmpty(name) || selected == null) {
            ToastUtil.show(this, "请输入地址并选择地点");
        } else {
            Intent data = new Intent();
            data.putExtra("key_addrs_name", name);
            data.putExtra("key_city", city);
            data.putExtra("key_latitude", selected.latitude);
            data.putExtra("key_longitude", selected.longitude);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view and the geocoder are released before the base class tears down.
        mapView.onDestroy();
        geoCoder.destroy();
        super.onDestroy();
    }
}
