/*
 * A full-screen, focusable popup that lays out a rental order's fee breakdown from the order's
 * detail object. The constructor sizes the window and then calls bindViews, which inflates the fee
 * layout, looks up every row and fills them in one pass. There is no later refresh, so the order
 * passed in is shown as it was at construction. Time-based orders show either a mileage and
 * duration split or a single minimum-charge line, and other orders show one rental fee plus a trip
 * summary. Optional fee rows go through bindFeeRow, which hides a row whose amount parses to zero,
 * and the acknowledge button dismisses the popup.
 */
package cn.midaria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.bean.OrderDetail;
import cn.midaria.bean.RentOrder;
import cn.midaria.util.StringUtil;
import cn.midaria.util.TimeUtil;

public class OrderDetailPopup2 extends PopupWindow {

    private Context context;
    private LinearLayout rootLayout;

    private TextView distanceLabel;
    private TextView baseFee;
    private TextView timeLabel;
    private TextView timeFee;

    private TextView totalPrice;
    private TextView knowButton;

    private RelativeLayout insuranceRow;
    private TextView insuranceTitle;
    private TextView insuranceFee;

    private RelativeLayout maintainRow;
    private TextView maintainTitle;
    private TextView maintainFee;

    private RelativeLayout festivalRow;
    private TextView festivalTitle;
    private TextView festivalFee;

    private RelativeLayout penaltyRow;
    private TextView penaltyTitle;
    private TextView penaltyFee;

    private RelativeLayout otherRow;
    private TextView otherTitle;
    private TextView otherFee;

    private TextView discountInfo;

    private RelativeLayout discountRow;
    private TextView discountTitle;
    private TextView discountFee;


    /**
     * This is the source of every displayed value; when it is null, the layout keeps its default
     * texts and only the dismiss button is wired.
     */
    private RentOrder order;

    public OrderDetailPopup2(Context context, RentOrder order) {
        super(context);
        this.context = context;
        this.order = order;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(null);

        bindViews();
    }


    private void bindViews() {
        // The layout is inflated without a parent, so its root layout params from XML are dropped
        // and the window size set in the constructor governs.
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_rent_order_detial, null);

        totalPrice = (TextView) rootLayout.findViewById(R.id.tv_order_detial_total);

        distanceLabel = (TextView) rootLayout.findViewById(R.id.tv_km_hide);
        baseFee = (TextView) rootLayout.findViewById(R.id.tv_order_detial_rental);
        timeLabel = (TextView) rootLayout.findViewById(R.id.tv_time_hide);
        timeFee = (TextView) rootLayout.findViewById(R.id.tv_order_detial_time);

        insuranceRow = (RelativeLayout) rootLayout.findViewById(R.id.rl_insurance_view);
        insuranceTitle = (TextView) rootLayout.findViewById(R.id.tv_order_detial_insurance_hide);
        insuranceFee = (TextView) rootLayout.findViewById(R.id.tv_order_detial_insurance);


        maintainRow = (RelativeLayout) rootLayout.findViewById(R.id.rl_maintain_view);
        maintainTitle = (TextView) rootLayout.findViewById(R.id.tv_order_detial_maintain_hide);
        maintainFee = (TextView) rootLayout.findViewById(R.id.tv_order_detial_maintain);

        festivalRow = (RelativeLayout) rootLayout.findViewById(R.id.rl_festival_view);
        festivalTitle = (TextView) rootLayout.findViewById(R.id.tv_order_detial_festival_hide);
        festivalFee = (TextView) rootLayout.findViewById(R.id.tv_order_detial_festival);

        penaltyRow = (RelativeLayout) rootLayout.findViewById(R.id.rl_pentalty_view);
        penaltyTitle = (TextView) rootLayout.findViewById(R.id.tv_order_other_pentalty_hide);
        penaltyFee = (TextView) rootLayout.findViewById(R.id.tv_order_other_pentalty);

        otherRow = (RelativeLayout) rootLayout.findViewById(R.id.rl_othet_view);
        otherTitle = (TextView) rootLayout.findViewById(R.id.tv_order_detial_other_hide);
        otherFee = (TextView) rootLayout.findViewById(R.id.tv_order_detial_other);

        this.discountInfo = (TextView) rootLayout.findViewById(R.id.tv_favorable_hide);
        this.knowButton = (TextView) rootLayout.findViewById(R.id.tv_order_detial_iknow);

        this.discountRow = (RelativeLayout) rootLayout.findViewById(R.id.rl_view_discount);
        this.discountTitle = (TextView) rootLayout.findViewById(R.id.tv_discount_hide);
        this.discountFee = (TextView) rootLayout.findViewById(R.id.tv_order_detial_discount);

        RelativeLayout kmRow = (RelativeLayout) rootLayout.findViewById(R.id.rl_km_view);
        TextView oldOrderInfo = (TextView) rootLayout.findViewById(R.id.tv_old_order_info);
        if (order != null) {
            // The detail is used without a null check, so every non-null order must carry one.
            OrderDetail orderDetail = order.getOrderDetail();
            if (order.isTimeBased()) {//分时租
                oldOrderInfo.setVisibility(View.GONE);


                // Example: a base of 3 and a time charge of 4 sum to 7. With a minimum of 10 the
                // minimum branch wins and a single line shows the minimum. With a minimum of 5 the
                // mileage and duration lines appear instead.
                double baseAndTimeFee = StringUtil.toDouble(orderDetail.getBaseFee()) + StringUtil.toDouble(orderDetail.getTimeFee());

                double minFee = StringUtil.toDouble(orderDetail.getMinFee());//最低消费

                // The test is strictly less than, so a sum exactly equal to the minimum still
                // shows the detailed split.
                if (baseAndTimeFee < minFee) {
                    kmRow.setVisibility(View.GONE);
                    timeLabel.setText("最低消费");
                    timeFee.setText(orderDetail.getMinFee() + "元");

                } else {
                    kmRow.setVisibility(View.VISIBLE);
                    StringBuilder stringBuilder = new StringBuilder();
                    // The mileage label wraps the raw distance string in brackets with a kilometre
                    // unit.
                    stringBuilder.append("里程(").append(orderDetail.getDistance()).append("公里)");
                    distanceLabel.setText(stringBuilder.toString());
                    baseFee.setText(orderDetail.getBaseFee() + "元");

                    StringBuilder durationLabel = new StringBuilder();
                    // The duration comes from TimeUtil over the start and end times; the closing
                    // bracket is appended when the label is set below.
                    durationLabel.append("时长(").append(TimeUtil.getDuration(orderDetail.getStartTime(),
                            orderDetail.getEndTime()));

                    timeLabel.setText(durationLabel.append(")").toString());
                    timeFee.setText(orderDetail.getTimeFee() + "元");
                }


            } else {//非分时租
                // Non-time-based orders reuse the time row to hold the rental fee and hide the
                // mileage row, moving duration and distance into the summary line.
                kmRow.setVisibility(View.GONE);
                timeLabel.setText("租车费");
                timeFee.setText(orderDetail.getRentalFee() + "元");

                oldOrderInfo.setVisibility(View.VISIBLE);

                StringBuilder stringBuilder = new StringBuilder();
                // The summary joins the rental duration and the driven distance, for example a
                // duration followed by a distance such as 12km.
                stringBuilder.append("租车").append(TimeUtil.getDuration(orderDetail.getStartTime(), orderDetail.getEndTime()));
                stringBuilder.append("行驶").append(orderDetail.getDistance()).append("km");

                oldOrderInfo.setText(stringBuilder.toString());
            }


            // Each label is fixed except the discount row, whose title comes from the order data.
            bindFeeRow("保险费", orderDetail.getInsuranceFee(), insuranceTitle, insuranceFee, insuranceRow);
            bindFeeRow("维修费", orderDetail.getMaintainFee(), maintainTitle, maintainFee, maintainRow);
            bindFeeRow("溢价", orderDetail.getFestivalFee(), festivalTitle, festivalFee, festivalRow);
            bindFeeRow("额外费用", orderDetail.getPenaltyFee(), penaltyTitle, penaltyFee, penaltyRow);
            bindFeeRow(orderDetail.getDiscountTitle(), orderDetail.getDiscountFee(), discountTitle, discountFee, discountRow);
            bindFeeRow("其他", orderDetail.getOtherFee(), otherTitle, otherFee, otherRow);

            // The total and the discount note are shown as supplied, with no currency suffix
            // added, unlike the fee rows.
            totalPrice.setText(orderDetail.getTotalPrice());
            discountInfo.setText(orderDetail.getDiscountInfo());
        }


        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setContentView(rootLayout);
    }

    private void bindFeeRow(String title, String fee, TextView titleView, TextView feeView, RelativeLayout parentView) {
        if (StringUtil.toDouble(fee) == 0) {
            parentView.setVisibility(View.GONE);
        } else {
            parentView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            feeView.setText(fee + "元");
        }
    }


}
