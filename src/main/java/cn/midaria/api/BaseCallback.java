package cn.midaria.api;

import cn.midaria.MyApplication;
import cn.midaria.bean.BaseResponse;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.ToastUtil;

public abstract class BaseCallback<T> {
	
	/**
	 * The method declares its own T, which hides the class's T.
	 */
	public abstract <T extends BaseResponse> void onSuccess(T response);
	
	// Shows a different hint depending on whether the device is offline or the server is busy
	public void showNetworkError(String title, String message) {
		boolean isNetworkOpen = NetworkUtil.isNetworkAvailable(MyApplication.getInstance());
		if (!isNetworkOpen) {
			ToastUtil.show("暂无网络，请稍后再试");
		} else {
			ToastUtil.show("网络或服务器繁忙，请稍候重试");
		}
	}
	
	/**
	 * Toasts the server's status text verbatim, so the response must carry a non-null status.
	 */
	public <T extends BaseResponse> void showErrorMessage(T response) {
		ToastUtil.show(response.getStatus().getMessage());
	}
	
}
