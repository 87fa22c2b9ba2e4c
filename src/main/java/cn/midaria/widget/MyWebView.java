/*
 * Subclasses the framework MyWebView and adds a scroll-listener interface under this package's
 * name. It wraps each listener in the parent's ScrollInterface, so the parent's scroll callbacks
 * reach the new interface unchanged.
 */
package cn.midaria.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 新版页面用的可监听滚动的 WebView，即旧版的 MyWebView，监听接口换成新版的名字
 */
public class MyWebView extends cn.midaria.framework.widget.MyWebView {

    public interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomScroolChangeListener(final OnScrollChangeListener listener) {
        // Calls the parent's overload that takes a ScrollInterface; the wrapper forwards all four
        // offsets in the same order.
        setOnCustomScroolChangeListener(new ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                listener.onScrollChanged(l, t, oldl, oldt);
            }
        });
    }
}
