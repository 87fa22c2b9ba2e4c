/*
 * Scans QR codes from the camera preview or from a picked image and returns the text to the
 * caller. The layout is built in code: a SurfaceView preview, a ViewfinderView overlay and two
 * text buttons. The camera opens only when the surface exists and the permission is granted, so
 * surfaceCreated, onResume and the permission result each try openCamera, while onPause and
 * surface loss close it. Frames are requested one at a time: each failed decode asks for the next,
 * and the first success ends the activity through handleDecode.
 */
package cn.midaria.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描界面：相机预览中取景框内的画面交给zxing解码，也可从相册选一张二维码图片解码。
 * 解码成功后以结果码105返回，extra "result" 为二维码的内容
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

	/**
	 * Success is reported with this code, not RESULT_OK, so callers must compare against it.
	 */
	public static final int RESULT_SCAN = 105;
	private static final int REQUEST_PICK = 1;
	/**
	 * Request code for the camera permission prompt; the permission result does not check it and
	 * simply retries the camera.
	 */
	private static final int REQUEST_CAMERA = 2;
	/**
	 * One reader serves both preview and album decoding; decode resets it after every attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * Filled with TRY_HARDER in onCreate, which trades decoding speed for a more thorough search.
	 */
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks; the camera is opened only while this is true, because
	 * setPreviewDisplay needs a live surface.
	 */
	private boolean hasSurface;
	/**
	 * Non-null exactly while the camera is open, which lets openCamera avoid opening it twice.
	 */
	private Camera camera;
	private TextView back;
	private TextView album;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		root.addView(preview);
		// The overlay sits above the preview and below the buttons, because a FrameLayout draws
		// its children in the order they are added.
		root.addView(new ViewfinderView(this));
		back = bar("返回", Gravity.TOP | Gravity.LEFT);
		album = bar("相册", Gravity.TOP | Gravity.RIGHT);
		root.addView(back);
		root.addView(album);
		setContentView(root);
		holder = preview.getHolder();
		holder.addCallback(this);
		// Missing permission is requested here; openCamera checks it again, so the camera stays
		// closed until it is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	private TextView bar(String text, int gravity) {
		TextView v = new TextView(this);
		v.setText(text);
		v.setTextColor(Color.WHITE);
		v.setTextSize(16);
		// 16 dp converted to pixels, e.g. 32 px of padding at density 2.
		int p = (int) (16 * getResources().getDisplayMetrics().density);
		v.setPadding(p, p, p, p);
		v.setOnClickListener(this);
		v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == album) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The surface may already exist on resume, and surfaceCreated will not fire again for it,
		// so the camera closed in onPause is reopened here.
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs whether the user granted or denied; openCamera checks the permission itself and
		// does nothing on denial.
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before closing so a later onResume does not open the camera without a surface.
		hasSurface = false;
		closeCamera();
	}

	/** 有相机且已授权时打开相机预览，每一帧预览交给onPreviewFrame */
	private void openCamera() {
		// Returns quietly when the camera is already open, when the device has no camera, or when
		// permission is missing.
		if (camera != null || Camera.getNumberOfCameras() == 0
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			camera = Camera.open();
			// Turns the displayed preview 90 degrees for portrait; the frame bytes stay in the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters params = camera.getParameters();
			// Continuous focus is set only when listed as supported, since setParameters rejects
			// unsupported values.
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame; onPreviewFrame re-arms it after each
			// failed decode, so only one frame is decoded at a time.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Any failure while opening releases what was acquired and tells the user the camera
			// could not be opened.
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is dropped before stopping so that no frame is delivered for a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop is a centred square three quarters of the shorter preview side; for a 1280x720
		// preview, side is 540 and the crop starts at (370, 90).
		Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height) * 3 / 4;
		String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
				(size.width - side) / 2, (size.height - side) / 2, side, side, false));
		if (text != null) {
			handleDecode(text);
		} else {
			// No code in this frame, so ask for the next one; without this the scanner would stop
			// after a single try.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a successful pick that carries a URI; cancelling the picker does nothing.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String text = null;
			// An unreadable image ends in the catch with text still null, so the user sees the
			// not-recognised toast.
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				// One int per pixel in ARGB, which RGBLuminanceSource turns into luminance; a
				// 4000x3000 photo needs 12 million ints.
				int[] pixels = new int[w * h];
				bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
				text = decode(new RGBLuminanceSource(w, h, pixels));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (text != null) {
				handleDecode(text);
			} else {
				Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Binarizes the source with HybridBinarizer and runs the QR reader; any failure, including no
	 * code found, gives null.
	 */
	private String decode(LuminanceSource source) {
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (Exception e) {
			return null;
		} finally {
			// Reset in finally so state from one attempt never carries into the next.
			reader.reset();
		}
	}

	/** 返回扫描结果 */
	private void handleDecode(String result) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", result);
		intent.putExtras(bundle);
		setResult(RESULT_SCAN, intent);
		finish();
	}

	/** 取景框：框外半透明遮罩，框上画四角和提示语 */
	static class ViewfinderView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ViewfinderView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Recomputes the scanning square from the view size; a 1080x1920 view gives side 810
			// and a frame from (135, 555) to (945, 1365).
			int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 3 / 4;
			Rect frame = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			// Full-width bands above and below plus side strips between them cover everything
			// outside the frame without darkening any area twice.
			canvas.drawRect(0, 0, w, frame.top, paint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
			canvas.drawRect(0, frame.bottom, w, h, paint);
			paint.setColor(0xFF60CAB3);
			// Corner marks are one eighth of the side long and at least 4 px thick; with side 810,
			// len is 101 and t is 13.
			int len = side / 8, t = Math.max(4, side / 60);
			// Each corner gets two bars, one horizontal and one vertical, meeting at the frame's
			// corner point.
			canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + t, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + t, frame.top + len, paint);
			canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + t, paint);
			canvas.drawRect(frame.right - t, frame.top, frame.right, frame.top + len, paint);
			canvas.drawRect(frame.left, frame.bottom - t, frame.left + len, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - len, frame.left + t, frame.bottom, paint);
			canvas.drawRect(frame.right - len, frame.bottom - t, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - t, frame.bottom - len, frame.right, frame.bottom, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(14 * getResources().getDisplayMetrics().density);
			paint.setTextAlign(Paint.Align.CENTER);
			// The hint is centred horizontally with its baseline two text sizes below the frame.
			canvas.drawText("将二维码放入框内，即可自动扫描", w / 2f, frame.bottom + paint.getTextSize() * 2, paint);
		}
	}
}
