/*
 * Hands every WebView download link to the system as a plain view intent, started from the given
 * activity, so whichever app claims the URL does the download.
 */
package cn.midaria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载链接交给系统（浏览器）去下载
 */
public class DownloadHandler implements DownloadListener {

    private Activity activity;

    public DownloadHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is used; user agent, disposition, MIME type and length are ignored.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
