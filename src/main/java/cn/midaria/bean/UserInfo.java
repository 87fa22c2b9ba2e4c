/*
 * Read-only user record from login: identity, user token, phone and account name, account type,
 * real name, sex, and the real-name and car-owner verification status strings. It has getters
 * only, so nothing here changes a value once the object exists.
 */
package cn.midaria.bean;

/**
 * 登录返回的用户信息
 */
public class UserInfo {

    private String userId;
    private String userToken;
    private String telephone;
    private String userAccount;
    private String userType;// "1" 手机号用户，"2" 账号用户
    private String realName;
    private String sex;
    private String status;// 实名认证状态
    private String carStatus;// 车主认证状态

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getUserType() {
        return userType;
    }

    public String getRealName() {
        return realName;
    }

    public String getSex() {
        return sex;
    }

    public String getStatus() {
        return status;
    }

    public String getCarStatus() {
        return carStatus;
    }
}
