/*
 * Extends the fee breakdown with remark, totals after coupons and savings, pick-up and return site
 * and time, car type and the red-packet flag.
 */
package cn.midaria.bean;

/**
 * 租车订单详情：费用明细之外还有取还车、实付等
 */
public class OrderDetail extends FeeDetail {

    private String remark;
    /**
     * Total cost, coupon money, savings and amount paid are separate strings; this class does no
     * arithmetic linking them.
     */
    private String totalCost;
    private String couponMoney;
    private String savingMoney;
    private String payTotal;
    private String getCarSite;
    private String getCarTime;
    private String returnCarSite;
    private String returnCarTime;
    private String carType;
    /**
     * Only the exact string 1 enables sharing; null or other text means no red packet.
     */
    private String redPageFlag;// "1" 可分享红包

    public String getRemark() {
        return remark;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public String getSavingMoney() {
        return savingMoney;
    }

    public String getPayTotal() {
        return payTotal;
    }

    public String getGetCarSite() {
        return getCarSite;
    }

    public String getGetCarTime() {
        return getCarTime;
    }

    public String getReturnCarSite() {
        return returnCarSite;
    }

    public String getReturnCarTime() {
        return returnCarTime;
    }

    public String getCarType() {
        return carType;
    }

    public String getRedPageFlag() {
        return redPageFlag;
    }
}
