/*
 * Collects photos of the car for a self-service return and submits them with the order. onCreate
 * reads the order id and requests an upload token. A grid tap records the cell index and opens the
 * picker, and the crop result is uploaded with that token. On success, UploadCallback parses the
 * returned URLs, and addPicture puts a thumbnail with them in the recorded cell. The return button
 * submits only when buildPicListJson finds a URL pair for every cell. selectedPicIndex and
 * imagePath carry state from the pick through the upload to addPicture.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.adapter.PickPicAdapterForSelfReturnCar;
import cn.midaria.bean.response.ConfigResponse;
import cn.midaria.bean.BaseResponse;
import cn.midaria.api.BaseCallback;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.FileUploader;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.imagecropper.ImageCropHelper;
import cn.midaria.util.BitmapUtil;
import cn.midaria.util.StringUtil;
import cn.midaria.framework.widget.MyGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//自助还车
public class SelfReturnCarActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_ORDER_ID = "orderId";
    private TextView returnCarButton;
    /**
     * Holds 65 in dp until onCreate replaces it with the pixel size from DensityUtil.dp2px. It is
     * used as the sampling target for thumbnails.
     */
    private int thumbSize = 65;
    /**
     * Stays empty until requestUploadToken succeeds, since both of its error handlers leave it
     * unchanged. An upload started before then sends the empty string.
     */
    private String uploadToken = "";
    private GridView picGridView;
    private PickPicAdapterForSelfReturnCar picAdapter;
    private String orderId;
    /**
     * Path of the file sent most recently. addPicture reads it when an upload succeeds, to build
     * the thumbnail.
     */
    private String imagePath = "";
    /**
     * Grid cell chosen by the last tap. addPicture places the uploaded picture at this index.
     */
    private int selectedPicIndex;

    /**
     * Holds the activity weakly, so a pending upload does not keep it reachable. Results that
     * arrive after it has been collected are dropped.
     */
    private static class UploadCallback implements FileUploader.UploadCallback {
        WeakReference<SelfReturnCarActivity> activityRef;

        public UploadCallback(SelfReturnCarActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUploadFailed(String message) {
            SelfReturnCarActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                ToastUtil.show(activity, R.string.upload_failed);
            }
        }

        @Override
        public void onUploadSuccess(String result) {
            SelfReturnCarActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                ToastUtil.show(activity, R.string.upload_sucessful);
                try {
                    // The response must be JSON with string fields "url" and "data". If either is
                    // missing, a JSONException is printed and no picture is added, although the
                    // success toast has already been shown.
                    JSONObject jsonObj = new JSONObject(result);
                    String fileUrl = jsonObj.getString("url");
                    String fastdfsUrl = jsonObj.getString("data");
                    Pair<String, String> pair = new Pair<String, String>(fileUrl, fastdfsUrl);
                    activity.addPicture(pair);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onProgress(final int progress) {

        }

        @Override
        public void onBytesUploaded(long byteCount) {

        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if (intent != null) {
            // The order id is read before super.onCreate and is sent later as "orderId" by
            // submitReturnCar.
            orderId = intent.getStringExtra(KEY_ORDER_ID);
        }
        super.onCreate(savedInstanceState);
        requestUploadToken();
        thumbSize = DensityUtil.dp2px(this, thumbSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // loadingDialog comes from BaseActivity. A dialog that is still showing is cancelled and
        // the reference is dropped, and ImageCropHelper is then cleared.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            loadingDialog = null;
        }

        ImageCropHelper.clear();
    }

    @Override
    protected void inflateView() {
        returnCarButton = (TextView) findViewById(R.id.tvReturnCarButton);
        picGridView = (MyGridView) findViewById(R.id.gv_pics_about_car);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_self_return_car_activity;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();


        returnCarButton.setOnClickListener(this);
        picAdapter = new PickPicAdapterForSelfReturnCar(this);
        picGridView.setAdapter(picAdapter);
        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before the picker opens, so the later crop and upload
                // result goes back to this cell.
                selectedPicIndex = position;
                pickPhoto();
            }
        });
    }

    private void requestUploadToken() {
        //获取token
        MyApplication.getDataManager().findUrl(this, null, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                ConfigResponse configResponse = (ConfigResponse) response;
                uploadToken = configResponse.getToken();
            }

            @Override
            public void showNetworkError(String errorCode, String errorMsg) {

            }

            @Override
            public void showErrorMessage(BaseResponse response) {

            }
        }, ConfigResponse.class);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvReturnCarButton://点击还车按钮
                submitReturnCar();
                break;
        }
    }

    private void pickPhoto() {
        IntentHelper.pickPicWithWay(SelfReturnCarActivity.this, false, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100: 裁剪图片的请求码
        if (requestCode == 100 && resultCode == RESULT_OK) {
            try {
                Uri resultUri = data.getParcelableExtra("key_result_uri");
                String path = resultUri.getEncodedPath();
                uploadImage(path);
            } catch (Exception e) {
                ToastUtil.show(SelfReturnCarActivity.this, R.string.crop_fail);
            }
        }
    }

    //添加图片
    private void addPicture(Pair<String, String> pair) {
        // Uses imagePath and selectedPicIndex as they are when the upload finishes. The cell's Pic
        // keeps the local file URI, the thumbnail, the file URL and the storage URL from the pair.
        Bitmap bitmap = BitmapUtil.decodeSampled(imagePath, thumbSize);
        Uri uri = Uri.fromFile(new File(StringUtil.nonNull(imagePath)));
        PickPicAdapterForSelfReturnCar.Pic pic = new PickPicAdapterForSelfReturnCar.Pic(0, uri.toString(), bitmap, pair.first, pair.second);
        if (picAdapter != null) {
            picAdapter.setPic(selectedPicIndex, pic);
            picAdapter.notifyDataSetChanged();
        }
    }

    //上传图片
    private void uploadImage(String filePath) {
        // An empty path does nothing, with no loading dialog and no upload.
        if (!StringUtil.isEmpty(filePath)) {
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("biz", "order");
            map.put("bizKey", "用车反馈");

            SelfReturnCarActivity.UploadCallback callback = new SelfReturnCarActivity.UploadCallback(this);
            FileUploader uploader = FileUploader.getInstance();
            // The callback is set on the instance returned by FileUploader.getInstance before each
            // upload.
            uploader.setCallback(callback);
            uploader.upload(filePath, "upload", uploadToken, map);
            imagePath = filePath;
        }

    }

    //自助还车
    private void submitReturnCar() {
        Map<String, String> map = new HashMap<>();
        //照片列表
        String jsonStr = buildPicListJson();
        // An empty string from buildPicListJson means some cell still has no uploaded photo.
        if (TextUtils.isEmpty(jsonStr)) {
            showToast(this, "请上传所有照片");
        } else {
            map.put("orderId", orderId);
            map.put("fastImageList", jsonStr);
            MyApplication.getDataManager().saveReturnCarZQZC(this, map, new BaseCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // On success the server's message is shown, and RESULT_OK is returned to the
                    // caller before the screen closes.
                    showToast(SelfReturnCarActivity.this, response.getHeader().getMessage());
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void showNetworkError(String errorCode, String errorMsg) {

                }

                @Override
                public void showErrorMessage(BaseResponse response) {
                    showToast(SelfReturnCarActivity.this,response.getHeader().getMessage());
                }
            }, BaseResponse.class);
        }
    }

    //创建照片列表Json
    private String buildPicListJson() {
        String jsonStr = "";
        List<Pair<String, String>> pairs = picAdapter.getPicUrls();
        // Returns "" unless there are at least as many URL pairs as grid cells. For example, four
        // cells with three uploads gives "", and submitReturnCar then shows its prompt.
        if (pairs == null || pairs.isEmpty() || pairs.size() < picAdapter.getCount()) {
            return jsonStr;
        }
        JSONArray jsArray = new JSONArray();
        // Each pair becomes {"fileUrl": first, "fastdfsUrl": second}. A pair whose put throws is
        // printed and left out of the array.
        for (Pair<String, String> pair : pairs) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("fileUrl", pair.first);
                jsonObj.put("fastdfsUrl", pair.second);
                jsArray.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsArray.toString();

    }

}
