/*
 * Shows the details of one charging order whose id comes in the id extra. onViewCreated calls
 * loadOrder, which shows a loading indicator and requests the order from the data manager. On a
 * successful status it stores the response and passes its OrderDetail2 to bindOrder, which fills
 * the cost and time views. The stored response also gates the detail popup button. When the
 * paycharge extra is non-empty, leaving by back or by the toolbar navigation clears the activities
 * kept in ActivityStack and opens OrderTabActivity with key 1.
 */
package cn.midaria.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.midaria.ActivityStack;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.api.BaseCallback;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.bean.BaseResponse;
import cn.midaria.model.OrderDetail2;
import cn.midaria.model.OrderDetailResponse;
import cn.midaria.util.NumberUtils;
import cn.midaria.util.StringUtil;
import cn.midaria.widget.OrderDetailPopup;

import java.util.HashMap;

/**
 * 订单详情页面
 */
public class OrderDetailsElectricizeActivity extends BaseActivity {

    private TextView carNumView;
    private TextView costTotalView;
    private TextView carTypeView;
    private TextView detailButton;
    private CheckBox couponCheckBox;
    private CheckBox savingCheckBox;
    private TextView couponMoneyView;
    private TextView savingMoneyView;
    private TextView payTotalView;
    private TextView statusView;
    private TextView daysView;
    private TextView timeView;
    private TextView endDaysView;
    private TextView endTimeView;
    private OrderDetailResponse orderDetail;
    /**
     * These default to empty strings. A missing extra leaves the status view blank, and an empty
     * payCharge turns off the redirect on leaving.
     */
    private String orderStatus = "";
    private String orderId = "";
    private String payCharge = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().hasExtra("id")) {
            orderId = getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("orderStatus")) {
            orderStatus = getIntent().getStringExtra("orderStatus");
        }
        if (getIntent().hasExtra("paycharge")){
            payCharge = getIntent().getStringExtra("paycharge");
        }
        super.onCreate(savedInstanceState);
        // Registers this screen with ActivityStack; the leaving paths below call
        // finishMainActivities on the same stack before opening OrderTabActivity.
        ActivityStack.addMainActivity(this);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onNavigationClick(View v) {
        super.onNavigationClick(v);
        // Runs after the base handling. Only when the order was opened with a paycharge value does
        // leaving also open OrderTabActivity.
        if (!TextUtils.isEmpty(payCharge)){
            ActivityStack.finishMainActivities();
            Intent intent = new Intent(this, OrderTabActivity.class);
            intent.putExtra("key","1");
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same redirect as onNavigationClick to the system back key, after super has
        // handled it.
        if (!TextUtils.isEmpty(payCharge)){
            ActivityStack.finishMainActivities();
            Intent intent = new Intent(this, OrderTabActivity.class);
            intent.putExtra("key","1");
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details_electricize_history;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void inflateView() {
        super.inflateView();
        carNumView = (TextView) findViewById(R.id.tvCarNum);
        costTotalView = (TextView) findViewById(R.id.tvCostTotal);
        couponMoneyView = (TextView) findViewById(R.id.tvPayCouponMoney);
        savingMoneyView = (TextView) findViewById(R.id.tvPaySavingMoney);
        payTotalView = (TextView) findViewById(R.id.tvPayTotal);
        statusView = (TextView) findViewById(R.id.tvStatus);
        daysView = (TextView) findViewById(R.id.tvDays);
        timeView = (TextView) findViewById(R.id.tvTime);
        endDaysView = (TextView) findViewById(R.id.tvEndDays);
        endTimeView = (TextView) findViewById(R.id.tvEndTime);
        carTypeView = (TextView) findViewById(R.id.tvCarType);
        // This screen hides the car type and both payment checkboxes; the coupon and saving
        // amounts are still shown as text.
        carTypeView.setVisibility(View.GONE);
        detailButton = (TextView) findViewById(R.id.tvShowDetail);
        couponCheckBox = (CheckBox) findViewById(R.id.rbCheckCoupon);
        savingCheckBox = (CheckBox) findViewById(R.id.rbCheckSaving);
        couponCheckBox.setVisibility(View.GONE);
        savingCheckBox.setVisibility(View.GONE);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // orderDetail is set only when loadOrder succeeds.
                if (orderDetail != null) {
                    new OrderDetailPopup(OrderDetailsElectricizeActivity.this, orderDetail.getOrderDetail()).showAtLocation((View) OrderDetailsElectricizeActivity.this.findViewById(R.id.main), Gravity.CENTER, 0, 0);
                }
            }
        });

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        this.toolbar.setTitle("订单详情");
        loadOrder(this.orderId);
    }

    private void bindOrder(OrderDetail2 orderDetail2) {
        carNumView.setText(orderDetail2.getCarNumber());
        // The total is charge cost plus service cost, and the paid amount subtracts saving and
        // coupon money. For example, charge 30, service 5, saving 2 and coupon 3 give a total of
        // 35 and a payment of 30, both shown through StringUtil.formatMoney.
        Double all = NumberUtils.parseDouble(orderDetail2.getChargeCost()) + NumberUtils.parseDouble(orderDetail2.getServiceCost());
        double pay = all - NumberUtils.parseDouble(orderDetail2.getSavingMoney())
                - NumberUtils.parseDouble(orderDetail2.getCouponMoney());
        costTotalView.setText("合计 " + StringUtil.formatMoney(all) + "元");
        // The discount rows show the server's raw strings behind a minus sign, not the parsed
        // numbers used in the sums.
        couponMoneyView.setText("-" + orderDetail2.getCouponMoney());
        savingMoneyView.setText("-" + orderDetail2.getSavingMoney());
        payTotalView.setText("实付 " + StringUtil.formatMoney(pay) + "元");
        try {
            // A time containing a space is split at the spaces into a day part and a time part.
            // Without a space, the whole value goes to the day view and the time view keeps its
            // previous text. A null time throws, and the catch then skips the rest, including the
            // status text.
            if (orderDetail2.getStartTime().contains(" ")) {
                String daysStr = orderDetail2.getStartTime().split(" ")[0];
                String timeStr = orderDetail2.getStartTime().split(" ")[1];
                daysView.setText(daysStr);
                timeView.setText(timeStr);
            } else {
                daysView.setText(orderDetail2.getStartTime());
            }
            if (orderDetail2.getEndTime().contains(" ")) {

                String daysStr = orderDetail2.getEndTime().split(" ")[0];
                String timeStr = orderDetail2.getEndTime().split(" ")[1];
                endDaysView.setText(daysStr);
                endTimeView.setText(timeStr);

            } else {
                endDaysView.setText(orderDetail2.getEndTime());
            }

            statusView.setText(orderStatus);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    public void loadOrder(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // Each of the three callback paths dismisses the loading indicator, so it is never left
        // showing after a reply.
        this.showLoading();
        BaseCallback callback = new BaseCallback() {
            @Override
            public void showNetworkError(String code, String errorMsg) {
                OrderDetailsElectricizeActivity.this.dismissLoading();
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                OrderDetailsElectricizeActivity.this.dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse data) {
                OrderDetailsElectricizeActivity.this.dismissLoading();
                // A reply can reach onSuccess with an unsuccessful status. Then nothing is stored
                // or bound, and the detail button does nothing.
                if (data.getStatus().isSuccess()) {
                    OrderDetailsElectricizeActivity.this.orderDetail = (OrderDetailResponse) data;
                    OrderDetail2 oDetail = OrderDetailsElectricizeActivity.this.orderDetail.getOrderDetail();
                    OrderDetailsElectricizeActivity.this.bindOrder(oDetail);
                }
            }
        };
        MyApplication.getDataManager().orderDetailForStake(this, params, callback, OrderDetailResponse.class);

    }

}
