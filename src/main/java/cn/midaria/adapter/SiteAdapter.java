/*
 * List adapter with four fixed rows. Each row has a grey label beside a value that shows the
 * stored point's name, or a lighter hint from the matching slot of HINTS when the name is empty.
 * Row 0 holds the start point passed in. The other rows begin as empty points and show hints until
 * the points returned by getItem carry names.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.bean.SitePoint;
import cn.midaria.util.DensityUtil;

/**
 * 租金预估的行程：出发地（租赁点，不可改）、目的地、还车点、出发时间
 */
public class SiteAdapter extends BaseAdapter {

    private static final String[] LABELS = {"出发地", "目的地", "还车点", "出发时间"};
    /**
     * Indexed alongside LABELS; slot 0 has no hint because the start point is given.
     */
    private static final String[] HINTS = {"", "请输入目的地", "请选择还车点", "现在出发"};

    private Context context;
    private SitePoint[] points = new SitePoint[LABELS.length];

    public SiteAdapter(Context context, SitePoint start) {
        this.context = context;
        points[0] = start;
        for (int i = 1; i < points.length; i++) {
            // An empty name and zero coordinates mark a slot as not chosen yet.
            points[i] = new SitePoint("", 0, 0);
        }
    }

    @Override
    public int getCount() {
        return points.length;
    }

    @Override
    public SitePoint getItem(int position) {
        return points[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int padding = DensityUtil.dp2px(context, 14);
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView labelView = new TextView(context);
            labelView.setTextColor(Color.parseColor("#999999"));
            row.addView(labelView, new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 72),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView nameView = new TextView(context);
            // Zero width with weight 1 lets the value take all the width left after the 72 dp
            // label.
            row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        ((TextView) row.getChildAt(0)).setText(LABELS[position]);
        TextView nameView = (TextView) row.getChildAt(1);
        String name = points[position].getName();
        // For example, row 2 with an empty name shows "请选择还车点" in light grey; once it has a name,
        // it shows the name in dark grey.
        if (TextUtils.isEmpty(name)) {
            nameView.setTextColor(Color.parseColor("#BBBBBB"));
            nameView.setText(HINTS[position]);
        } else {
            nameView.setTextColor(Color.parseColor("#333333"));
            nameView.setText(name);
        }
        return row;
    }
}
