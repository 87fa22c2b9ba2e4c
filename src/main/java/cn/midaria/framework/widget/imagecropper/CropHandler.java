/*
 * Callbacks for an image crop flow: receives intents, reports cropped or compressed Uris,
 * cancellation or failure, and supplies CropParams.
 */
package cn.midaria.framework.widget.imagecropper;

import android.content.Intent;
import android.net.Uri;

/**
 * 和完成裁剪进行交互的接口
 * 
 * 
 */
public interface CropHandler {

	void handleIntent(Intent intent, int requestCode);

	void onPhotoCropped(Uri uri);

	void onCompressed(Uri uri);

	void onCancel();

	void onFailed(String message);

	CropParams getCropParams();

}
