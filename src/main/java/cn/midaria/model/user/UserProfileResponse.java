/*
 * Extends BaseResponse with the real-name status, the real name itself and the car-owner status,
 * all as strings, a narrower set than the wallet-side user info.
 */
package cn.midaria.model.user;

import cn.midaria.bean.BaseResponse;

/**
 * 个人资料的返回
 */
public class UserProfileResponse extends BaseResponse {

    private String realNameStatus;
    private String realName;
    private String carOwnerStatus;

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public String getRealName() {
        return realName;
    }

    public String getCarOwnerStatus() {
        return carOwnerStatus;
    }
}
