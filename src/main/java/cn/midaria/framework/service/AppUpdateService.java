/*
 * Started service that downloads an update package on a background thread into the app's external
 * cache, or the internal cache if there is none. It shows progress in one notification and then
 * opens the package installer. onStartCommand reads the extras, makes sure the channel exists and
 * starts the thread; download streams the reply to the file and reports whether it finished.
 * showProgress rebuilds and reposts the single notification, and every call reuses NOTIFY_ID, so
 * each post replaces the previous one.
 */
package cn.midaria.framework.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cn.midaria.R;
import cn.midaria.framework.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新包的服务：extra "downurl"为下载地址，"titleId"为保存的文件名，"appname"为通知栏标题。
 * 下载进度按Content-Length显示在通知栏，下载完成后打开安装界面
 */
public class AppUpdateService extends Service {
    private static final String CHANNEL_ID = "app_update";
    private static final int NOTIFY_ID = 0x55;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String titleId = intent.getStringExtra("titleId");
        final String appName = intent.getStringExtra("appname");
        final String downUrl = intent.getStringExtra("downurl");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and showProgress posts to CHANNEL_ID there, so the
        // channel is created before the thread starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用更新",
                    NotificationManager.IMPORTANCE_LOW));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
                File apk = new File(dir, titleId + ".apk");
                if (download(downUrl, apk, appName)) {
                    notificationManager.cancel(NOTIFY_ID);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The file URI points at the saved package, and the MIME type makes the system
                    // offer the installer. NEW_TASK is required to start an activity from a
                    // service.
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    startActivity(install);
                } else {
                    showProgress(appName, "下载失败", 0, 0);
                }
                // stopSelf(startId) stops the service only if no newer start has arrived, so a
                // second download started meanwhile keeps running.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the system does not restart the service and the download is
        // not resumed.
        return START_NOT_STICKY;
    }

    /** 下载到file，返回是否完成 */
    private boolean download(String downUrl, File file, String appName) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(downUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            // The length is -1 when the server sends none; in that case no percentage is ever
            // shown.
            long length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            int percent = -1;
            showProgress(appName, "正在下载...", 100, 0);
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
                // 进度每变化1%更新一次通知
                if (length > 0 && (int) (total * 100 / length) != percent) {
                    percent = (int) (total * 100 / length);
                    showProgress(appName, "已下载" + percent + "%", 100, percent);
                }
            }
            out.close();
            in.close();
            // With a known length, the download counts only if every byte arrived. With an unknown
            // length, reaching the end of the stream is enough.
            return length < 0 || total == length;
        } catch (Exception e) {
            L.e("更新包下载失败:" + e);
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void showProgress(String title, String text, int max, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_midaria).setContentTitle(title).setContentText(text)
                .setOnlyAlertOnce(true);
        // A max of 0, as used for the failure message, gives a plain dismissible notification
        // without a progress bar.
        if (max > 0) builder.setProgress(max, progress, false).setOngoing(true);
        notificationManager.notify(NOTIFY_ID, builder.build());
    }
}
