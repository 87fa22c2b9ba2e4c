// Stand-in for Baidu Map SDK's GeoCoder (a search service): finds a place named by the address or city
// in the list of the system property stub.places ("name:lat,lng;..."), answering on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private static final String PLACES = "芜湖市:31.35,118.38;杭州市:30.27,120.15;上海市:31.23,121.47;北京市:39.91,116.40;"
            + "广州市:23.13,113.27;深圳市:22.55,114.06";
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) { this.listener = listener; }

    /**
     * Unlike the SDK, which queries Baidu's geocoding service, this looks only in the fixed list.
     * An address match always wins, and a city match counts only while nothing is found yet.
     */
    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        for (String place : System.getProperty("stub.places", PLACES).split(";")) {
            String[] p = place.split("[:,]");
            if (p.length == 3 && (p[0].equals(option.address) || p[0].equals(option.city) && result.location == null)) {
                result.location = new LatLng(Double.parseDouble(p[1]), Double.parseDouble(p[2]));
            }
        }
        result.error = result.location == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() { listener = null; }
}
