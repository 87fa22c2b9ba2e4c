/*
 * Read-only holder for one car that can be reserved: every detail, including seat count and
 * battery range, is kept as a string, and only getters are exposed.
 */
package cn.midaria.model;

import java.io.Serializable;

/**
 * 可预约的车辆
 */
public class CarBean implements Serializable {

    private String plateNumber;
    private String carTypeName;
    /**
     * A string rather than a number, so parse it before comparing or adding.
     */
    private String seatCount;
    private String batteryInfo;
    private String batteryRange;// 续航公里
    private String imageUrl;

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public String getSeatCount() {
        return seatCount;
    }

    public String getBatteryInfo() {
        return batteryInfo;
    }

    public String getBatteryRange() {
        return batteryRange;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
