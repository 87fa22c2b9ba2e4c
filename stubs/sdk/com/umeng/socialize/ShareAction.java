// Stand-in for Umeng share's ShareAction (an outside service): share() records the share in SHARED and
// reports success (onResult) to the callback on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    public static final List<ShareAction> SHARED = new ArrayList<>();

    public SHARE_MEDIA platform;
    public String title, text, targetUrl;
    public UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {}

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }
    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }
    public ShareAction withTitle(String title) { this.title = title; return this; }
    public ShareAction withText(String text) { this.text = text; return this; }
    public ShareAction withTargetUrl(String targetUrl) { this.targetUrl = targetUrl; return this; }
    public ShareAction withMedia(UMImage media) { this.media = media; return this; }

    /**
     * Nothing is posted to any platform, unlike Umeng's share, and the callback only ever gets
     * onResult.
     */
    public void share() {
        SHARED.add(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (callback != null) {
                    callback.onResult(platform);
                }
            }
        });
    }
}
