/*
 * Calls an optional callback after each scroll position change of the WebView, so a caller can
 * react to the page scrolling.
 */
package cn.midaria.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动的WebView
 */
public class MyWebView extends WebView {
    private ScrollInterface scrollInterface;

    /** 滚动监听 */
    public interface ScrollInterface {
        void onSChanged(int l, int t, int oldl, int oldt);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
        this.scrollInterface = scrollInterface;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class updates its own state first; only then is the callback called with the
        // new (l, t) and previous (oldl, oldt) offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollInterface != null) {
            scrollInterface.onSChanged(l, t, oldl, oldt);
        }
    }
}
