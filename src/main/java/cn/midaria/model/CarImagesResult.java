/*
 * Extends BaseResponse with an ArrayList of CarImage entries; getImages returns the list itself,
 * not a copy.
 */
package cn.midaria.model;

import cn.midaria.bean.BaseResponse;

import java.util.ArrayList;

/**
 * 车辆图片的返回
 */
public class CarImagesResult extends BaseResponse {

    private ArrayList<CarImage> images;

    public ArrayList<CarImage> getImages() {
        return images;
    }
}
