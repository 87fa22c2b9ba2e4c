/*
 * Extends BaseResponse with the new order's id as a string.
 */
package cn.midaria.model;

import cn.midaria.bean.BaseResponse;

/**
 * 下单的返回
 */
public class OrderIdResult extends BaseResponse {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
