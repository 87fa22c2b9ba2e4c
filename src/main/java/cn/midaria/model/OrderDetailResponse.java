/*
 * Extends BaseResponse with one OrderDetail2, which may be null.
 */
package cn.midaria.model;

import cn.midaria.bean.BaseResponse;

/**
 * 充电订单详情的返回
 */
public class OrderDetailResponse extends BaseResponse {

    private OrderDetail2 orderDetail;

    public OrderDetail2 getOrderDetail() {
        return orderDetail;
    }
}
