/*
 * Keeps the login name shown on the login page in SPUtils under "loginName", and reads it back as
 * an empty string when nothing has been saved.
 */
package cn.midaria;

import cn.midaria.framework.util.SPUtils;
import cn.midaria.util.StringUtil;

/**
 * 登录页记住的登录名：手机号用户为手机号，账号用户为账号
 */
public class AccountStore {

    public static String getSavedLoginName() {
        return (String) SPUtils.get(MyApplication.getInstance(), "loginName", "");
    }

    public static void saveLoginName(String loginName) {
        // A null name is saved as an empty string.
        SPUtils.put(MyApplication.getInstance(), "loginName", StringUtil.nullToEmpty(loginName));
    }
}
