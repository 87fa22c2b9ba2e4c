/*
 * A full-screen, focusable popup that shows a fee breakdown from a fee detail holder, using the
 * same rent order detail layout as the order-based popup. The constructor sizes the window and
 * calls bindViews once. bindViews inflates the layout, looks up each row, fills it from the
 * holder's FeeDetail and wires the acknowledge button to dismiss. Time-based fees show either a
 * mileage and duration split or a minimum charge, and take their total straight from the detail.
 * Other fees show a single rental line and a trip summary, with a total computed here from the
 * individual fees.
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
import cn.midaria.bean.FeeDetail;
import cn.midaria.bean.FeeDetailHolder;
import cn.midaria.util.StringUtil;
import cn.midaria.util.TimeUtil;

public class RentOrderDetailPopup extends PopupWindow {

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
     * The holder and its FeeDetail are null-checked, but getData() is used unchecked, so a
     * non-null holder must carry data.
     */
    private FeeDetailHolder feeInfo;

    public RentOrderDetailPopup(Context context, FeeDetailHolder feeInfo) {
        super(context);
        this.context = context;
        this.feeInfo = feeInfo;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(null);

        bindViews();
    }


    private void bindViews() {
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

        if (feeInfo != null) {

            FeeDetail fee = feeInfo.getData().getFeeDetail();
            // Without a FeeDetail the layout keeps its defaults and only the dismiss button gets a
            // listener.
            if (fee != null) {

                if (feeInfo.isTimeBased()) {//分时租
                    oldOrderInfo.setVisibility(View.GONE);


                    // Example: a base of 2.5 plus a time charge of 6 is 8.5. Against a minimum of
                    // 9 only the minimum line shows. Against a minimum of 8, or exactly 8.5, the
                    // mileage and duration split shows.
                    double baseAndTimeFee = StringUtil.toDouble(fee.getBaseFee()) + StringUtil.toDouble(fee.getTimeFee());

                    double minFee = StringUtil.toDouble(fee.getMinFee());//最低消费

                    if (baseAndTimeFee < minFee) {
                        kmRow.setVisibility(View.GONE);
                        timeLabel.setText("最低消费");
                        timeFee.setText(fee.getMinFee() + "元");

                    } else {
                        kmRow.setVisibility(View.VISIBLE);
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("里程(").append(fee.getDistance()).append("公里)");
                        distanceLabel.setText(stringBuilder.toString());
                        baseFee.setText(fee.getBaseFee() + "元");

                        StringBuilder durationLabel = new StringBuilder();
                        durationLabel.append("时长(").append(TimeUtil.getDuration(fee.getStartTime(),
                                fee.getEndTime()));

                        timeLabel.setText(durationLabel.append(")").toString());
                        timeFee.setText(fee.getTimeFee() + "元");
                    }
                    // In this branch the total is the detail's own string, without the currency
                    // suffix the fee rows get.
                    this.totalPrice.setText(fee.getTotalPrice());

                } else {//非分时租
                    // The time row is reused for the rental fee, and duration and distance move
                    // into the summary line built below.
                    kmRow.setVisibility(View.GONE);
                    timeLabel.setText("租车费");
                    timeFee.setText(fee.getRentalFee() + "元");

                    oldOrderInfo.setVisibility(View.VISIBLE);

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("租车").append(TimeUtil.getDuration(fee.getStartTime(), fee.getEndTime()));
                    stringBuilder.append("行驶").append(fee.getDistance()).append("km");

                    oldOrderInfo.setText(stringBuilder.toString());

                    // The total adds the rental, insurance, maintenance, other and penalty fees,
                    // then rounds and formats the sum through StringUtil. The festival and
                    // discount amounts are left out of this sum even though their rows appear
                    // below. Example: 100 + 10 + 0 + 5 + 0 gives 115 before rounding and
                    // formatting.
                    String price = StringUtil.formatPrice(StringUtil.round(Double.valueOf(StringUtil.toDouble(fee.getRentalFee()) + StringUtil.toDouble(fee.getInsuranceFee()) + StringUtil.toDouble(fee.getMaintainFee()) +
                            StringUtil.toDouble(fee.getOtherFee()) + StringUtil.toDouble(fee.getPenaltyFee()))));

                    this.totalPrice.setText(price);
                }


                // The optional rows have fixed labels, except the discount row, whose title is
                // taken from the fee data.
                bindFeeRow("保险费", fee.getInsuranceFee(), insuranceTitle, insuranceFee, insuranceRow);
                bindFeeRow("维修费", fee.getMaintainFee(), maintainTitle, maintainFee, maintainRow);
                bindFeeRow("溢价", fee.getFestivalFee(), festivalTitle, festivalFee, festivalRow);
                bindFeeRow("额外费用", fee.getPenaltyFee(), penaltyTitle, penaltyFee, penaltyRow);
                bindFeeRow(fee.getDiscountTitle(), fee.getDiscountFee(), discountTitle, discountFee, discountRow);
                bindFeeRow("其他", fee.getOtherFee(), otherTitle, otherFee, otherRow);


                discountInfo.setText(fee.getDiscountInfo());
            }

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
