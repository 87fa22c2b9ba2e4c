/*
 * Calls loadUrl on the same WebView and returns true, so followed links stay in this view. The bar
 * shows when a page starts loading and hides when it finishes.
 */
package cn.midaria.app.activity.user;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 网页内的链接仍在本页面打开，加载时显示进度条
 */
public class MyWebViewClient extends WebViewClient {
	private ProgressBar mProgressBar;

	public MyWebViewClient(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mProgressBar.setVisibility(View.GONE);
	}
}
