// Stand-in for Baidu Location SDK's LocationClient (a device): reports the location given by the system
// property stub.location ("lat,lng,city", bd09ll; default 31.3490,118.3840,芜湖市: the city both map
// screens start in) to its listeners on the main looper after start(), and again every scan span
// (>= 1000 ms) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override public void run() {
            String[] p = System.getProperty("stub.location", "31.3490,118.3840,芜湖市").split(",");
            BDLocation location = new BDLocation();
            location.latitude = Double.parseDouble(p[0].trim());
            location.longitude = Double.parseDouble(p[1].trim());
            location.city = option.isNeedAddress && p.length > 2 ? p[2].trim() : null;
            // Radius and type are always 30 and GPS here; the real client reports each fix's own
            // accuracy and source.
            location.radius = 30;
            location.locType = BDLocation.TypeGpsLocation;
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {}

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }
    public void unRegisterLocationListener(BDLocationListener listener) { listeners.remove(listener); }
    public void setLocOption(LocationClientOption option) { this.option = option; }
    /**
     * A fixed value here; the real client returns its SDK version.
     */
    public String getVersion() { return "stub"; }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    /** Converts between coordinate systems; "bd09ll2gcj" turns Baidu bd09ll into gcj02. */
    public static BDLocation getBDLocationInCoorType(BDLocation from, String type) {
        BDLocation to = new BDLocation();
        to.latitude = from.latitude;
        to.longitude = from.longitude;
        to.radius = from.radius;
        to.city = from.city;
        to.locType = from.locType;
        if ("bd09ll2gcj".equals(type)) {
            double x = from.longitude - 0.0065, y = from.latitude - 0.006;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
            to.longitude = z * Math.cos(theta);
            to.latitude = z * Math.sin(theta);
        }
        return to;
    }
}
