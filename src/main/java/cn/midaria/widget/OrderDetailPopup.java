/*
 * Shows a charging order's costs in a full-screen, focusable PopupWindow built from the
 * rental-order detail layout. Two rows are relabelled as electricity and service fees, the total
 * is their sum, every other row is hidden, and the "我知道了" button dismisses the popup.
 */
package cn.midaria.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.model.OrderDetail2;
import cn.midaria.util.NumberUtils;
import cn.midaria.util.StringUtil;

/**
 * 充电订单的费用明细（全屏弹窗，用租车明细的布局）：电费、服务费及其合计，“我知道了”关闭
 */
public class OrderDetailPopup extends PopupWindow {

    public OrderDetailPopup(Activity activity, OrderDetail2 order) {
        super(activity);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(null);

        // Reuses the rental layout, so its ids keep rental names while holding charging values.
        View root = LayoutInflater.from(activity).inflate(R.layout.layout_rent_order_detial, null);
        setContentView(root);
        ((TextView) root.findViewById(R.id.tv_km_hide)).setText("电费");
        ((TextView) root.findViewById(R.id.tv_order_detial_rental)).setText(order.getChargeCost() + "元");
        ((TextView) root.findViewById(R.id.tv_time_hide)).setText("服务费");
        ((TextView) root.findViewById(R.id.tv_order_detial_time)).setText(order.getServiceCost() + "元");
        // Sums the two cost strings as doubles. Example: "12.5" and "3" give 15.5, which is handed
        // to formatMoney.
        double total = NumberUtils.parseDouble(order.getChargeCost()) + NumberUtils.parseDouble(order.getServiceCost());
        ((TextView) root.findViewById(R.id.tv_order_detial_total)).setText(StringUtil.formatMoney(total));
        // Hides all the rental-only rows so that only the two fees and the total remain visible.
        int[] otherRows = {R.id.rl_insurance_view, R.id.rl_maintain_view, R.id.rl_festival_view,
                R.id.rl_pentalty_view, R.id.rl_othet_view, R.id.rl_view_discount};
        for (int id : otherRows) {
            root.findViewById(id).setVisibility(View.GONE);
        }
        root.findViewById(R.id.tv_order_detial_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
