/*
 * Extends BaseResponse with a nested object holding one flag; null-check priceChangeInfo before
 * calling isChanged.
 */
package cn.midaria.model;

import cn.midaria.bean.BaseResponse;

/**
 * 租车价格是否变动的返回
 */
public class PriceChangeResult extends BaseResponse {

    private PriceChangeInfo priceChangeInfo;

    public PriceChangeInfo getPriceChangeInfo() {
        return priceChangeInfo;
    }

    public static class PriceChangeInfo {
        private boolean changed;

        public boolean isChanged() {
            return changed;
        }
    }
}
