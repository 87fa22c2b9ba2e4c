/*
 * A full-screen coaching overlay that points at an anchor view and explains the password lock
 * rules in an embedded web page. The constructor inflates the overlay and posts a task to the
 * content view. When that task runs, it reads the status bar height and calls updatePosition,
 * which measures the anchor's center and has configureCling place the highlight hole and the
 * arrow, wire the dismiss button and load the rule page. statusBarHeight is set only inside that
 * posted task, so a measurement taken earlier would not subtract the status bar. Telephone links
 * in the page are handed to another app instead of loading in the WebView.
 */
package cn.midaria.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Size;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.api.ApiUrls;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.StatusBarUtil;

public class PwdLockInfoPopup extends PopupWindow {

    private Activity activity;
    private View contentView;
    //获取锚点（view）在屏幕上的位置
    private int[] anchorLocation;
    /**
     * This stays zero until the posted task in initView runs, and computeAnchorPosition subtracts
     * it from the anchor's y.
     */
    private int statusBarHeight;
    View anchor;//目标view


    public PwdLockInfoPopup(Activity activity, View anchor) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(null);
        initView();
    }


    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_pwd_lock_info_cling, null);
        setContentView(contentView);

        // Posting defers the work until the inflated view is attached and laid out, when the
        // anchor and the arrow report real positions and sizes.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
                updatePosition();
            }
        });
    }


    /**
     * Each call allocates a fresh location array and reconfigures the whole overlay, including
     * reloading the web page.
     */
    public void updatePosition() {

        anchorLocation = new int[2];
        computeAnchorPosition(anchor, anchorLocation);

        configureCling(R.id.cling_pwd_lock, anchorLocation, false, 0);

    }

    //应该展示下去
    private boolean canShow() {
        return true;
    }


    /**
     * CLING related
     */
    private Cling configureCling(int cling_resId, int[] location /*hole location*/, boolean lightMode, int divide) {
        // The null check lets a layout without this cling id still show the rest of the overlay.
        Cling mClingShown = (Cling) contentView.findViewById(cling_resId);
        if (mClingShown != null) {
            mClingShown.setHoleLocation(location);
            mClingShown.setVisibility(View.VISIBLE);
        }

        TextView iKnow = (TextView) contentView.findViewById(R.id.tv_pwd_lock_iknow);

        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_arrow_pwd_lock);
        // The arrow's left edge sits 10 px left of the anchor center, and its top sits 40 dp plus
        // its own height above it. Example: with the center at (540, 900), 3x density and an arrow
        // 60 px tall, the arrow lands at x 530 and y 900 - 120 - 60 = 720.
        ViewCompat.setX(imageView, anchorLocation[0] - 10);
        ViewCompat.setY(imageView, anchorLocation[1] - DensityUtil.dp2px(activity, 40.0F) - imageView.getHeight());

        WebView webView = (WebView) contentView.findViewById(R.id.web_pwd_lock_info);
        webView.setWebViewClient(new TelLinkClient());
        webView.loadUrl(ApiUrls.pwdRulePageUrl);


        return mClingShown;
    }

    class TelLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final String WTAI_MC_PREFIX = "wtai://wp/mc;";
            if (url.startsWith(WTAI_MC_PREFIX) || url.startsWith("tel:")) {
                Uri uri;
                if (url.startsWith(WTAI_MC_PREFIX)) {
                    uri = Uri.parse("tel:" + url.substring(WTAI_MC_PREFIX.length()));
                } else {
                    uri = Uri.parse(url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                return true;
            }
            return false;
        }
    }


    private void hideCling(Cling cling, String cling_str, int duration) {
        if (cling != null) {
            cling.setVisibility(View.GONE);
            // The cling is hidden first and then asked to release its resources; the two remaining
            // arguments are not read.
            cling.cleanup();
        }
    }

    private void removeViewById(int resId) {
        final View view = contentView.findViewById(resId);
        if (view != null) {
            final ViewGroup parent = (ViewGroup) view.getParent();
            // The removal is posted to the parent, so it happens on a later pass of the message
            // loop rather than during the current call.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                }
            });
        }
    }

    //计算目标位置
    private void computeAnchorPosition(View targetView, @Size(value = 2) int[] anchorLocation) {
        // The window position of the top-left corner is turned into the center, and y is shifted
        // up by the status bar. Example: a 200x100 view at (100, 800) with a 75 px bar gives (200,
        // 775).
        targetView.getLocationInWindow(anchorLocation);
        anchorLocation[0] += targetView.getWidth() / 2;
        anchorLocation[1] += targetView.getHeight() / 2;
        anchorLocation[1] -= statusBarHeight;
    }
}
