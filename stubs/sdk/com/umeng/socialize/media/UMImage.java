// Stand-in for Umeng share's UMImage: an image (by URL) attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    /**
     * The context is ignored and only the URL is kept; Umeng's UMImage also takes files, bitmaps
     * and resource ids.
     */
    public UMImage(Context context, String url) { this.url = url; }
}
