/*
 * Application subclass that, in onCreate, builds one Volley request queue, initialises the shared
 * image loader and prepares one set of display options. It then keeps these, plus a key-value map,
 * for the whole process. Other code reaches them through the static instance, which stays null
 * until onCreate has run.
 */
package cn.midaria.framework;

import android.app.Application;
import android.graphics.Bitmap;

import cn.midaria.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * 全局Application：请求队列、图片加载器及其显示配置、全局数据
 */
public class SApplication extends Application {

    private static SApplication instance;
    private RequestQueue requestQueue;// 网络请求队列
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    /**
     * Holds values of any type under string keys. getGlobalData returns null for a missing key, so
     * callers must cast and null-check.
     */
    private HashMap<String, Object> globalData = new HashMap<String, Object>();// 全局数据

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // The same placeholder drawable covers loading, an empty address and failure. RGB_565 uses
        // two bytes per pixel instead of four and drops transparency, and images are cached both
        // in memory and on disk.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_midaria)
                .showImageForEmptyUri(R.drawable.ic_midaria)
                .showImageOnFail(R.drawable.ic_midaria)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static SApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return displayImageOptions;
    }

    public Object getGlobalData(String key) {
        return globalData.get(key);
    }

    public void setGlobalData(String key, Object value) {
        globalData.put(key, value);
    }
}
