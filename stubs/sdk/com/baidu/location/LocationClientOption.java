// Stand-in for Baidu Location SDK's LocationClientOption: the settings a LocationClient works with.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    boolean openGps, isNeedAddress;
    String coorType = "gcj02";
    int scanSpan;
    LocationMode mode;

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    /**
     * Kept but never read by this stub's LocationClient, which reports coordinates as given; the
     * real client reports them in this type.
     */
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setIsNeedAddress(boolean isNeedAddress) { this.isNeedAddress = isNeedAddress; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setLocationMode(LocationMode mode) { this.mode = mode; }
}
