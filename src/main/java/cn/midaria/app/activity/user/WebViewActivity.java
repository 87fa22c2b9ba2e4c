/*
 * Generic web page screen. The intent's "key" extra picks the title and the URL to load, and some
 * URLs carry customerId, merchantId or user_token extras as query parameters. The WebView runs
 * JavaScript and exposes this activity to pages as "wst", which offers getClientType and
 * getAppVersion. Back walks the page history before closing the screen.
 */
package cn.midaria.app.activity.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.api.ApiUrls;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.AppInfoUtils;

/**
 * 公共网页加载界面
 * 
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView mWebView;
	private TextView mTextView;
	private ImageView mLeft;
	private String customerId,user_token,merchantId;
	private ProgressBar mProgressBar;
	private static final String URL_VIOLATION = "https://api.carrental.example/web/peccancy/peccancyList.htm";// 违章查询
	private static final String URL_REQUESTED_PAGE_COMMON_PROBLEMS = "https://api.carrental.example/web/service/question.htm";// 常见问题
	private static final String URL_TROPHY = "https://api.carrental.example/web/lol/lol.htm";// 奖杯页
	private static final String URL_REQUESTED_PAGE_ABOUT_US = "https://api.carrental.example/web/service/aboutUs.htm";// 关于易开
	private static final String URL_INVITATION = "https://api.carrental.example/web/activity/invitation.htm?customerId=";// 邀请有奖
	private static final String URL_MERCHANT_CONTRACT = "https://api.carrental.example/web/service/merchantContract.htm";//商家协议
	private static final String URL_ELECTRONIC = "https://api.carrental.example/web/invoice/home.htm";// 电子发票
	private static final String URL_COUPON_RULE = "https://api.carrental.example/web/service/couponRule.htm";// 优惠劵规则
	private static final String URL_MIDARIA_MARKET = "https://api.carrental.example/web/activity/mall.htm";// 易开商城
	private static final String URL_REQUESTED_PAGE_TERMS_SERVICE = "https://api.carrental.example/web/service/termOfService.htm";// 服务条款

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
		initData();
	}

	@SuppressLint("NewApi")
	public void initView() {
		mLeft = (ImageView) findViewById(R.id.left);
		mLeft.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webView1);
		mTextView = (TextView) findViewById(R.id.m_tv);
		mProgressBar = (ProgressBar) findViewById(R.id.my_profile_tracker);
		 // Sets JavaScript on, caching off (set twice), zoom controls off, file access on and
		 // overview-mode wide-viewport layout.
		 mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//适应内容大小
		mWebView.setWebViewClient(new MyWebViewClient(mProgressBar));
		mWebView.setWebChromeClient(new WebChromeClient() {
			// The bar shows the current percentage while loading and hides once progress reaches
			// 100.
			public void onProgressChanged(WebView view, int progress)
			{
				// The progress meter disappears when we reach 100%
				if (progress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setMax(100);
					mProgressBar.setProgress(progress);
				}
			}
		});
		// On newer platform versions only the methods marked @JavascriptInterface are callable
		// from page scripts under the name "wst".
		mWebView.addJavascriptInterface(this, "wst");
 
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Missing extras stay null, and string concatenation then puts the literal text "null"
		// into the query string.
		customerId = getIntent().getStringExtra("customerId");
		user_token = getIntent().getStringExtra("user_token");
		merchantId = getIntent().getStringExtra("merchantId");
		String key = getIntent().getStringExtra("key");
		// key must be supplied, because a switch on a null String throws. An unknown key sets no
		// title and loads nothing.
		switch (key) {
		case "常见问题":
			mTextView.setText("常见问题");
			mWebView.loadUrl(URL_REQUESTED_PAGE_COMMON_PROBLEMS);
			break;
		case "关于易开":
			mTextView.setText("关于易开");
			mWebView.loadUrl(URL_REQUESTED_PAGE_ABOUT_US);
			break;
		case "邀请有奖":
			mTextView.setText("邀请有奖");
			mWebView.loadUrl(URL_INVITATION + customerId);
			break;
		case "服务条款":
			mTextView.setText("服务条款");
			mWebView.loadUrl(URL_REQUESTED_PAGE_TERMS_SERVICE);
			break;
		case "商家协议":

			mTextView.setText("商家协议");
			mWebView.loadUrl(URL_MERCHANT_CONTRACT+"?merchantId="+merchantId);
			break;
		case "违章查询":
			mTextView.setText("违章查询");
			mWebView.loadUrl(URL_VIOLATION+"?customerId="+customerId);
			break;
		case "电子发票":
			mTextView.setText("电子发票");
			// The merchantId query value here is fixed rather than taken from the merchantId
			// extra.
			mWebView.loadUrl(URL_ELECTRONIC+"?customerId="+customerId+"&merchantId=1");
			break;
		case "奖杯":
			mTextView.setText("奖杯");
			mWebView.loadUrl(URL_TROPHY);
			break;
		case "消息中心":
			mTextView.setText("消息中心");
			mWebView.loadUrl(ApiUrls.activityMessagePageUrl);
			break;
		case "优惠劵规则":
			mTextView.setText("优惠劵规则");
			mWebView.loadUrl(URL_COUPON_RULE);
			break;
		case "易开商城":
			mTextView.setText("易开商城");
			mWebView.loadUrl(URL_MIDARIA_MARKET+"?customerId="+customerId+"&user_token="+user_token);
			break;
			case "不计免赔服务":
				mTextView.setText("不计免赔服务");
				// The URL comes straight from the "disclaimerUrl" extra, so it must be present for
				// a page to load.
				mWebView.loadUrl(getIntent().getStringExtra("disclaimerUrl"));
				break;	
		default:
			break;
		}
	}

	// 捕获back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With page history, back goes to the previous page and is consumed. Otherwise the screen
		// finishes and the event still passes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only the left image registers this listener, so any click here closes the screen.
		finish();
	}
	/**
	 * Called from page scripts; it always returns the same constant.
	 */
	@JavascriptInterface
	public String getClientType() {
		return "android";
	}

	@JavascriptInterface
	public String getAppVersion() {
		return AppInfoUtils.getVersionName(this);
	}
	
}
