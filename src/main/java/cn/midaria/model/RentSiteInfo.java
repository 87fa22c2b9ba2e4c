/*
 * Details of a fixed-price rental: a time limit in minutes, the return site's name and the fee,
 * all as strings.
 */
package cn.midaria.model;

/**
 * 一口价租车
 */
public class RentSiteInfo {

    private String timeLimit;// 分钟
    private String returnSiteName;
    private String rentFee;

    public String getTimeLimit() {
        return timeLimit;
    }

    public String getReturnSiteName() {
        return returnSiteName;
    }

    public String getRentFee() {
        return rentFee;
    }
}
