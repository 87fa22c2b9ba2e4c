package cn.midaria.framework.util;

/**
 * umeng推送
 * 
 */
public class UmengPushUtil {
}
