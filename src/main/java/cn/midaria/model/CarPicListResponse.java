/*
 * Same shape as the car image result, but exposes the pictures as a List named carPics.
 */
package cn.midaria.model;

import cn.midaria.bean.BaseResponse;

import java.util.List;

/**
 * 订单车辆图片的返回
 */
public class CarPicListResponse extends BaseResponse {

    private List<CarImage> carPics;

    public List<CarImage> getCarPics() {
        return carPics;
    }
}
