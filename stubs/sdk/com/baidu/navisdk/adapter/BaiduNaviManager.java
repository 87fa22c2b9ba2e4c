// Stand-in for Baidu Navigation SDK's BaiduNaviManager (a navigation engine): init reports start,
// a passed key check and success on the main looper; launchNavigator plans the straight line between
// the nodes and, when there are at least two, tells the listener to open the guidance screen.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {
    public interface NaviInitListener {
        void onAuthResult(int status, String msg);
        void initStart();
        void initSuccess();
        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();
        void onRoutePlanFailed();
    }

    public interface TTSPlayStateListener {
        void playEnd();
        void playStart();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String nativeLibraryPath;
    private boolean inited;

    public static BaiduNaviManager getInstance() { return INSTANCE; }

    public void setNativeLibraryPath(String path) { nativeLibraryPath = path; }

    public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener,
                     BNOuterTTSPlayerCallback ttsCallback) {
        init(activity, sdcardRootPath, appFolderName, listener, ttsCallback, null, null);
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName, final NaviInitListener listener,
                     BNOuterTTSPlayerCallback ttsCallback, Handler ttsStateHandler, TTSPlayStateListener ttsStateListener) {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.initStart();
                listener.onAuthResult(0, "");
                inited = true;
                listener.initSuccess();
            }
        });
    }

    public void uninit() { inited = false; }

    public boolean launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes, int preference,
                                   boolean realGps, final RoutePlanListener listener) {
        handler.post(new Runnable() {
            @Override public void run() {
                if (inited && nodes != null && nodes.size() >= 2) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
        return true;
    }
}
