/*
 * Read-only detail of one charging order: car number, charge and service costs, saved and coupon
 * amounts, and start and end times, all as strings.
 */
package cn.midaria.model;

/**
 * 充电订单详情
 */
public class OrderDetail2 {

    private String carNumber;
    private String chargeCost;
    private String serviceCost;
    private String savingMoney;
    private String couponMoney;
    /**
     * Times are plain text; TimeUtil.getDuration turns a start and end pair into a readable length
     * when both follow its pattern.
     */
    private String startTime;
    private String endTime;

    public String getCarNumber() {
        return carNumber;
    }

    public String getChargeCost() {
        return chargeCost;
    }

    public String getServiceCost() {
        return serviceCost;
    }

    public String getSavingMoney() {
        return savingMoney;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
