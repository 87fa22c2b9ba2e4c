/*
 * Wraps the parking-site list for the home map on top of the shared status block.
 */
package cn.midaria.bean;

import java.util.List;

/**
 * 首页地图的停车场：sites 为所在城市的停车场
 */
public class BatterySitesResponse extends BaseResponse {

    /**
     * Has no default value, so it stays null unless filled; check before iterating.
     */
    private List<BatterySite> sites;

    public List<BatterySite> getSites() {
        return sites;
    }

    public static class BatterySite {
        private String siteCode;
        private String siteName;
        private String address;
        /**
         * Coordinates and count are boxed, so a missing value stays null rather than reading as
         * zero, and unboxing it throws.
         */
        private Double lat;
        private Double lng;
        private Integer num;// 空闲车位数

        public String getSiteCode() {
            return siteCode;
        }

        public String getSiteName() {
            return siteName;
        }

        public String getAddress() {
            return address;
        }

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public Integer getNum() {
            return num;
        }
    }
}
