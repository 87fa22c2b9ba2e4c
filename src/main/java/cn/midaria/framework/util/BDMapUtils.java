/*
 * Holds one shared Baidu location client and geocoder, built lazily under double-checked locking.
 * The first getInstance call configures and starts location updates every 20 seconds and attaches
 * listeners whose bodies are empty, so those listeners drop fixes and geocode results. Callers
 * reach the client and geocoder through the two getters.
 */
package cn.midaria.framework.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.VersionInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 百度地图, 定位 工具类
 * 
 */
public class BDMapUtils {

    /**
     * volatile makes the unlocked first null check see a fully constructed instance once another
     * thread has published it.
     */
    private volatile static BDMapUtils instance;
    private static ReentrantLock lock = new ReentrantLock();

    private LocationClient mLocClient;
    private GeoCoder mSearch = null;

    /**
     * Only the Context given on the first call is used; later calls return the same instance
     * whatever context they pass.
     */
    public static BDMapUtils getInstance(Context mContext) {
        if (instance == null) {
            try {
                lock.lock();
                // The second check under the lock stops two threads that both passed the first
                // check from each building and starting a client.
                if (instance == null) {
                    instance = new BDMapUtils(mContext);
                }
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    private BDMapUtils(Context mContext) {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);// 返回地址信息
        // 发起定位请求的间隔时间为20000ms
        option.setScanSpan(20000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(new MyLocationListenner());
        mLocClient.setLocOption(option);
        // Starting here means location requests begin as soon as the singleton is first created,
        // with no separate start call.
        mLocClient.start();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new MyGetGeoCoderResultListener());
        // Logs the map, navigation and location SDK versions under the tag "specter".
        Log.d("specter", "bdmap" + ":" + VersionInfo.getApiVersion());
        Log.d("specter", "bdmap_navi" + ":" +
                com.baidu.navisdk.VersionInfo.getApiVersion());
        Log.d("specter", "bdmap_location" + ":" +
                mLocClient.getVersion());

    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Empty, so every location fix delivered to this listener is discarded.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

        }
    }

    public GeoCoder getmSearch() {
        return mSearch;
    }

    public LocationClient getmLocClient() {
        return mLocClient;
    }

    /**
     * 地图的编码
     */
    private class MyGetGeoCoderResultListener implements
            OnGetGeoCoderResultListener {
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        /**
         * Empty, as is the forward geocode callback, so geocoder results reaching this listener
         * are ignored.
         */
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        }
    }
}
