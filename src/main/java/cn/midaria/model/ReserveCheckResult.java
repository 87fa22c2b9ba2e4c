/*
 * Extends BaseResponse with a nested RentLimitInfo that says whether to show a dialog and gives
 * the message text for it.
 */
package cn.midaria.model;

import cn.midaria.bean.BaseResponse;

/**
 * 租车限制检查的返回
 */
public class ReserveCheckResult extends BaseResponse {

    private RentLimitInfo rentLimitInfo;

    public RentLimitInfo getRentLimitInfo() {
        return rentLimitInfo;
    }

    public static class RentLimitInfo {
        private boolean showDialog;
        private String message;

        public boolean isShowDialog() {
            return showDialog;
        }

        public String getMessage() {
            return message;
        }
    }
}
