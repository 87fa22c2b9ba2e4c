/*
 * Content for sharing: a title, body text, an image address and a target address, each a plain
 * string with a getter.
 */
package cn.midaria.model;

/**
 * 分享内容
 */
public class ShareInfo {

    private String title;
    private String content;
    private String imgUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }
}
