/*
 * Extends BaseResponse with one boolean telling whether the deposit has been paid.
 */
package cn.midaria.model.result;

import cn.midaria.bean.BaseResponse;

/**
 * 押金信息的返回
 */
public class DepositInfoResult extends BaseResponse {

    private boolean depositPaid;// 已交押金

    public boolean isDepositPaid() {
        return depositPaid;
    }
}
