/*
 * Shows the terms page in a web view and accepts agreement only after the user has scrolled it to
 * the bottom. onCreate reads an optional extras bundle, and whether it exists decides the outcome.
 * With extras, agreeing posts a read record for contractNO, and the activity returns result 102
 * once the server answers. Without extras, it returns 100 or 200 with an isAgree flag. The scroll
 * callback onSChanged sets readToBottom, which onClick checks, and the agree and decline controls
 * appear when the page reports full load progress.
 */
package cn.midaria.app.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import cn.midaria.app.activity.MainActivity;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.MyWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class AgreementDialogActivity extends BaseActivity implements View.OnClickListener,MyWebView.ScrollInterface{
	private Button mAgree;
	private ImageView mNotAgree;
	private MyWebView mWebView;
	private boolean readToBottom = false;
	private RelativeLayout mLinear;
	private static final String URL = "https://api.carshare.example/web/service/termOfService.htm";
	private static final String CHECK_READ = "https://api.carshare.example/api/agreement/readAgreement.htm";
	private String contractNO; //合同编号
	private Bundle mBundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree_dialog);
		ActivityTaskManager.getInstance().putActivity("AgreementDialogActivity", this);
		
		// Whether the extras are non-null, not whether contractNO is present, selects the server
		// path in onClick and the decline behaviour.
		mBundle = getIntent().getExtras();
		if(mBundle != null){
			contractNO = mBundle.getString("contractNO");
			L.d("contractNO", contractNO);
		}
		initView();
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (MyWebView) findViewById(R.id.agree_webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setAllowFileAccess(true); //设置可以访问文件
        mWebView.getSettings().setBuiltInZoomControls(false); //关闭内置缩放控件
        mWebView.getSettings().setSupportZoom(false);//主设置是否支持缩放
        mWebView.getSettings().setLoadWithOverviewMode(true);  
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.loadUrl(URL);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setOnCustomScroolChangeListener(this);
		mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the page has finished loading; only then are the button bar
                // and both controls shown, so the user cannot act before the terms render.
                if(newProgress==100){
                	mLinear.setVisibility(View.VISIBLE);
                	mAgree.setVisibility(View.VISIBLE);
                	mNotAgree.setVisibility(View.VISIBLE);
                }
            }
        });
		mLinear = (RelativeLayout)findViewById(R.id.ll);
		mAgree = (Button) findViewById(R.id.agree_tongyi);
		mAgree.setOnClickListener(this);
		mNotAgree = (ImageView) findViewById(R.id.no_agree);
		mNotAgree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agree_tongyi:
			// Agreement is refused with a toast until onSChanged has seen the bottom of the page.
			if(readToBottom){
				if(mBundle != null){
					requestReadAgreement();
				}else{
					Intent data = new Intent();
					data.putExtra("isAgree", true);
					setResult(100, data);
					finish();
				}
			}else{
				T.showShort(this, "请仔细阅读完条款!");
			}
			break;
		case R.id.no_agree:
			// With extras, declining closes both this screen and the activity held in
			// MainActivity.currentActivity; without extras, the caller gets result code 200 and
			// isAgree false.
			if(mBundle != null){
				finish();
				MainActivity.currentActivity.finish();
			}else{
				Intent data = new Intent();
				data.putExtra("isAgree", false);
				setResult(200, data);
				finish();
			}
			break;
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press returns false without passing the event to the base handler; repeated
		// back events and all other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSChanged(int l, int t, int oldl, int oldt) {
		// getContentHeight is in CSS pixels, so multiplying by the scale gives screen pixels,
		// comparable with view height plus scroll offset. Example: content 1000 at scale 2.0 gives
		// 2000; an 800 px view scrolled to 1195 reaches 1995, a gap of 5, under the 10 px
		// tolerance, so it counts as the bottom.
		float webViewContentHeight = mWebView.getContentHeight()*mWebView.getScale();
	    
        float webViewCurrentHeight = mWebView.getHeight() + mWebView.getScrollY();
        System.out.println("webViewContentHeight="+ webViewContentHeight);
        System.out.println("webViewCurrentHeight="+ webViewCurrentHeight);
        System.out.println(webViewContentHeight - webViewCurrentHeight);
        if(Math.abs(webViewContentHeight - webViewCurrentHeight) < 10 ){
            //滑动到了底端
            System.out.println("WebView滑动到了底端");
            mAgree.setBackgroundResource(R.drawable.btn_small_blue);
            // readToBottom is never reset, so once the bottom is reached the agree button stays
            // enabled even if the user scrolls back up.
            readToBottom = true;
        }
	}
	
	//阅读合同
	private void requestReadAgreement(){
		// Sends the stored userId and the contract number from the extras, with the stored
		// userToken passed separately to post; the reply comes back to handSuccess under tag
		// isRead.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String)SPUtils.get(this, "userId", ""));
		params.put("contractNO", contractNO);
		post(CHECK_READ, params,
				(String) SPUtils.get(this, "userToken", ""), "isRead");
	}
	
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		// Only the isRead reply finishes the screen, returning result code 102 with an empty
		// intent.
		if(tag.equals("isRead")){
			Intent data = new Intent();
			setResult(102, data);
			finish();
		}
	}
}
