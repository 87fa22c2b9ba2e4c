/*
 * Holds a car owner's verification details as plain read-only strings.
 */
package cn.midaria.bean;

/**
 * 车主认证信息
 */
public class CarOwnerInfo {

    private String carBrand;
    private String carNumber;
    /**
     * Car type and status are plain strings with no enum, so checks must match the exact text.
     */
    private String carType;// 燃油、电动、混合
    private String icon;// 照片链接
    private String ficon;
    private String status;// 待认证、完成认证、认证不通过

    public String getCarBrand() {
        return carBrand;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCarType() {
        return carType;
    }

    public String getIcon() {
        return icon;
    }

    public String getFicon() {
        return ficon;
    }

    public String getStatus() {
        return status;
    }
}
