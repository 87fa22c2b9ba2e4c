/*
 * Bottom-docked picker that starts the gallery or the camera through CropHelper. The result then
 * passes through two optional stages: cropping, done by CropHelper, and compression, done in
 * onPhotoCropped. Every success path ends in onCompressed, which returns the file Uri and
 * finishes. Failures show a toast and finish without setting a result. cropParams is built from
 * the extras in onViewCreated and shared with CropHelper through getCropParams, so it exists
 * before any button can be pressed.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.midaria.R;
import cn.midaria.framework.widget.imagecropper.CropHandler;
import cn.midaria.framework.widget.imagecropper.CropHelper;
import cn.midaria.framework.widget.imagecropper.CropParams;
import cn.midaria.util.BitmapUtil;
import cn.midaria.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图：从相册选或拍照，按 extras 裁剪（crop、aspectX、aspectY）、压缩（compress），
 * 图片文件的 Uri 以 key_result_uri 返回。key_pick_way 为 1 时只能拍照
 */
public class PickPicActivity extends BaseActivity implements View.OnClickListener, CropHandler {

    public static final String KEY_RESULT_URI = "key_result_uri";
    private CropParams cropParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate so that the window spans the full width at its content
        // height and docks to the bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pictures_to_choose;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        Intent intent = getIntent();
        cropParams = new CropParams(this);
        // Each of the four options falls back to off, or to CropParams.DEFAULT_ASPECT, when its
        // extra is missing.
        cropParams.enable = intent.getBooleanExtra("crop", false);
        cropParams.compress = intent.getBooleanExtra("compress", false);
        cropParams.aspectX = intent.getIntExtra("aspectX", CropParams.DEFAULT_ASPECT);
        cropParams.aspectY = intent.getIntExtra("aspectY", CropParams.DEFAULT_ASPECT);
        // Only the value 1 hides the gallery entry; any other value shows both choices.
        if (intent.getIntExtra("key_pick_way", 0) == 1) {
            findViewById(R.id.pic_select).setVisibility(View.GONE);
        }
        findViewById(R.id.pic_select).setOnClickListener(this);
        findViewById(R.id.pic_take).setOnClickListener(this);
        findViewById(R.id.cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_select:
                // The gallery is started with REQUEST_CROP, so its result comes back under that
                // code whether or not cropping is on.
                startActivityForResult(CropHelper.buildGalleryIntent(cropParams), CropHelper.REQUEST_CROP);
                break;
            case R.id.pic_take:
                startActivityForResult(CropHelper.buildCameraIntent(cropParams), CropHelper.REQUEST_CAMERA);
                break;
            // Covers the cancel button.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropHelper.REQUEST_CROP && resultCode == RESULT_OK && !cropParams.enable) {
            // 不裁剪时相册给的是它自己的 Uri，先存成文件
            try {
                // Copies the picked content into the file at cropParams.uri, so later stages
                // always work on a file path.
                copy(getContentResolver().openInputStream(data.getData()), new File(cropParams.uri.getPath()));
                onPhotoCropped(cropParams.uri);
            } catch (Exception e) {
                onFailed(e.getMessage());
            }
            return;
        }
        // All other results, including cropped gallery picks and camera shots, are dispatched by
        // CropHelper to the CropHandler callbacks in this class.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    private static void copy(InputStream in, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        if (!cropParams.compress) {
            onCompressed(uri);
            return;
        }
        // 压缩：按 640x854 采样解码后以 90 的质量存为新的 jpg
        Bitmap bitmap = BitmapUtil.decodeBitmap(uri.getPath(), Math.min(cropParams.compressWidth, cropParams.compressHeight));
        if (bitmap == null) {
            onFailed("decode");
            return;
        }
        // The compressed JPEG is written to the uri held after refreshUri, and that is the uri
        // returned.
        cropParams.refreshUri();
        try {
            OutputStream out = new FileOutputStream(cropParams.uri.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, cropParams.compressQuality, out);
            out.close();
            onCompressed(cropParams.uri);
        } catch (Exception e) {
            onFailed(e.getMessage());
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT_URI, uri));
        finish();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailed(String message) {
        // No result is set, so the caller receives RESULT_CANCELED.
        ToastUtil.show(this, R.string.crop_fail);
        finish();
    }

    @Override
    public CropParams getCropParams() {
        return cropParams;
    }
}
