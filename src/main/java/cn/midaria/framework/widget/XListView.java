/*
 * A ListView with a pull-to-refresh header and a tap-to-load-more footer. The constructor adds a
 * header whose height grows with the pull and a clickable footer. onTouchEvent resizes the header
 * while the list is at its top, then starts a refresh on release if the header was pulled past
 * refreshHeight. The refreshing and loading flags block repeat callbacks until the caller calls
 * stopRefresh or stopLoadMore. Adapter positions include the header row.
 */
package cn.midaria.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的ListView。头部始终占第0行，所以条目位置要减1
 */
public class XListView extends ListView {
    private IXListViewListener listener;
    private TextView header;// 下拉刷新提示，高度随下拉变化
    private TextView footer;// 加载更多
    private LinearLayout footerBox;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing = false;
    private boolean loading = false;
    /**
     * Raw Y of the previous touch event, used to work out how far each move event travelled.
     */
    private float lastY = -1;
    private int refreshHeight;// 松开即刷新的高度

    /** 刷新、加载更多的监听 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, at density 2 this is 120px; the footer below gets a quarter of it (30px) as
        // top and bottom padding.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        LinearLayout headerBox = new LinearLayout(context);
        header = text(context, "下拉刷新");
        // Starts at height 0 inside its own container, so the header row takes no space until the
        // user pulls.
        headerBox.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as a header that cannot be selected, so it is always row 0 of the list.
        addHeaderView(headerBox, null, false);

        footer = text(context, "查看更多");
        footer.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading flag stops repeat taps from calling onLoadMore again until
                // stopLoadMore clears it.
                if (pullLoadEnable && !loading && listener != null) {
                    loading = true;
                    footer.setText("正在加载...");
                    listener.onLoadMore();
                }
            }
        });
        footerBox = new LinearLayout(context);
        footerBox.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The footer is wrapped in footerBox, which changeState removes as a whole.
        addFooterView(footerBox, null, false);
    }

    private static TextView text(Context context, String hint) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xFF888888);
        tv.setText(hint);
        return tv;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** 是否可以下拉刷新 */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Disabling also collapses any header that is already showing.
        if (!enable) setHeaderHeight(0);
    }

    /** 是否显示加载更多 */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) footer.setText("查看更多");
    }

    /** 不分页的列表：去掉底部的加载更多 */
    public void changeState() {
        removeFooterView(footerBox);
    }

    /** 刷新结束 */
    public void stopRefresh() {
        refreshing = false;
        header.setText("下拉刷新");
        setHeaderHeight(0);
    }

    /** 加载更多结束 */
    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        // Clamps to 0 so that a pull back up past the start cannot give a negative height.
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = header.getLayoutParams().height;
                // Only grows the header when the list shows its first row, no refresh is running,
                // and the user is pulling down or the header is already open.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || deltaY > 0)) {
                    // The finger travel is divided by 1.8 to make the pull feel resistant; for
                    // example, a 90px drag grows the header by 50px.
                    setHeaderHeight(height + (int) (deltaY / 1.8f));
                    header.setText(header.getLayoutParams().height > refreshHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned at the top while the header grows.
                    setSelection(0);
                    // Consuming the move here, without calling super, stops the list from
                    // scrolling during the pull.
                    return true;
                }
                break;
            // Handles release, cancel and any other action: past refreshHeight it starts a refresh
            // and holds the header at refreshHeight; otherwise it collapses the header, unless a
            // refresh is running.
            default:
                lastY = -1;
                if (pullRefreshEnable && !refreshing && header.getLayoutParams().height > refreshHeight) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    setHeaderHeight(refreshHeight);
                    if (listener != null) listener.onRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
