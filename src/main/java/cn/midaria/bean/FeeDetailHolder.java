/*
 * Wraps the payment-page order data together with the time-based flag, on top of the status block.
 */
package cn.midaria.bean;

/**
 * 订单详情的返回（付款页）：getData() 与 getOrderDetail() 是同一个
 */
public class FeeDetailHolder extends BaseResponse {

    private OrderDetailData orderDetail;
    /**
     * Primitive, so it reads false when unset.
     */
    private boolean timeBased;// 分时租

    public OrderDetailData getData() {
        return orderDetail;
    }

    public OrderDetailData getOrderDetail() {
        return orderDetail;
    }

    public boolean isTimeBased() {
        return timeBased;
    }
}
