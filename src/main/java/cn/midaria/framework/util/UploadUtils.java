/*
 * Uploads one local file, plus optional text fields, as a multipart/form-data POST on a new
 * background thread, and reports its progress to a listener on the main thread. A shared singleton
 * holds the listener; uploadFile takes a snapshot of it and hands it to upload. upload writes the
 * body as one part per parameter, then one file part streamed in 4096-byte chunks, then the
 * closing boundary. It then reads the response and posts a success or failure callback. Every
 * callback goes through the main-looper Handler, so callbacks arrive in the order they were
 * posted: init, progress updates, then one final result.
 */
package cn.midaria.framework.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传工具类：以multipart/form-data方式POST文件和参数，回调在主线程执行
 */
public class UploadUtils {
    /**
     * Eagerly created single shared instance, so every caller of getInstance shares the same
     * listener field.
     */
    private static UploadUtils instance = new UploadUtils();
    private OnUploadProcessListener onUploadProcessListener;
    /**
     * Bound to the main looper so that listener callbacks run on the UI thread even though upload
     * runs on a worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 上传过程监听 */
    public interface OnUploadProcessListener {
        /** 上传失败 */
        void uploadFail(String message);

        /** 上传成功，result为服务器返回内容 */
        void uploadSuccess(String result);

        /** 已上传的字节数 */
        void uploadProcess(int uploadSize);

        /** 开始上传，fileSize为文件大小 */
        void uploadInit(long fileSize);
    }

    public static UploadUtils getInstance() {
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * 上传文件
     * @param filePath   本地文件路径
     * @param fileKey    文件的表单字段名
     * @param requestURL 上传地址
     * @param param      其它表单参数
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestURL,
            final Map<String, String> param) {
        // The listener is read once here, so a later setOnUploadProcessListener call does not
        // change which listener an upload already in progress reports to.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(new File(filePath), fileKey, requestURL, param, listener);
            }
        }).start();
    }

    private void upload(File file, String fileKey, String requestURL, Map<String, String> param,
            final OnUploadProcessListener listener) {
        // A random UUID is used as the multipart boundary, so it is unlikely to appear inside a
        // field value or the file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Connecting may take up to 10 seconds and each read up to 30 seconds before an
            // exception ends the upload through the catch block.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // File.length() is taken before streaming starts and is what uploadInit receives, so
            // the listener can compare it against the running byte counts.
            final long fileSize = file.length();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.uploadInit(fileSize);
                }
            });
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    // Each map entry becomes its own part: a boundary line, a Content-Disposition
                    // naming the field, a blank line, then the value, all encoded as UTF-8.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            // The file part header names the form field fileKey and sends the local file name,
            // with a generic binary content type.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            int total = 0;
            // Progress is posted after every chunk with the running total, not the chunk size; for
            // example, a 10000-byte file reports 4096, 8192 and then 10000.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
                // The total is copied into a final local because the posted Runnable runs later,
                // after total has moved on.
                final int uploaded = total;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.uploadProcess(uploaded);
                    }
                });
            }
            in.close();
            // The closing delimiter is the boundary with a trailing "--", which ends the multipart
            // body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();
            int code = conn.getResponseCode();
            // Only HTTP 200 reads the normal stream; any other code reads the error stream, which
            // can be null, hence the null check in the loop below.
            InputStream body = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            while (body != null && (len = body.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
            final String text = result.toString("UTF-8");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only 200 counts as success; any other status, including other 2xx codes,
                    // goes to uploadFail with the code, and the body text is not passed on.
                    if (code == HttpURLConnection.HTTP_OK) {
                        listener.uploadSuccess(text);
                    } else {
                        listener.uploadFail("上传失败：code=" + code);
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.uploadFail("上传异常：" + e.getMessage());
                }
            });
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (conn != null) conn.disconnect();
        }
    }
}
