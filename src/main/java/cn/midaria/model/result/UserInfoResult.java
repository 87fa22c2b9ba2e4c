/*
 * Profile and wallet data in one response: real-name and car-owner statuses, personal details, a
 * photo address, margin and balance amounts, and coupon flags with a count.
 */
package cn.midaria.model.result;

import cn.midaria.bean.BaseResponse;

/**
 * 用户信息的返回（我的、钱包）
 */
public class UserInfoResult extends BaseResponse {

    private String realNameStatus;// 已通过、已冻结、正常…
    private String name;
    private String gender;
    private String birthday;
    private String carOwnerStatus;
    private String photoUrl;
    private boolean walletPrompt;
    /**
     * Held as a double, so show it through StringUtil.formatMoney to get two decimals.
     */
    private double margin;// 保证金
    private double reserve;// 余额
    private boolean newCoupon;
    private int couponCount;

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCarOwnerStatus() {
        return carOwnerStatus;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Boolean flags here use has-prefixed getters instead of the is-prefix used by the other
     * models.
     */
    public boolean hasWalletPrompt() {
        return walletPrompt;
    }

    public double getMargin() {
        return margin;
    }

    public double getReserve() {
        return reserve;
    }

    public boolean hasNewCoupon() {
        return newCoupon;
    }

    public int getCouponCount() {
        return couponCount;
    }
}
