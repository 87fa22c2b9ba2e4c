/*
 * Carries rental sites for the home map, each with position, available cars, night pick-up and
 * return flags and working hours.
 */
package cn.midaria.bean;

import java.util.List;

/**
 * 首页地图的租赁点：sites 为所在城市的租赁点
 */
public class HomeSitesResponse extends BaseResponse {

    private List<HomeSite> sites;

    public List<HomeSite> getSites() {
        return sites;
    }

    public static class HomeSite {
        /**
         * Boxed id and counts stay null when missing, and unboxing them then throws.
         */
        private Integer id;
        private String siteName;
        private String address;
        private Double lat;
        private Double lng;
        private Integer useable;// 可用车辆数
        /**
         * Only the exact string 1 allows night use; null or any other text means not allowed.
         */
        private String isNightGetCar;// "1" 可夜间取车
        private String isNightReturnCar;// "1" 可夜间还车
        /**
         * Working hours are kept as strings, with no parsing in this class.
         */
        private String startTimeForWork;
        private String endTimeForWork;

        public Integer getId() {
            return id;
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

        public Integer getUseable() {
            return useable;
        }

        public String getIsNightGetCar() {
            return isNightGetCar;
        }

        public String getIsNightReturnCar() {
            return isNightReturnCar;
        }

        public String getStartTimeForWork() {
            return startTimeForWork;
        }

        public String getEndTimeForWork() {
            return endTimeForWork;
        }
    }
}
