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
 * 充电订单的费用明细：充电费、服务费与合计，点“我知道了”关闭
 */
public class OrderDetailPopup extends PopupWindow {

    public OrderDetailPopup(Activity activity, OrderDetail2 order) {
        super(activity);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(null);

        View root = LayoutInflater.from(activity).inflate(R.layout.layout_charge_order_detail, null);
        double charge = NumberUtils.parseDouble(order.getChargeCost());
        double service = NumberUtils.parseDouble(order.getServiceCost());
        ((TextView) root.findViewById(R.id.tv_charge_cost)).setText("充电费  " + StringUtil.formatMoney(charge) + "元");
        ((TextView) root.findViewById(R.id.tv_service_cost)).setText("服务费  " + StringUtil.formatMoney(service) + "元");
        ((TextView) root.findViewById(R.id.tv_charge_total)).setText("合计  " + StringUtil.formatMoney(charge + service) + "元");
        root.findViewById(R.id.tv_charge_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
    }
}
