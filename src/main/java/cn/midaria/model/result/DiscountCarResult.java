/*
 * Extends BaseResponse with a list of discounted cars, each described by plate, maker, model, site
 * and discount text.
 */
package cn.midaria.model.result;

import cn.midaria.bean.BaseResponse;

import java.util.List;

/**
 * 优惠车辆列表的返回
 */
public class DiscountCarResult extends BaseResponse {

    private List<DiscountCar> data;

    /** 没有优惠车辆 */
    public boolean isEmpty() {
        // Treats a missing list the same as an empty one, so callers can test this before
        // iterating getData without a separate null check.
        return data == null || data.isEmpty();
    }

    public List<DiscountCar> getData() {
        return data;
    }

    /** 一辆优惠车：车牌、车型、所在租赁点与优惠 */
    public static class DiscountCar {
        private String carNumber;
        private String manufacturerName;
        private String carTypeName;
        private String siteName;
        private String discount;

        public String getCarNumber() {
            return carNumber;
        }

        public String getManufacturerName() {
            return manufacturerName;
        }

        public String getCarTypeName() {
            return carTypeName;
        }

        public String getSiteName() {
            return siteName;
        }

        public String getDiscount() {
            return discount;
        }
    }
}
