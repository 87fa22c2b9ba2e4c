/*
 * Uploads one file as a multipart form through UploadUtils, adds the token to the form, and turns
 * UploadUtils' fail, success, size and progress events into UploadCallback calls. The singleton
 * holds one callback; set it before calling upload, because upload takes the current callback when
 * it starts.
 */
package cn.midaria.util;

import cn.midaria.framework.util.UploadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 新版的图片上传：经旧版的 UploadUtils 以 multipart 发到上传地址，带上传凭证 token。
 * 服务器回 {"url": 访问地址, "data": 文件存储地址}
 */
public class FileUploader {
    private static final String UPLOAD_URL = "https://api.carshare.example/order-api/api/file/upload.htm";
    private static final FileUploader instance = new FileUploader();
    private UploadCallback callback;

    /**
     * 各页面实现其中一组方法：onFailure/onSuccess 或 onUploadFailed/onUploadSuccess；
     * 进度为百分比 onProgress(int)，文件大小 onProgress(long) 即 onTotalBytes，已上传字节 onBytesUploaded
     */
    public interface UploadCallback {
        void onProgress(int progress);

        default void onFailure(String error) {
            onUploadFailed(error);
        }

        default void onSuccess(String result) {
            onUploadSuccess(result);
        }

        default void onProgress(long totalBytes) {
            onTotalBytes(totalBytes);
        }

        default void onUploadFailed(String error) {
        }

        default void onUploadSuccess(String result) {
        }

        default void onTotalBytes(long totalBytes) {
        }

        default void onBytesUploaded(long bytes) {
        }
    }

    public static FileUploader getInstance() {
        return instance;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /** 上传 path 的文件，表单字段名为 field，其余表单参数 params */
    public void upload(String path, String field, String token, Map<String, String> params) {
        // Taken once here, so replacing the callback later does not redirect an upload that is
        // already running.
        final UploadCallback cb = callback;
        // Copies params so the caller's map is left unchanged; a token key in params is
        // overwritten. params must not be null.
        Map<String, String> form = new HashMap<>(params);
        form.put("token", token);
        UploadUtils uploadUtils = UploadUtils.getInstance();
        uploadUtils.setOnUploadProcessListener(new UploadUtils.OnUploadProcessListener() {
            // File size from uploadInit; it stays 0 until then, so earlier progress calls report
            // bytes only.
            private long total;

            @Override
            public void uploadFail(String message) {
                cb.onFailure(message);
            }

            @Override
            public void uploadSuccess(String result) {
                cb.onSuccess(result);
            }

            @Override
            public void uploadProcess(int uploadSize) {
                cb.onBytesUploaded(uploadSize);
                if (total > 0) {
                    // Multiplying by 100L first keeps the arithmetic in long: 250000 of 1000000
                    // bytes gives 25.
                    cb.onProgress((int) (uploadSize * 100L / total));
                }
            }

            @Override
            public void uploadInit(long fileSize) {
                total = fileSize;
                // This is the long overload, which by default forwards to onTotalBytes, not the
                // int percentage.
                cb.onProgress(fileSize);
            }
        });
        uploadUtils.uploadFile(path, field, UPLOAD_URL, form);
    }
}
