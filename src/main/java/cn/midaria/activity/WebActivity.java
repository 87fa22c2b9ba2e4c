/*
 * Hosts a WebView that loads the address passed in EXTRA_URL, with an optional fixed toolbar title
 * taken from EXTRA_TITLE. onCreate reads the extras and creates the JavaScript bridge before
 * calling the base class. inflateView then finds the views, and onViewCreated configures the
 * WebView, exposes the bridge as jsObject and starts the load. PageViewClient and
 * ProgressChromeClient share the activity's progress bar, close button and toolbar: they show
 * progress, reveal the close button once history exists, hand phone links to the system and use
 * the page title when no title was supplied. Back and toolbar navigation both step back through
 * web history before the activity is left.
 */
package cn.midaria.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.midaria.DownloadHandler;
import cn.midaria.R;
import cn.midaria.util.JsBridge;

public class WebActivity extends BaseActivity {
    /**
     * Extra keys read in onCreate; the wallet invoice row, for example, puts its page address
     * under EXTRA_URL.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private WebView webView;
    private ProgressBar progressBar;
    private String url = "";
    private String title;
    private JsBridge jsBridge;
    /**
     * True only when a non-empty title extra was passed. In that case the toolbar keeps that title
     * and page titles are ignored.
     */
    private boolean hasTitle = true;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras and the bridge are prepared before super.onCreate, so they already exist when the
        // view setup hooks use them.
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        hasTitle = !TextUtils.isEmpty(title);
        jsBridge = new JsBridge(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void inflateView() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        // The close button finishes the activity directly and skips the web history that Back
        // walks through.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onViewCreated() {
        if (hasTitle) {
            toolbar.setTitle(title);
        }
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;//屏蔽长按
            }
        });
        webView.setDownloadListener(new DownloadHandler(this));
        // Pages reach the JsBridge methods through the global JavaScript name jsObject. This
        // depends on JavaScript being enabled below, before loadUrl.
        webView.addJavascriptInterface(jsBridge, "jsObject");
        webView.setWebViewClient(new PageViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient());
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11. Hiding the on-screen buttons still
        // leaves pinch zoom from setBuiltInZoomControls.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, HTTPS pages are not allowed to load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Loading starts only after all clients and settings are in place, so the first page
        // already uses them.
        webView.loadUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        // The WebView pauses and resumes with the activity. pauseTimers and resumeTimers act on
        // all WebViews in the process, not only this one.
        webView.onResume();
        webView.resumeTimers();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        jsBridge = null;

        // Only a WebView still attached to a parent is cleared, detached, stopped and destroyed,
        // after which the field is nulled.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                webView.clearCache(true);//清除缓存
                webView.clearHistory();//清除浏览历史
                ((ViewGroup) parent).removeView(webView);
                webView.setVisibility(View.GONE);
                webView.stopLoading();
                webView.destroy();
                webView = null;
            }
        }
    }

    @Override
    protected boolean shouldFinishOnNavigation() {
        // Returning false leaves toolbar navigation to onNavigationClick below, which routes it
        // through web history.
        return false;
    }

    @Override
    public void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When history exists, Back moves one page back; the activity is left only from the first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            //退出web页面
            super.onBackPressed();
            finish();
        }
    }

    class PageViewClient extends WebViewClient {

        private Context context;

        public PageViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // The close button appears once the user has navigated past the first page, and
            // nothing here hides it again.
            if (webView.canGoBack()) {
                closeButton.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("wtai://wp/mc;") || url.startsWith("tel:")) {
                Uri uri;
                if (url.startsWith("wtai://wp/mc;")) {
                    uri = Uri.parse("tel:" + url.substring("wtai://wp/mc;".length()));
                } else {
                    uri = Uri.parse(url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request instead of proceeding with it.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older overload acts only below API 23 and the newer one only from API 23, so
            // each device handles a load error through a single path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgress(view, errorCode, description, failingUrl);
            }
        }

        /**
         * 这个方法在6.0才出现
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                super.onReceivedError(view, request, error);
                hideProgress(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP error responses carry no error code here, so 0 and an empty description are
            // passed, and only the progress bar is affected.
            hideProgress(view, 0, "", request.getUrl().toString());
        }

        private void hideProgress(WebView view, int errorCode, String description, String failingUrl) {
            // Every error path ends here and only hides the progress bar.
            progressBar.setVisibility(View.GONE);
        }
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // A progress update re-shows the bar even after onPageFinished has hidden it, and
            // reaching 100 hides it again. At 40 the bar shows 40; at 100 it is set full and then
            // hidden.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);

            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title replaces the toolbar text only when no title extra was given.
            if (!hasTitle) {
                toolbar.setTitle(view.getTitle());
            }
        }
    }
}
