package cn.midaria.framework.net;

import com.android.volley.VolleyError;

/**
 * @Title: ErrorListener
 * @Description: 请求失败时回调
 */
public interface ErrorListener {
    /**
     * Called when a request fails.
     */
    public void onErrorResponse(VolleyError error, Object tag);
}
