/*
 * Start or end point for a fare estimate: a name and coordinates as doubles, set through the
 * constructor, plus an optional city that stays null until setCity is called.
 */
package cn.midaria.bean;

/**
 * 费用预估的起止地点
 */
public class SitePoint {

    private String name;
    private String city;
    private double lat;
    private double lng;

    public SitePoint(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
