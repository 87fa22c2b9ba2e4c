/*
 * Payment order reply carrying the merchant trade number, the notify address and the prepay id,
 * all exposed through getters only.
 */
package cn.midaria.bean.pay;

import cn.midaria.bean.BaseResponse;

/**
 * 支付下单的返回
 */
public class PayInfoResponse extends BaseResponse {

    private String outTradeNo;
    private String notifyUrl;
    private String prepayId;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getPrepayId() {
        return prepayId;
    }
}
