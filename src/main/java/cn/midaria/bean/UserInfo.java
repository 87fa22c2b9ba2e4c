package cn.midaria.bean;

/**
 * 登录返回的用户信息
 */
public class UserInfo {

    private String id;
    private String userToken;
    private String telephone;
    private String userAccount;
    private String userType;// "1" 手机号用户，"2" 账号用户
    private String name;// 真实姓名
    private String sex;
    private String status;// 实名认证状态

    public String getId() {
        return id;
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

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getStatus() {
        return status;
    }
}
