/*
 * Builds the intents for picking an image from the gallery, taking a photo and cropping, then
 * routes the activity result to a CropHandler. Both flows write to the same params.uri. A camera
 * result with cropping enabled starts a crop of that Uri with REQUEST_CROP, and that second result
 * comes back through handleResult before onPhotoCropped is called. Output files live in one cache
 * directory, which clearCacheDir empties.
 */
package cn.midaria.framework.widget.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 裁剪帮助类：构建相册、拍照的Intent，处理返回结果并回调CropHandler
 */
public class CropHelper {
    /** 相册选图并裁剪 */
    public static final int REQUEST_CROP = 127;
    /** 拍照，返回后再裁剪 */
    public static final int REQUEST_CAMERA = 128;
    /** 裁剪图片的缓存目录 */
    public static final File CROP_CACHE_DIR = new File(Environment.getExternalStorageDirectory(), "midaria_crop");

    /** 生成新的裁剪输出文件Uri */
    public static Uri generateUri() {
        // Creates the cache directory on first use; the timestamped name gives each call a new
        // file.
        if (!CROP_CACHE_DIR.exists()) CROP_CACHE_DIR.mkdirs();
        return Uri.fromFile(new File(CROP_CACHE_DIR, "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    /** 从相册选图，裁剪结果写入params.uri */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
        // With params.enable set, the crop extras are added to the picker intent so that the
        // picked image is cropped and written to params.uri; otherwise the plain picker intent is
        // returned.
        return params.enable ? putCropExtras(intent, params) : intent;
    }

    /** 拍照，照片写入params.uri */
    public static Intent buildCameraIntent(CropParams params) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    private static Intent buildCropFromUriIntent(CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(params.uri, params.type);
        return putCropExtras(intent, params);
    }

    private static Intent putCropExtras(Intent intent, CropParams params) {
        return intent.putExtra("crop", params.crop)
                .putExtra("scale", params.scale)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", params.returnData)
                .putExtra("outputFormat", params.outputFormat)
                .putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /** 在onActivityResult中调用，裁剪、拍照的结果交给handler */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so this can be called for every result an
        // Activity receives.
        if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA) return;
        // Any result other than RESULT_OK, including a user backing out, calls onCancel.
        if (resultCode != Activity.RESULT_OK) {
            handler.onCancel();
            return;
        }
        CropParams params = handler.getCropParams();
        // A photo with cropping enabled needs a second step; the crop intent uses REQUEST_CROP, so
        // its result takes the else branch on the next call.
        if (requestCode == REQUEST_CAMERA && params.enable) {
            // 拍照后裁剪，输出仍为params.uri
            handler.handleIntent(buildCropFromUriIntent(params), REQUEST_CROP);
        } else {
            handler.onPhotoCropped(params.uri);
        }
    }

    /** 清空裁剪缓存目录 */
    public static void clearCacheDir() {
        // listFiles returns null when the directory does not exist, so there is nothing to delete;
        // only direct children are deleted.
        File[] files = CROP_CACHE_DIR.listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }
}
