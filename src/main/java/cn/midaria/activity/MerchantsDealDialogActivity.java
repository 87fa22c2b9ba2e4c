/*
 * Full-screen agreement page for a merchant contract. It loads a web page for the merchant id from
 * the launching intent and accepts the agreement only after the user has scrolled to the bottom.
 * onScrollChanged is called both by the custom WebView on scroll and once after each page load,
 * which covers pages too short to scroll. Reaching the bottom sets a one-way flag and restyles the
 * agree button. A tap on the button while the flag is set sends the contract number to the server,
 * and on success the activity finishes with a result for the caller.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.api.ApiUrls;
import cn.midaria.api.BaseCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.widget.MyWebView;

import com.nostra13.universalimageloader.utils.L;

import java.util.HashMap;

public class MerchantsDealDialogActivity extends BaseActivity implements View.OnClickListener, MyWebView.OnScrollChangeListener {
    private MyWebView webView;

    private String contractNo;

    private String merchantId;

    private Button agreeButton;

    private Bundle bundle;

    /**
     * Becomes true in onScrollChanged and is never reset, so once the bottom has been reached,
     * later scrolling cannot disable agreement.
     */
    private boolean scrolledToBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        // Without extras, contractNo and merchantId stay null and are used as null in the URL and
        // the submit request.
        if (bundle != null) {
            contractNo = bundle.getString("contractNO");
            merchantId = bundle.getString("merchantId");
            L.d("contractNO", contractNo);
            L.d("merchantId", merchantId);
        }
        initWebView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchants_deal_dialog;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private void initWebView() {
        webView = (MyWebView) findViewById(R.id.agree_merchants_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置Web视图
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);

        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(ApiUrls.merchantsDealPageUrl+"?merchantId="+merchantId);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The toolbar title follows the loaded page's title.
                toolbar.setTitle(view.getTitle());
                // A page that fits the screen never scrolls, so it is checked once laid out.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onScrollChanged(0, 0, 0, 0);
                    }
                }, 500);
            }
        });
        webView.setOnCustomScroolChangeListener(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The agree button appears only when loading reaches 100 percent.
                if (newProgress == 100) {
                    agreeButton.setVisibility(View.VISIBLE);
                }
            }
        });

        agreeButton = (Button) findViewById(R.id.agree_merchants_tongyi);
        agreeButton.setOnClickListener(this);
        // Only the look is disabled. The button stays clickable, and onClick checks
        // scrolledToBottom to refuse early taps with a toast.
        agreeButton.setBackgroundResource(R.drawable.bg_common_btn_disable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_merchants_tongyi:
                if (scrolledToBottom) {
                    submitContract();
                } else {
                    showToast(this, "请仔细阅读完条款!");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An initial back press returns false without calling the superclass, so the default back
        // handling that would close the screen is bypassed. Held-key repeats still go to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        //WebView内容的实际高度
        float webViewContentHeight = webView.getContentHeight() * webView.getScale();
        //当前可见区域底部的位置
        float webViewCurrentHeight = webView.getHeight() + webView.getScrollY();
        System.out.println("webViewContentHeight=" + webViewContentHeight);
        System.out.println("webViewCurrentHeight=" + webViewCurrentHeight);
        System.out.println(webViewContentHeight - webViewCurrentHeight);
        if (webViewContentHeight - webViewCurrentHeight < 10) {//容许一定偏差
            System.out.println("WebView滑动到了底端");
            agreeButton.setBackgroundResource(R.drawable.bg_common_btn_normal);
            scrolledToBottom = true;
        }
    }

    private void submitContract() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("customerId", UserSession.getInstance().getUserId());
        paramMap.put("contractNO", contractNo);
        // On success the activity finishes with result code 102 and the extra "goMainActivity" set
        // to 33 for the caller to read. Network and server errors are ignored, so the page simply
        // stays open.
        MyApplication.getDataManager().readMerchantAgreement(this, paramMap, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse resp) {
                Intent intent = new Intent();
                intent.putExtra("goMainActivity", 33);
                setResult(102, intent);
                finish();
            }

            @Override
            public void showNetworkError(String errorType, String errorInfo) {

            }

            @Override
            public void showErrorMessage(BaseResponse resp) {

            }
        }, BaseResponse.class);
    }

}
