/*
 * Reads and writes the logged-in user's fields straight from SPUtils on every call. The singleton
 * keeps no copy of its own and always sees what the older login flow stored. The getters return
 * only empty strings until saveUserInfo has run.
 */
package cn.midaria;

import android.content.Context;

import cn.midaria.bean.UserInfo;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.util.StringUtil;

/**
 * 当前登录用户：与旧版登录（LoginActivity）存在同样的 SPUtils 键中，两个版本共用一次登录
 */
public class UserSession {

    private static UserSession instance;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    private Context context() {
        return MyApplication.getInstance();
    }

    private String get(String key) {
        // Missing keys read back as an empty string.
        return (String) SPUtils.get(context(), key, "");
    }

    private void put(String key, String value) {
        // Null values are stored as empty strings, which keeps them consistent with get's empty
        // default.
        SPUtils.put(context(), key, StringUtil.nullToEmpty(value));
    }

    public void saveUserInfo(UserInfo user) {
        put("userId", user.getUserId());
        put("userToken", user.getUserToken());
        put("userName", user.getTelephone());
        put("realName", user.getRealName());
        put("userSex", user.getSex());
        // The user's status is stored under the key "applyType".
        put("applyType", user.getStatus());
        put("carStatus", user.getCarStatus());
        put("userAccount", user.getUserAccount());
        put("userType", user.getUserType());
        // isLogin is the only boolean written, and it is set after all the string fields.
        SPUtils.put(context(), "isLogin", true);
    }

    public String getUserId() {
        return get("userId");
    }

    public String getUserToken() {
        return get("userToken");
    }

    /** 旧版把登录手机号存为 userName */
    public String getTelephone() {
        return get("userName");
    }

    public String getUserAccount() {
        return get("userAccount");
    }

    public String getUserType() {
        return get("userType");
    }

    /**
     * Any userType other than "1" or "2", including the empty string before login, makes both
     * isPhoneUser and isAccountUser false.
     */
    public boolean isPhoneUser() {
        return "1".equals(getUserType());
    }

    public boolean isAccountUser() {
        return "2".equals(getUserType());
    }
}
