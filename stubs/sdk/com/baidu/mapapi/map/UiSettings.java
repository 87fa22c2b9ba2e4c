// Stand-in for Baidu Map SDK's UiSettings: gesture and control switches (this stand-in's map has no
// compass, rotation or tilt, so they are only kept).
package com.baidu.mapapi.map;

public class UiSettings {
    boolean compassEnabled = true, overlookingGesturesEnabled = true, rotateGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public void setOverlookingGesturesEnabled(boolean enabled) { overlookingGesturesEnabled = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }
}
