/*
 * Holds one rental order's fee breakdown, time range and car as read-only strings; OrderDetailData
 * carries it for the payment page and OrderDetail extends it.
 */
package cn.midaria.bean;

/**
 * 租车订单的费用明细（金额均为文本）
 */
public class FeeDetail {

    /**
     * Every amount is text, so any arithmetic needs parsing first, and a missing value is null,
     * not zero.
     */
    private String baseFee;// 里程费
    private String timeFee;// 时长费
    private String minFee;// 最低消费
    private String distance;// 公里
    /**
     * Start and end times stay strings in whatever format they arrive; nothing here parses them.
     */
    private String startTime;
    private String endTime;
    private String rentalFee;// 租车费（非分时租）
    private String insuranceFee;
    private String maintainFee;
    private String festivalFee;// 溢价
    private String penaltyFee;
    private String otherFee;
    private String discountTitle;
    private String discountFee;
    private String discountInfo;
    /**
     * The total is its own field and is not computed from the parts in this class.
     */
    private String totalPrice;
    private String payHint;
    private String extraFee;
    private String supplementFee;
    private String serviceFee;
    /**
     * Brand and model describe the rented car; the car type is held separately in OrderDetail.
     */
    private String carBrand;
    private String carModel;

    public String getBaseFee() {
        return baseFee;
    }

    public String getTimeFee() {
        return timeFee;
    }

    public String getMinFee() {
        return minFee;
    }

    public String getDistance() {
        return distance;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRentalFee() {
        return rentalFee;
    }

    public String getInsuranceFee() {
        return insuranceFee;
    }

    public String getMaintainFee() {
        return maintainFee;
    }

    public String getFestivalFee() {
        return festivalFee;
    }

    public String getPenaltyFee() {
        return penaltyFee;
    }

    public String getOtherFee() {
        return otherFee;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public String getDiscountFee() {
        return discountFee;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getPayHint() {
        return payHint;
    }

    public String getExtraFee() {
        return extraFee;
    }

    public String getSupplementFee() {
        return supplementFee;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public String getCarModel() {
        return carModel;
    }
}
