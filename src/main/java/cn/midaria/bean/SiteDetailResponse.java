/*
 * Site detail reply wrapping one Site, which holds a site's name, phone, administrative area,
 * coordinates and night pick-up and return flags, all kept as strings. Both classes are
 * Serializable, so a Site can travel in an Intent or Bundle. lat and lng each have two getter
 * names that read the same field, and setLatitude and setLongitude are the only setters for them.
 * isValid tells whether both coordinate strings parse as numbers.
 */
package cn.midaria.bean;

import java.io.Serializable;

/**
 * 站点详情的返回
 */
public class SiteDetailResponse extends BaseResponse implements Serializable {

    private Site site;

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public static class Site implements Serializable {
        private String id;
        private String name;
        private String phone;
        private String city;
        private String province;
        private String district;
        private String lat;
        private String lng;
        private String isNightReturnCar;// "1" 夜间可还车
        private String isNightGetCar;// "1" 夜间可取车

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getLat() {
            return lat;
        }

        /**
         * Always equal to getLat, because both read lat.
         */
        public String getLatitude() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getLongitude() {
            return lng;
        }

        public String getIsNightReturnCar() {
            return isNightReturnCar;
        }

        public String getIsNightGetCar() {
            return isNightGetCar;
        }

        public void setLatitude(String lat) {
            this.lat = lat;
        }

        public void setLongitude(String lng) {
            this.lng = lng;
        }

        /**
         * 经纬度都能解析为数字才是合法站点
         */
        public boolean isValid() {
            // A null coordinate throws NullPointerException and text such as "abc" or "" throws
            // NumberFormatException, and both are caught below as RuntimeException; for example,
            // lat "31.23" with lng null gives false.
            try {
                Double.parseDouble(lat);
                Double.parseDouble(lng);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
    }
}
