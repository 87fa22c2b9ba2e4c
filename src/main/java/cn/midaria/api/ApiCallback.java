/*
 * Sits between a Volley request and a page's BaseCallback. It owns an optional loading dialog and
 * closes it before any outcome is reported.
 */
package cn.midaria.api;

import android.app.Activity;
import android.content.Context;

import cn.midaria.bean.BaseResponse;
import cn.midaria.widget.LoadingDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 把 HttpRequester 的结果交给页面的 BaseCallback：
 * status.success 为 true 时 onSuccess，否则 showErrorMessage；请求失败时 showNetworkError
 */
public class ApiCallback implements Response.Listener<BaseResponse>, Response.ErrorListener {

    private Context context;
    private BaseCallback callback;
    private LoadingDialog loadingDialog;

    public ApiCallback(Context context, BaseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** 请求期间在页面上显示加载框（RequestBuilder.showLoading(true)） */
    public void showLoading() {
        // Contexts that are not activities get no dialog, since a dialog needs an activity window.
        if (context instanceof Activity) {
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(context).create();
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that a second dismiss does nothing.
            loadingDialog = null;
        }
    }

    @Override
    public void onResponse(BaseResponse response) {
        // The dialog is closed before the null check, so it goes away even when no callback was
        // given.
        dismissLoading();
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
        dismissLoading();
        if (callback != null) {
            // The Volley error details are dropped, and the same fixed text is passed as both
            // title and message.
            callback.showNetworkError("网络或服务器繁忙，请稍候重试", "网络或服务器繁忙，请稍候重试");
        }
    }
}
