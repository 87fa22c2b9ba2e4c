// Stand-in for Baidu Navigation SDK's BNRouteGuideManager (a guidance renderer): onCreate gives the
// guidance view of the route BaiduNaviManager planned last (its destination, distance and driving
// time) with an exit button that ends the guidance; null when no route was planned.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class BNRouteGuideManager {
    public interface OnNavigationListener {
        void onNaviGuideEnd();
    }

    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

    public static BNRouteGuideManager getInstance() { return INSTANCE; }

    /**
     * The SDK gives its full guidance view here. This builds only four text lines and an exit
     * button from the last planned route.
     */
    public View onCreate(Activity activity, final OnNavigationListener listener) {
        BaiduNaviManager engine = BaiduNaviManager.getInstance();
        if (engine.route == null) {
            return null;
        }
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        String[] lines = {
                engine.destination.name,
                String.format(Locale.US, "%.5f,%.5f", engine.destination.latitude, engine.destination.longitude),
                String.format(Locale.US, "距离：%.2f公里", engine.route.getDistance() / 1000.0),
                "时间：约" + Math.max(1, Math.round(engine.route.getDuration() / 60.0)) + "分钟" };
        for (String line : lines) {
            TextView text = new TextView(activity);
            text.setText(line);
            view.addView(text);
        }
        Button exit = new Button(activity);
        exit.setText("退出导航");
        exit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { listener.onNaviGuideEnd(); }
        });
        view.addView(exit);
        return view;
    }
}
