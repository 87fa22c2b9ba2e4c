/*
 * Rental order detail reply that pairs the order's OrderDetail with a flag telling whether the
 * rental is time-based.
 */
package cn.midaria.bean;

/**
 * 订单详情的返回（租车订单详情页）
 */
public class RentOrder extends BaseResponse {

    private OrderDetail orderDetail;
    private boolean timeBased;// 分时租

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    public boolean isTimeBased() {
        return timeBased;
    }
}
