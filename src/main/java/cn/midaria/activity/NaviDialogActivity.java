/*
 * Offers a choice between two external map apps for driving from the user's position to a chosen
 * point, shown as a full-width window sized to its content. The caller supplies both coordinate
 * pairs as extras: LatLng values for the Baidu route and BDLocation values for the Amap route.
 * Each button needs its own pair. Either launch, a cancel tap or any pause closes the activity.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.midaria.R;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

/**
 * 地图导航页面
 */
public class NaviDialogActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_MY_LOCATION = "myCurrentLocation";
    public static final String EXTRA_CURRENT_POINT = "currentPointLocation";
    public static final String EXTRA_START_NODE = "sNode";
    public static final String EXTRA_END_NODE = "eNode";
    private TextView baiduView, gaodeView, cancelView;
    private LatLng myLocation, currentPoint;
    private BDLocation startNode, endNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields are already set for anything the
        // base class runs during creation. A missing extra leaves its field null, which onClick
        // reports with a failure toast.
        Intent intent = getIntent();
        if (intent != null) {
            myLocation = intent.getParcelableExtra(EXTRA_MY_LOCATION);
            currentPoint = intent.getParcelableExtra(EXTRA_CURRENT_POINT);
            startNode = intent.getParcelableExtra(EXTRA_START_NODE);
            endNode = intent.getParcelableExtra(EXTRA_END_NODE);
        }

        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause closes the chooser once the map app comes to the front, so returning
        // from navigation does not show it again.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_navi_dialog;
    }

    @Override
    protected void inflateView() {
        super.inflateView();
        baiduView = (TextView) findViewById(R.id.tvBaidu);
        gaodeView = (TextView) findViewById(R.id.tvGaode);
        cancelView = (TextView) findViewById(R.id.tvCancel);
    }


    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        baiduView.setOnClickListener(this);
        gaodeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBaidu:
                try {
                    if (myLocation != null && currentPoint != null) {
                        // The Baidu route is an intent URI with driving mode and fixed labels for
                        // origin and destination. Parsing or starting it throws when the URI is
                        // bad or no app handles it, and the catch treats every such error as Baidu
                        // Map not being installed.
                        Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:" + myLocation.latitude + "," + myLocation.longitude + "|name:" + "我的位置" + "&destination=latlng:" + currentPoint.latitude + "," + currentPoint.longitude + "|name:" + "目的地" + "&mode=driving&src=示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "导航失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "您还没有安装百度地图", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvGaode:
                try {
                    if (startNode != null && endNode != null) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.DEFAULT");
                        // Amap receives its route through a URI with start and end coordinates and
                        // fixed names. setPackage restricts the intent to that app, so
                        // startActivity throws when the app is absent and the catch shows the
                        // not-installed toast.
                        intent.setData(Uri.parse("androidamap://route?" + "sourceApplication=" + "示例应用" + "&slat=" + startNode.getLatitude() + "&slon=" + startNode.getLongitude() + "&sname=" + "我的位置" + "&dlat=" + endNode.getLatitude() + "&dlon=" + endNode.getLongitude() + "&dname=" + "目的地" + "&dev=" + 0 + "&m=" + 0 + "&t=" + 2));
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "导航失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "您还没有安装高德地图", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvCancel:
                finish();
                break;
        }
    }
}
