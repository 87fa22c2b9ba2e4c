package cn.midaria.api;

import android.content.Context;

import cn.midaria.bean.BaseResponse;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 把 HttpRequester 的结果交给页面的 BaseCallback：
 * status.success 为 true 时 onSuccess，否则 showErrorMessage；请求失败时 showNetworkError
 */
public class ApiCallback implements Response.Listener<BaseResponse>, Response.ErrorListener {

    private BaseCallback callback;

    public ApiCallback(Context context, BaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(BaseResponse response) {
        if (callback == null) {
            return;
        }
        if (response.getStatus().isSuccess()) {
            callback.onSuccess(response);
        } else {
            callback.showErrorMessage(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null) {
            callback.showNetworkError("网络或服务器繁忙，请稍候重试", "网络或服务器繁忙，请稍候重试");
        }
    }
}
