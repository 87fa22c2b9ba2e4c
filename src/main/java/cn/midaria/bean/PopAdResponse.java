/*
 * Home-page pop-up campaign reply: showFlag decides whether the list of AdItem entries is shown,
 * and each entry carries an image address, a link target and a title.
 */
package cn.midaria.bean;

import java.util.ArrayList;

/**
 * 首页弹出的活动图片：showFlag 为 1 时显示 ads
 */
public class PopAdResponse extends BaseResponse {

    private int showFlag;
    /**
     * Stays null when the reply holds no ads, so check it before iterating.
     */
    private ArrayList<AdItem> ads;

    public int getShowFlag() {
        return showFlag;
    }

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    public static class AdItem {
        private String imageUrl;
        private String url;
        private String title;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
