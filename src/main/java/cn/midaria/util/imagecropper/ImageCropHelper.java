/*
 * Empties the crop-image cache by delegating to CropHelper.clearCacheDir; release only calls
 * clear, so both entry points have the same effect.
 */
package cn.midaria.util.imagecropper;

import cn.midaria.framework.widget.imagecropper.CropHelper;

/**
 * 新版页面关闭时清掉裁剪图片的缓存，缓存目录即旧版 CropHelper 的
 */
public class ImageCropHelper {

    public static void clear() {
        CropHelper.clearCacheDir();
    }

    public static void release() {
        clear();
    }
}
