/*
 * Shows network images with Universal Image Loader, starting from the display options the
 * application object provides and swapping only the placeholders; the url helpers return the
 * address unchanged.
 */
package cn.midaria.util;

import android.widget.ImageView;

import cn.midaria.framework.SApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 新版的网络图片显示，用 SApplication 里初始化的 ImageLoader 及其显示配置，只换占位图
 */
public class ImageLoader2 {

    public static void displayImage(String url, ImageView imageView, int loadingRes, int failRes,
                                    ImageLoadingListener listener) {
        // cloneFrom copies every shared setting, so caching and decoding match other images;
        // failRes covers both an empty address and a failed load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(SApplication.getInstance().getDisplayImageOptions())
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    /**
     * Passes no listener; display is an identical alias.
     */
    public static void displayImage(String url, ImageView imageView, int loadingRes, int failRes) {
        displayImage(url, imageView, loadingRes, failRes, null);
    }

    public static void display(String url, ImageView imageView, int loadingRes, int failRes) {
        displayImage(url, imageView, loadingRes, failRes, null);
    }

    /** 图片服务器只给原图，尺寸由 ImageLoader 按控件大小解码，地址不变 */
    public static String resizeUrl(String url, int width, int height) {
        // width and height are ignored, and the other two url helpers forward here.
        return url;
    }

    public static String getResizedUrl(String url, int width, int height) {
        return resizeUrl(url, width, height);
    }

    public static String createRequest(String url, int width, int height) {
        return resizeUrl(url, width, height);
    }
}
