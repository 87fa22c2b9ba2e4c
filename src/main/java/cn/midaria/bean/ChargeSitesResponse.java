/*
 * Wraps the charging-station list for the home map on top of the shared status block.
 */
package cn.midaria.bean;

import java.util.List;

/**
 * 首页地图的充电站：sites 为所在城市的充电站
 */
public class ChargeSitesResponse extends BaseResponse {

    /**
     * Has no default value, so it stays null unless filled; check before iterating.
     */
    private List<ChargeSite> sites;

    public List<ChargeSite> getSites() {
        return sites;
    }

    public static class ChargeSite {
        private String chargeId;
        private String siteName;
        private String address;
        /**
         * Coordinates and the free count are boxed, so a missing value stays null rather than
         * zero, and unboxing it throws.
         */
        private Double lat;
        private Double lng;
        private Integer freeCounts;// 空闲的充电桩数

        public String getChargeId() {
            return chargeId;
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

        public Integer getFreeCounts() {
            return freeCounts;
        }
    }
}
