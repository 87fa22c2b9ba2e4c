/*
 * Bundles a car's price model: a string price map, a fixed-price flag with its RentSiteInfo, and
 * an EnterpriseInfo.
 */
package cn.midaria.model;

import cn.midaria.bean.BaseResponse;

import java.util.Map;

/**
 * 车辆价格模型的返回
 */
public class RentPriceInfo extends BaseResponse {

    /**
     * Keys and values are both strings, so amounts need parsing, for example with
     * StringUtil.parseMoney.
     */
    private Map<String, String> priceMap;
    private boolean unitaryRent;// 一口价
    private RentSiteInfo unitaryRentInfo;
    private EnterpriseInfo enterpriseInfo;

    public Map<String, String> getPriceMap() {
        return priceMap;
    }

    public boolean isUnitaryRent() {
        return unitaryRent;
    }

    public RentSiteInfo getUnitaryRentInfo() {
        return unitaryRentInfo;
    }

    public EnterpriseInfo getEnterpriseInfo() {
        return enterpriseInfo;
    }
}
