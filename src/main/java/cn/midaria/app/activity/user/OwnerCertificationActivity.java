/*
 * Lets a user submit a vehicle for owner certification and view the state of an earlier
 * submission. On create it reads the stored certification status and sets the form to editable or
 * locked to match. For any non-empty status it fetches the saved car record, and in every case it
 * asks the server for the image upload address. The user picks a region in
 * SelectProvincesPopupWindow, a car type from a radio group, and a photo that is taken or chosen,
 * cropped through CropHelper and uploaded to that address, keeping the returned path. Submit
 * checks the fields and posts them, and every server reply comes back through handSuccess, told
 * apart by the tag string given to post.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.midaria.R;
import cn.midaria.app.activity.user.SelectProvincesPopupWindow.OnOptionsSelectListener;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.util.UploadUtils;
import cn.midaria.framework.widget.IOSAlertDialog;
import cn.midaria.framework.widget.imagecropper.BitmapUtil;
import cn.midaria.framework.widget.imagecropper.CropHandler;
import cn.midaria.framework.widget.imagecropper.CropHelper;
import cn.midaria.framework.widget.imagecropper.CropParams;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车主认证界面
 */
public class OwnerCertificationActivity extends BaseActivity implements CropHandler, OnClickListener, OnOptionsSelectListener, OnCheckedChangeListener {
    private Button mSubmitOwnerCertification; //提交按钮
    private LinearLayout mLinearGone;   //完善信息界面
    private RadioButton mFuelCarButton;  //燃油车
    private RadioButton mElectricCarButton;  //电动车
    private RadioButton mHybridCarButton;  //混合车
    private RadioGroup mRadioGroup;
    private String carStatus; // 车辆状态
    private EditText mVehicleBrand;//车辆品牌输入框
    private EditText mLicensePlateNumber;//车牌号输入框
    /**
     * Window attributes read once in initView; the region picker sets alpha to 0.7 and reapplies
     * them to dim the screen, and onKeyDown sets it back to 1.
     */
    private WindowManager.LayoutParams lp;//提供Window屏幕布局参数类
    private CropParams mCropParams;
    private ImageView mImageView;   //图片控件
    /**
     * Filled only by the "upload" reply; onPhotoCropped passes whatever value it holds at that
     * moment.
     */
    private String UploadUrl; //图片的上传地址
    /**
     * Set from the "data" field of a successful upload reply and sent as the icon parameter on
     * submit.
     */
    private String idCardImage;//上传身份证图片的url
    private Button mUpdateImage; //上传审核资料按钮
    private SelectProvincesPopupWindow pwOptions; //选择省市
    private Button mSelectProvince;  //选择省市弹框
    /**
     * Status read from preferences at start; it decides both the form state here and how the
     * fetched record is shown, while carStatus holds the status returned by a submit.
     */
    private String mCarStatus; //车辆认证状态
    /**
     * Starts equal to the value for radio index 0 and is kept in step with the radio group by
     * onCheckedChanged.
     */
    private String mCarType = "燃油车";    //车辆类型
    /**
     * Set true only in uploadSuccess; submit is refused with a message while it is false.
     */
    private boolean isUploadIamge = false;  //是否上传图片
    private String CheckRemark; //车辆审核没有通过的原因
    private ProgressBar mProgressBar; //图片下载进度条
    /**
     * True means no region has been chosen yet and blocks submit; onOptionsSelect clears it, and
     * so does loading a rejected record, which already carries a region.
     */
    private boolean isSelect_province = true;//是否选择车牌所属地区
    private final static String URL_UPLOAD = "https://api.carowner.example/api/user/findUrl.htm"; // 上传图片
    private final static String URL_SUBMIT = "https://api.carowner.example/api/carInfo/certificateCustomerCar.htm";  //提交车主认证信息
    private final static String URL_INFORMATION = "https://api.carowner.example/api/carInfo/CustomerCarInfo.htm";  //请求车主认证信息
    /**
     * Indexed by the picker's first and second positions (34 and 26 entries); onOptionsSelect
     * joins one of each into the region text.
     */
    private String[] provinces = {"京","津","沪","渝","冀","豫","云","辽","黑","湘","皖","鲁","新","苏","浙","赣","鄂","桂","甘","晋","蒙","陕","吉","闽","贵","粤","青","藏","川","宁","琼","台","香港特别行政区","澳门特别行政区"};
    private String[] letter = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_certification);
        mCarStatus = (String) SPUtils.get(this, "carStatus", "");
        ActivityTaskManager.getInstance().putActivity("OwnerCertificationActivity", this);
        // initView must run before isPerfectInfoData and initListener, because both use the views
        // it looks up.
        initView();   //初始化控件
        isPerfectInfoData(); //判断是否完善资料
        initListener();   //设置监听事件
        // The upload address has to arrive before a cropped photo is uploaded, since
        // onPhotoCropped does not request it again.
        requestUpload(); //获取图片上传地址
    }

    private void initListener() {
        mSelectProvince.setOnClickListener(this);
        mUpdateImage.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        mSubmitOwnerCertification.setOnClickListener(this);
    }

    private void initView() {
        lp = getWindow().getAttributes();
        mCropParams = new CropParams(this);
        mLinearGone = (LinearLayout) findViewById(R.id.aoc_gone);
        pwOptions = new SelectProvincesPopupWindow(this);
        pwOptions.setOnoptionsSelectListener(this);
        pwOptions.setPicker(provinces, letter, true);
        pwOptions.setLabels("","","");
        // Preselects provinces[10] and letter[0]; confirming the picker unchanged yields the
        // region "皖 A".
        pwOptions.setSelectOptions(10, 0, 0);
        mFuelCarButton = (RadioButton) findViewById(R.id.aoc_fule_car);
        mElectricCarButton = (RadioButton) findViewById(R.id.aoc_electric_car);
        mHybridCarButton = (RadioButton) findViewById(R.id.aoc_fule_electric_car);
        mSelectProvince = (Button) findViewById(R.id.aoc_city_provinces);
        mProgressBar = (ProgressBar) findViewById(R.id.aoc_progressBar);
        mVehicleBrand = (EditText) findViewById(R.id.aoc_vehicle_brand);
        mLicensePlateNumber = (EditText) findViewById(R.id.aoc_license_plate_number);
        mRadioGroup = (RadioGroup) findViewById(R.id.aoc_radiogroup);
        mImageView = (ImageView) findViewById(R.id.aoc_show_image);
        mUpdateImage = (Button) findViewById(R.id.aoc_updateImage);
        mSubmitOwnerCertification = (Button) findViewById(R.id.aoc_submit_owner_certification);
    }

    /**
     * 判断是否完善资料
     **/
    private void isPerfectInfoData() {
        // Empty is the preference default, meaning nothing was ever submitted: the form is open
        // and no record is fetched.
        if (mCarStatus.equals("")) {// 未认证
            mLinearGone.setVisibility(View.VISIBLE);  //显示完善信息界面
            mSubmitOwnerCertification.setVisibility(View.VISIBLE);//可提交资料
            mFuelCarButton.setEnabled(true);  //选择框可以点击
            mElectricCarButton.setEnabled(true);
            mHybridCarButton.setEnabled(true);
            mSelectProvince.setEnabled(true);
            mVehicleBrand.setEnabled(true); //可编辑
            mLicensePlateNumber.setEnabled(true);
        } else if (mCarStatus.equals("待认证")) {// 待认证
            mLinearGone.setVisibility(View.GONE);
            mSubmitOwnerCertification.setVisibility(View.GONE);
            mFuelCarButton.setEnabled(false);  //选择框不可以点击
            mElectricCarButton.setEnabled(false);
            mHybridCarButton.setEnabled(false);
            mSelectProvince.setEnabled(false);
            mVehicleBrand.setEnabled(false); //不可编辑
            mLicensePlateNumber.setEnabled(false);
            requestOwerInformation();
        } else if (mCarStatus.equals("完成认证")) {// 完成认证
            mLinearGone.setVisibility(View.GONE);
            mSubmitOwnerCertification.setVisibility(View.GONE);
            mSelectProvince.setEnabled(false);
            mFuelCarButton.setEnabled(false);  //选择框不可以点击
            mElectricCarButton.setEnabled(false);
            mHybridCarButton.setEnabled(false);
            mVehicleBrand.setEnabled(false); //不可编辑
            mLicensePlateNumber.setEnabled(false);
            requestOwerInformation();
        } else { //认证不通过
            mLinearGone.setVisibility(View.VISIBLE);
            mFuelCarButton.setEnabled(true);
            mElectricCarButton.setEnabled(true);
            mHybridCarButton.setEnabled(true);
            mSubmitOwnerCertification.setVisibility(View.VISIBLE);
            mSelectProvince.setEnabled(true);
            mVehicleBrand.setEnabled(true);
            mLicensePlateNumber.setEnabled(true);
            requestOwerInformation();
        }
    }

    /**
     * 请求图片上传地址
     */
    private void requestUpload() {
        HashMap<String, String> param = new HashMap<String, String>();
        // No token is sent here; the reply is routed by the "upload" tag.
        post(URL_UPLOAD, param, null, "upload");
    }

    /**
     * 提交审核资料
     */
    private void requestSubmitMessage() {
        HashMap<String, String> param = new HashMap<>();
        // Spaces are stripped from both parts and one space joins them, e.g. region "京 A" and
        // plate "12345" become "京A 12345"; the record reader splits on that space.
        param.put("carNumber", mSelectProvince.getText().toString().replace(" ","") + " " + mLicensePlateNumber.getText().toString().replace(" ",""));
        param.put("customerId", (String) SPUtils.get(this, "userId", ""));
        param.put("carType", mCarType);
        param.put("icon", idCardImage);
        param.put("carBrand", mVehicleBrand.getText().toString());
        // The stored user token goes with the request, and the reply comes back under the
        // "submitMessage" tag.
        post(URL_SUBMIT, param, (String) SPUtils.get(this, "userToken", ""), "submitMessage");
    }

    /**
     * 获取认证的车辆信息
     */
    private void requestOwerInformation() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("customerId", (String) SPUtils.get(this, "userId", ""));
        post(URL_INFORMATION, param, (String) SPUtils.get(this, "userToken", ""), "OwerInfornation");
    }

    /**
     * 请求成功回调
     */
    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        // Each tag is checked separately, and a JSON error in one branch is only printed, so
        // fields it would have set keep their earlier values.
        if (tag.equals("upload")) {
            try {
                UploadUrl = obj.getJSONObject("map").getString("uploadUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //提交审核资料返回
        if (tag.equals("submitMessage")) {
            try {
                // The returned status is handed back to the calling screen under result code 111,
                // and the form is then locked the same way as the pending state.
                carStatus = obj.getString("carStatus");
                Intent it = new Intent();
                it.putExtra("carStatus", carStatus);
                setResult(111, it);
                mLinearGone.setVisibility(View.GONE); //界面消失
                mSubmitOwnerCertification.setVisibility(View.GONE); //按钮消失
                mFuelCarButton.setEnabled(false); //不可编辑
                mElectricCarButton.setEnabled(false); //不可编辑
                mHybridCarButton.setEnabled(false); //不可编辑
                mSelectProvince.setEnabled(false);
                mVehicleBrand.setEnabled(false);
                mLicensePlateNumber.setEnabled(false);
                T.showLong(this, "信息完善成功，请等待审核！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //请求认证信息返回
        if (tag.equals("OwerInfornation")) {
            try {
                JSONObject jsonObject = obj.getJSONObject("carInfo");
                if (mCarStatus.equals("待认证")) {
                    mVehicleBrand.setText(jsonObject.getString("carBrand"));
                    // carNumber must hold exactly the one space written by requestSubmitMessage,
                    // so carNumberParts[0] is the region part ("京A") and carNumberParts[1] the
                    // plate; with no space carNumberParts[1] does not exist.
                    String[] carNumberParts = jsonObject.getString("carNumber").split(" ");
                    L.d("str",carNumberParts[0] + carNumberParts[1]);
                    mSelectProvince.setText(carNumberParts[0]);
                    mLicensePlateNumber.setText(carNumberParts[1]);
                    // The stored thumbnail is shown through downImage, with the progress bar
                    // visible while it loads.
                    downImage(jsonObject.getString("littleIcon")); //下载图片
                    // Checking a button fires onCheckedChanged, which was registered in onCreate,
                    // so mCarType follows the loaded type; an unknown type checks no button.
                    if (jsonObject.getString("carType").equals("燃油车")) {
                        mFuelCarButton.setChecked(true);
                    } else if (jsonObject.getString("carType").equals("电动车")) {
                        mElectricCarButton.setChecked(true);
                    } else if (jsonObject.getString("carType").equals("油电混动")) {
                        mHybridCarButton.setChecked(true);
                    }
                } else if (mCarStatus.equals("完成认证")) {
                    mVehicleBrand.setText(jsonObject.getString("carBrand"));
                    String[] carNumberParts = jsonObject.getString("carNumber").split(" ");
                    mSelectProvince.setText(carNumberParts[0]);
                    mLicensePlateNumber.setText(carNumberParts[1]);
                    L.d("str", carNumberParts[0] + carNumberParts[1]);
                    downImage(jsonObject.getString("littleIcon"));
                    if (jsonObject.getString("carType").equals("燃油车")) {
                        mFuelCarButton.setChecked(true);
                    } else if (jsonObject.getString("carType").equals("电动车")) {
                        mElectricCarButton.setChecked(true);
                    } else if (jsonObject.getString("carType").equals("油电混动")) {
                        mHybridCarButton.setChecked(true);
                    }
                } else if (mCarStatus.equals("认证不通过")) {
                    // The region text comes from the record, so the user may resubmit without
                    // opening the picker again.
                    isSelect_province = false;
                    mVehicleBrand.setText(jsonObject.getString("carBrand"));
                    String[] carNumberParts = jsonObject.getString("carNumber").split(" ");
                    mSelectProvince.setText(carNumberParts[0]);
                    mLicensePlateNumber.setText(carNumberParts[1]);
                    // An empty checkRemark is replaced by a generic "not approved, please complete
                    // again" message.
                    if (jsonObject.getString("checkRemark").equals("")) {
                        CheckRemark = "你的资料未通过审核,请重新完善!";
                    } else {
                        CheckRemark = jsonObject.getString("checkRemark");
                    }
                    if (jsonObject.getString("carType").equals("燃油车")) {
                        mFuelCarButton.setChecked(true);
                    } else if (jsonObject.getString("carType").equals("电动车")) {
                        mElectricCarButton.setChecked(true);
                    } else if (jsonObject.getString("carType").equals("油电混动")) {
                        mHybridCarButton.setChecked(true);
                    }
                    IOSAlertDialog iosDialog = new IOSAlertDialog(this);
                    iosDialog.builder().setTitle("温馨提示").setMessage(CheckRemark).setNegativeButton("确定",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
                // Runs after whichever status branch ran, and even when none matched, passing the
                // record's "status" field back under result code 111.
                Intent data = new Intent();
                data.putExtra("carStatus", jsonObject.getString("status"));
                setResult(111, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用ImageLoader下载图片
     **/
    private void downImage(String url) {
        // The listener only toggles the progress bar; the image itself is set into mImageView by
        // the loader.
        app.getImageLoader().displayImage(url, mImageView, app.getDisplayImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 拍照或者从相册选择
     */
    private void showPopupWindows(View v) { // 加载popupWindow的布局文件
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_pictures_to_choose, null);
        // The true focusable flag lets the popup receive key events, which the back-key listener
        // below depends on.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed while the popup is open. Every close path (gallery, camera, cancel,
        // back key, a touch outside) sets alpha back to 1.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // Called before either intent is built from mCropParams.
        mCropParams.refreshUri();
        RelativeLayout pic_Select = (RelativeLayout) contentView.findViewById(R.id.pic_select);
        pic_Select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                popupWindow.dismiss();
                // With compress false, onPhotoCropped decodes and shows the cropped image itself
                // instead of waiting for onCompressed.
                mCropParams.enable = true;
                mCropParams.compress = false;
                Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                // REQUEST_CROP and REQUEST_CAMERA come back through onActivityResult, where
                // CropHelper handles them.
                startActivityForResult(intent, CropHelper.REQUEST_CROP);
            }
        });
        RelativeLayout pic_take = (RelativeLayout) contentView.findViewById(R.id.pic_take);
        pic_take.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                popupWindow.dismiss();
                mCropParams.enable = true;
                mCropParams.compress = false;
                Intent intent = CropHelper.buildCameraIntent(mCropParams);
                startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
            }
        });
        RelativeLayout cancle = (RelativeLayout) contentView.findViewById(R.id.cancle);
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                popupWindow.dismiss();
            }
        });
        contentView.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.timepopwindow_anim_style);
        contentView.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                    popupWindow.dismiss();
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        // Catches dismissals that none of the click handlers see, such as a touch outside the
        // popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Clears CropHelper's cache directory before the activity is torn down.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    @Override
    public CropParams getCropParams() {
        // CropHelper reads the shared mCropParams through this method when building intents and
        // handling results.
        return mCropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Log.d("tagPath", "Crop Uri in path: " + uri.getPath());
        // The cropped file is shown at once, and the progress bar then stays visible until
        // uploadSuccess hides it.
        if (!mCropParams.compress)
            mImageView.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
        mProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> param = new HashMap<String, String>();
        // A fixed filename field is sent with every upload.
        param.put("filename", "1111");
        UploadUtils upload = UploadUtils.getInstance();
        upload.setOnUploadProcessListener(new uploadListener());
        // The file is uploaded from the cropped Uri's path, and the outcome arrives on
        // uploadListener.
        upload.uploadFile(uri.getPath(), "upload", UploadUrl, param);
    }

    @Override
    public void onCompressed(Uri uri) {
        // Only displays the compressed image; no upload starts from here.
        mImageView.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "裁剪取消", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailed(String message) {
        Toast.makeText(this, "裁剪失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Requests raised by CropHelper are started from this activity, so their results come back
        // through onActivityResult.
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * Inner class, so its callbacks write the activity's idCardImage, isUploadIamge and progress
     * bar directly.
     */
    class uploadListener implements UploadUtils.OnUploadProcessListener {
        @Override
        public void uploadFail(String result) {
            T.showShort(OwnerCertificationActivity.this, "照片上传失败,请重新上传");
        }
        @Override
        public void uploadSuccess(String result) { //字符串result为上传成功后的返回结果
            T.showShort(OwnerCertificationActivity.this, "上传成功!");
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                // The "data" field of the reply becomes the icon value that requestSubmitMessage
                // sends.
                idCardImage = obj.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            L.d("result", result);
            mProgressBar.setVisibility(View.GONE);
            // This unlocks the last check in the submit branch of onClick.
            isUploadIamge = true;
        }
        /**
         * Progress values are ignored; the progress bar is only shown or hidden, never advanced.
         */
        @Override
        public void uploadProcess(int rate) {// 上传进度回调
        }
        @Override
        public void uploadInit(long totalSize) {// 上传进度初始化回调
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to CropHelper first, with this activity as the CropHandler whose
        // callbacks receive the crop outcome.
        CropHelper.handleResult(this, requestCode, resultCode, data);
        if (requestCode == 1) {
            Log.e("ss", "");
        }
    }

    //未指定方向时锁定为竖屏
    @Override
    protected void onResume() {
        // Portrait is forced only when no orientation was requested, leaving any explicit setting
        // alone.
        if(getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            System.out.println("屏幕切换");
        }
        super.onResume();
    }

    @Override
    public void onOptionsSelect(int options1, int option2, int options3) {
        // The third option is ignored, and one space joins the two parts, e.g. positions 0 and 1
        // give "京 B".
        String region = provinces[options1] + " " + letter[option2];
        mSelectProvince.setText(region);
        isSelect_province = false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The case is chosen by the checked button's position in the group, so the child order in
        // the layout must be fuel, electric, hybrid; any other index leaves mCarType unchanged.
        int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
        switch (checkedIndex) {
            case 0:
                mCarType = "燃油车";
                L.d("mCarType", mCarType);
                break;
            case 1:
                mCarType = "电动车";
                L.d("mCarType", mCarType);
                break;
            case 2:
                mCarType = "油电混动";
                L.d("mCarType", mCarType);
                break;
        }
    }

    /**
     * 点击控件事件
     */
    @Override
    public void onClick(View v) {
        // The matcher is built on every click but used only by the submit branch; the whole plate
        // text must fall in the character class, so "12345" passes while a space or Chinese
        // character fails.
        Pattern p = Pattern.compile("[0-9|a-zA-Z]*");
        Matcher m = p.matcher(mLicensePlateNumber.getText().toString());
        switch (v.getId()) {
            case R.id.aoc_city_provinces:
                pwOptions.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                // Dims the window while the region picker is open; onKeyDown restores it when back
                // closes the picker.
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                break;
            case R.id.aoc_updateImage:
                showPopupWindows(v);
                break;
            case R.id.aoc_submit_owner_certification:
                // Checks run in order and stop at the first failure: brand, plate present, plate
                // pattern, region chosen, then photo uploaded.
                if (this.mVehicleBrand.getText().toString().equals("")) {
                    T.showShort(this, "请输入车辆品牌!");
                } else if (this.mLicensePlateNumber.getText().toString().equals("")) {
                    T.showShort(this, "请输入车牌号!");
                } else if (!m.matches()) {
                    T.showShort(this, "请输入正确的车牌号!");
                } else if (isSelect_province) {
                    T.showShort(this, "请选择车牌号地区!");
                } else if (isUploadIamge) {
                    requestSubmitMessage();
                } else {
                    T.showShort(this, "请上传图片!");
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press while the picker is showing only closes it and undims the window,
            // returning false without calling super.onKeyDown.
            if (pwOptions.isShowing()) {
                pwOptions.dismiss();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
