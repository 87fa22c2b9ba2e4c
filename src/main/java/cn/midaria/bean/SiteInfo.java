package cn.midaria.bean;

/**
 * 路线规划传入的起点、终点
 */
public class SiteInfo extends SiteDetailResponse.Site {
}
