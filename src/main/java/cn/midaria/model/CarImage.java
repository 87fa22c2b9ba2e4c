/*
 * Wraps a single picture address and serves as the element type of the image lists.
 */
package cn.midaria.model;

import java.io.Serializable;

/**
 * 车辆图片
 */
public class CarImage implements Serializable {

    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}
