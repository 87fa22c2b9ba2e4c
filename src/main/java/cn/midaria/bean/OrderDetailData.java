/*
 * Gathers what the payment page needs for one order: the fee breakdown, account balance, coupon
 * count and range notes.
 */
package cn.midaria.bean;

import java.util.Map;

/**
 * 待付款订单：费用明细、余额、可用优惠券数和涨价说明
 */
public class OrderDetailData {

    private FeeDetail feeDetail;
    /**
     * Primitive balance and count read 0 when unset, unlike the nullable strings in FeeDetail.
     */
    private double balance;
    private int couponCount;
    /**
     * Looked up by key, so a missing key or an unset map gives null.
     */
    private Map<String, String> rangeInfo;// penaltyRangeInfo、priceRangeInfo

    public FeeDetail getFeeDetail() {
        return feeDetail;
    }

    public double getBalance() {
        return balance;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public Map<String, String> getRangeInfo() {
        return rangeInfo;
    }
}
