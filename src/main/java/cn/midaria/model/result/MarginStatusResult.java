/*
 * Extends BaseResponse with one flag saying whether the margin can be moved into the balance.
 */
package cn.midaria.model.result;

import cn.midaria.bean.BaseResponse;

/**
 * 保证金状态的返回
 */
public class MarginStatusResult extends BaseResponse {

    private boolean transfer;// 保证金可转入余额

    public boolean isTransfer() {
        return transfer;
    }
}
