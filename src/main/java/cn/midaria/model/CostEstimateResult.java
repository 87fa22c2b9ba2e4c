/*
 * Extends BaseResponse with one nested EstimateDetail that holds the whole fare breakdown as
 * strings: total, start price, distance and its cost, duration and its cost, a discount text and
 * the address of a page explaining the charges.
 */
package cn.midaria.model;

import cn.midaria.bean.BaseResponse;

/**
 * 租车费用预估的返回
 */
public class CostEstimateResult extends BaseResponse {

    /**
     * Starts out null on a new instance, so check it before reading any part of the estimate.
     */
    private EstimateDetail data;

    public EstimateDetail getData() {
        return data;
    }

    /**
     * Static nested, so it can be created without an outer result instance.
     */
    public static class EstimateDetail {
        private String infoUrl;// 计费说明页面
        private String totalPrice;
        private String startPrice;// 起步价
        private String km;
        private String kmCost;
        private String duration;// 分钟
        private String durationCost;
        private String discountDes;

        public String getInfoUrl() {
            return infoUrl;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public String getStartPrice() {
            return startPrice;
        }

        public String getKm() {
            return km;
        }

        public String getKmCost() {
            return kmCost;
        }

        public String getDuration() {
            return duration;
        }

        public String getDurationCost() {
            return durationCost;
        }

        public String getDiscountDes() {
            return discountDes;
        }
    }
}
