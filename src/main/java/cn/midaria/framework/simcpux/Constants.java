/*
 * Holds three string constants; AppRegister registers APP_ID with the WeChat API.
 */
package cn.midaria.framework.simcpux;

/**
 * 常量
 */
public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String MCH_ID = "YOUR_MCH_ID";
    public static final String API_KEY = "YOUR_API_KEY";
}
