/*
 * Mutable set of crop and compression settings that the constructor fills with defaults: a square
 * crop output at 300 by 300 JPEG, face detection off, compression off but preset to quality 90
 * within 640 by 854, and a freshly generated output Uri.
 */
package cn.midaria.framework.widget.imagecropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 裁剪参数类
 * 
 * 
 */
public class CropParams {

	public static final int DEFAULT_COMPRESS_QUALITY = 90;
	public static final int DEFAULT_COMPRESS_WIDTH = 640;
	public static final int DEFAULT_COMPRESS_HEIGHT = 854;
	/**
	 * Used for both aspectX and aspectY, giving a 1:1 crop box.
	 */
	public static final int DEFAULT_ASPECT = 1;
	public static final int DEFAULT_OUTPUT = 300;
	public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();
	public static final String CROP_TYPE = "image/*";
	public int compressQuality;
	public int compressWidth;
	public int compressHeight;
	public int aspectX;
	public int aspectY;
	public int outputX;
	public int outputY;
	public boolean scale;
	public String type;
	public String crop;
	public boolean compress;
	public boolean returnData;
	public String outputFormat;
	public boolean noFaceDetection;
	public boolean scaleUpIfNeeded;
	public boolean enable;
	public boolean rotateToCorrectDirection;
	public Uri uri;
	public Context context;

	public CropParams(Context context) {
		this.context = context;
		type = CROP_TYPE;
		 outputFormat = OUTPUT_FORMAT;
		crop = "true";
		scale = true;
		returnData = false;
		noFaceDetection = true;
		scaleUpIfNeeded = true;
		enable = true;
		rotateToCorrectDirection = false;
		compress = false;
		compressQuality = DEFAULT_COMPRESS_QUALITY;
		compressWidth = DEFAULT_COMPRESS_WIDTH;
		compressHeight = DEFAULT_COMPRESS_HEIGHT;
		aspectX = DEFAULT_ASPECT;
		aspectY = DEFAULT_ASPECT;
		outputX = DEFAULT_OUTPUT;
		outputY = DEFAULT_OUTPUT;
		refreshUri();
	}

	/**
	 * The constructor calls this once; calling it again before reusing the same params replaces
	 * uri with a newly generated one.
	 */
	public void refreshUri() {
		//生成文件名
		uri = CropHelper.generateUri();
	}
}
