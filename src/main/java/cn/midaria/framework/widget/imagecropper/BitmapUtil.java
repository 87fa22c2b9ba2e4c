/*
 * Opens a content Uri through the ContentResolver, decodes it into a Bitmap and always closes the
 * stream.
 */
package cn.midaria.framework.widget.imagecropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片解码工具类
 */
public class BitmapUtil {

    /** 把Uri指向的图片解码为Bitmap，失败时返回null */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // BitmapFactory.decodeStream returns null when the data cannot be decoded, so the
            // caller gets null in that case as well as on an I/O error.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
