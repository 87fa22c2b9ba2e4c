/*
 * Decodes an image file twice: first the bounds only, then the pixels at a power-of-two sample
 * size.
 */
package cn.midaria.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标尺寸缩小采样解码图片文件
 */
public class BitmapUtil {

    /** 解码 path 的图片，宽高中较小的一边不小于 size（size 不大于 0 时按原图） */
    public static Bitmap decodeBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (size > 0) {
            int shorter = Math.min(options.outWidth, options.outHeight);
            // Doubles the sample while one more halving still keeps the shorter side at least
            // size. A 4000x3000 image with size 700 stops at 4, which gives about 1000x750.
            while (shorter / (sample * 2) >= size) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampled(String path, int size) {
        return decodeBitmap(path, size);
    }
}
