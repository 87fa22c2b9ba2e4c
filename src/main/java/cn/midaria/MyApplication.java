/*
 * Application subclass that, on start, records the app's version name and builds the one ApiClient
 * that every request goes through. It also holds the home map's city and location so that pages
 * can share them.
 */
package cn.midaria;

import android.content.pm.PackageManager;

import cn.midaria.api.ApiClient;
import cn.midaria.framework.SApplication;

import com.baidu.mapapi.model.LatLng;

/**
 * 新版的 Application，与旧版的 SApplication 是同一个对象
 */
public class MyApplication extends SApplication {

    public static String versionName;
    /** 百度导航初始化成功后为 true */
    public static boolean naviReady;
    private static ApiClient dataManager;
    /** 首页地图所在的城市与定位到的位置 */
    private String address;
    private LatLng location;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If the package lookup fails, the error is only printed and versionName stays null.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Created after super.onCreate, so getDataManager returns null until the application has
        // started.
        dataManager = new ApiClient(this);
    }

    public static MyApplication getInstance() {
        // The cast holds only while the running Application is this class.
        return (MyApplication) SApplication.getInstance();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    /** 所有接口请求都经 ApiClient 发出 */
    public static ApiClient getDataManager() {
        return dataManager;
    }
}
