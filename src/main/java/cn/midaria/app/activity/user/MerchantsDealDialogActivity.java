/*
 * Shows the merchant deposit contract in a web view and accepts agreement only after the user has
 * reached the end of the page. The page is loaded with merchantId as a query parameter, and the
 * container and buttons appear once loading reaches 100 percent. readToBottom is set, and the
 * agree button turned blue, either by a short-page check after load or by a scroll near the
 * bottom. Agreeing posts the user and contract number to the read-check endpoint. A success
 * response tagged "isRead" returns result 102 to the caller and closes the screen.
 */
package cn.midaria.app.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.MyWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class MerchantsDealDialogActivity extends BaseActivity implements
		View.OnClickListener, MyWebView.ScrollInterface {
	private MyWebView mWebView;

	private Button mAgree;
	private RelativeLayout mLinear;
	private ImageView mNotAgree;

	/**
	 * 商家保证金合同 URL
	 */
	private static final String URL = "https://api.example/web/service/merchantContract.htm";

	/**
	 * 检测是否阅读保证金协议
	 */
	private static final String CHECK_READ = "https://api.example/api/agreement/readMerchantAgreement.htm";

	/**
	 * Both values come from intent extras and stay null if the extras are missing; a null
	 * merchantId is concatenated into the URL as the text "null".
	 */
	private String contractNO;
	private String merchantId;
	private Bundle mBundle;
	/**
	 * Gate for the agree button, set by either the post-load height check or onSChanged and never
	 * reset, so once reached it stays true for this screen.
	 */
	private boolean readToBottom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants_detal_dialog);
		ActivityTaskManager.getInstance().putActivity(
				"MerchantsDealDialogActivity", this);

		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			contractNO = mBundle.getString("contractNO");
			merchantId = mBundle.getString("merchantId");
			L.d("contractNO", contractNO);
			L.d("merchantId", merchantId);
		}
		initView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (MyWebView) findViewById(R.id.agree_merchants_webView);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.loadUrl(URL + "?merchantId=" + merchantId);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Heights are compared 500 ms after the page finishes rather than at once.
				// Example: content 600 CSS px at scale 1.5 is 900 px, less than a 1200 px view, so
				// the user can agree without scrolling.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// CSS 像素乘以缩放比例换算为实际像素
						float contentHeight = mWebView.getContentHeight() * mWebView.getScale();
						int height = mWebView.getHeight();
						// 内容不足一屏时无需滚动即可同意
						if (contentHeight < height) {
							L.d("dsa", "gaodu");
							readToBottom = true;
							mAgree.setBackgroundResource(R.drawable.btn_small_blue);
						}
					}
				}, 500);

			}
		});
		mWebView.setOnCustomScroolChangeListener(this);
		// The agree button, the close image and their container are made visible only at 100
		// percent progress, so they cannot be used while the contract is still partly loaded.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					mLinear.setVisibility(View.VISIBLE);
					mAgree.setVisibility(View.VISIBLE);
					mNotAgree.setVisibility(View.VISIBLE);
				}
			}
		});

		mLinear = (RelativeLayout) findViewById(R.id.ll_merchants);
		mAgree = (Button) findViewById(R.id.agree_merchants_tongyi);
		mAgree.setOnClickListener(this);
		mNotAgree = (ImageView) findViewById(R.id.no_agree_merchants);
		mNotAgree.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_agree_merchants:
			finish();
			break;
		case R.id.agree_merchants_tongyi:
			// The read-check request is sent only after readToBottom is set; otherwise a toast
			// asks the user to finish reading the terms.
			if (readToBottom) {
				requestReadAgreement();
			} else {
				T.showShort(this, "请仔细阅读完条款!");
			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, skips the superclass handling; repeated
		// back events still reach super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 按返回键不允许退出
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Callback from MyWebView on each scroll. It compares the visible bottom edge (view height
	 * plus scrollY) with the scaled content height and treats a gap under 10 px as the bottom.
	 * Example: content 2000 px, view 1200 px, scrollY 795 gives 1995, a gap of 5, so readToBottom
	 * becomes true.
	 */
	@Override
	public void onSChanged(int l, int t, int oldl, int oldt) {
		// WebView的总高度
		float contentHeight = mWebView.getContentHeight()
				* mWebView.getScale();
		// WebView的现高度
		float currentHeight = mWebView.getHeight() + mWebView.getScrollY();
		System.out.println("webViewContentHeight=" + contentHeight);
		System.out.println("webViewCurrentHeight=" + currentHeight);
		System.out.println(contentHeight - currentHeight);
		if (Math.abs(contentHeight - currentHeight) < 10) {
			System.out.println("WebView滑动到了底端");
			mAgree.setBackgroundResource(R.drawable.btn_small_blue);
			readToBottom = true;
		}
	}

	/**
	 * 检测是否阅读保证金协议
	 */
	private void requestReadAgreement() {

		// Sends the stored userId as customerId along with contractNO, authenticated with the
		// stored user token; both fall back to an empty string if nothing is stored. The reply
		// comes back through handSuccess with the tag "isRead".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(this, "userId", ""));
		params.put("contractNO", contractNO);
		post(CHECK_READ, params,
				(String) SPUtils.get(MerchantsDealDialogActivity.this, "userToken", ""),
				"isRead");

	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		// Only the read-check reply ends the screen, passing result code 102 and the extra
		// goMainActivity = 33 back to the caller.
		if (tag.equals("isRead")) {
			Intent data = new Intent();
			data.putExtra("goMainActivity", 33);
			setResult(102, data);
			finish();
		}
	}

}
