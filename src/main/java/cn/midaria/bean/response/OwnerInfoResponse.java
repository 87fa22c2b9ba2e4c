/*
 * Car-owner verification reply exposing the stored CarOwnerInfo through a single getter.
 */
package cn.midaria.bean.response;

import cn.midaria.bean.CarOwnerInfo;
import cn.midaria.bean.BaseResponse;

/**
 * 车主认证信息的返回
 */
public class OwnerInfoResponse extends BaseResponse {

    private CarOwnerInfo carOwnerInfo;

    public CarOwnerInfo getCarOwnerInfo() {
        return carOwnerInfo;
    }
}
