/*
 * Shows the signed-in user's profile screen: account text, name, constellation and verification
 * badges, avatar, and a list of entries that each open another screen or web page. On creation it
 * loads the constellation icon tables, works out the avatar pixel size and requests an upload
 * token. Each resume reloads user info and renders it with showUserInfo, unless the resume follows
 * the avatar picker. Changing the avatar runs a chain: pick and crop, upload the file with the
 * token through a weakly held callback, read the uploaded URL from the JSON reply, then send it in
 * updateAvatar. loadUserInfo, fetchUploadToken and submissions through
 * MyApplication.getDataManager deliver results through BaseCallback methods.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.api.ApiUrls;
import cn.midaria.api.BaseCallback;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.app.activity.user.MarginActivity;
import cn.midaria.app.activity.user.SettingActivity;
import cn.midaria.bean.BaseResponse;
import cn.midaria.bean.response.ConfigResponse;
import cn.midaria.model.result.MarginStatusResult;
import cn.midaria.model.result.UserInfoResult;
import cn.midaria.util.BitmapUtil;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.EventTracker;
import cn.midaria.util.FileUploader;
import cn.midaria.util.ImageLoader2;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringMasker;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.imagecropper.ImageCropHelper;
import cn.midaria.widget.PreferenceItemView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.iv_user_photo)
    ImageView mIvPhoto;
    @BindView(R.id.tv_user_name)
    TextView mTvName;
    @BindView(R.id.iv_constellation)
    ImageView mIvConstellation;
    @BindView(R.id.iv_real_name_status)
    ImageView mIvRealNameStatus;
    @BindView(R.id.iv_car_owner_status)
    ImageView mIvCarOwnerStatus;
    @BindView(R.id.tv_account)
    TextView mTvAccount;
    @BindView(R.id.piv_my_wallet)
    PreferenceItemView mPivWallet;
    @BindView(R.id.piv_profile)
    PreferenceItemView mPivProfile;
    @BindView(R.id.piv_search_violation)
    PreferenceItemView mPivSearchViolation;
    @BindView(R.id.piv_order_history)
    PreferenceItemView mPivOrderHistory;
    @BindView(R.id.piv_shop)
    PreferenceItemView mPivShop;
    @BindView(R.id.piv_messages)
    PreferenceItemView mPivMessages;
    @BindView(R.id.piv_rewards)
    PreferenceItemView mPivRewards;
    @BindView(R.id.piv_service)
    PreferenceItemView mPivService;
    @BindView(R.id.piv_more)
    PreferenceItemView mPivMore;

    /**
     * Drawable ids indexed by constellation index, loaded from array resources in initData.
     * setConstellationIcon treats null or empty as "hide the icon".
     */
    private int[] maleConstellationIds = null;
    private int[] femaleConstellationIds = null;
    private UserSession userSession;

    /**
     * Starts at 88 but is replaced in initData by 88 dp converted to pixels. Both the image loader
     * request and the local bitmap decode use it as the square avatar size.
     */
    private int avatarSize = 88;

    /**
     * One-shot flag. onClick on the photo clears it so the next onResume skips the user-info
     * reload, and onResume sets it back to true every time.
     */
    private boolean needRefresh = true;

    /**
     * Set by fetchUploadToken on success and read by uploadAvatar. Until the request succeeds,
     * uploads use the initial value.
     */
    private String uploadToken = "";
    /**
     * Filled by WeakUploadCallback.onUploadSuccess from the upload reply and read by updateAvatar,
     * which runs right after.
     */
    private String avatarUrl = "";

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Tables and sizes are prepared before any network reply can reach showUserInfo, which
        // relies on them.
        userSession = UserSession.getInstance();
        femaleConstellationIds = loadResourceIds(R.array.constellation_female);
        maleConstellationIds = loadResourceIds(R.array.constellation_male);
        // Example: on a screen with density 2.0, 88 dp becomes roughly 176 px, assuming dpToPx
        // applies the display density.
        avatarSize = DensityUtil.dpToPx(this, 88.0f);
        fetchUploadToken();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_me;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onViewCreated() {
        // A phone user shows the phone with StringMasker applied between indexes 3 and 7, skipped
        // when the phone is empty. An account user shows the account number. Any other type shows
        // nothing, and null values show as empty.
        if (userSession.isPhoneUser()) {
            String phone = userSession.getTelephone();
            if (!StringUtil.isEmpty(phone)) {
                phone = StringMasker.maskString(phone, 3, 7);
            }
            mTvAccount.setText(StringUtil.nullToEmpty(phone));
        } else if (userSession.isAccountUser()) {
            String accountNO = userSession.getUserAccount();
            mTvAccount.setText(StringUtil.nullToEmpty(accountNO));
        } else {
            mTvAccount.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the avatar picker must not reload user info. The reload would redraw the
        // avatar from the server URL over the freshly cropped bitmap that onActivityResult just
        // set, since onActivityResult runs before onResume.
        if (needRefresh){
            loadUserInfo();
        }
        needRefresh = true;

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        dismissLoading();
        // Releases whatever ImageCropHelper holds once the screen is gone.
        ImageCropHelper.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 100 is handled; every other result is ignored
        // here.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            try {
                // A null data intent or missing URI throws here and lands in the catch, which
                // shows the crop-failure toast.
                Uri fileUri = data.getParcelableExtra("key_result_uri");
                String filePath = fileUri.getEncodedPath();
                // The upload starts before the local decode. The decoded bitmap is shown right
                // away, so the avatar updates on screen while the upload and icon update continue
                // in the background.
                uploadAvatar(filePath);
                Bitmap bitmap = BitmapUtil.decodeBitmap(filePath, avatarSize);
                mIvPhoto.setImageBitmap(bitmap);
            } catch (Exception ex) {
                ToastUtil.show(this, R.string.crop_fail);
            }
        }
    }

    @OnClick({R.id.piv_my_wallet, R.id.piv_profile, R.id.piv_search_violation, R.id.piv_order_history, R.id.piv_shop, R.id.piv_messages, R.id.piv_rewards, R.id.piv_service, R.id.piv_more, R.id.iv_user_photo})
    @Override
    public void onClick(View v) {
        // customerId is read once and reused by the branches whose URL needs it.
        final String customerId = UserSession.getInstance().getUserId();
        UserSession.getInstance().getUserToken();
        switch (v.getId()) {
            case R.id.piv_my_wallet:
                EventTracker.trackEvent(this, "evt_my_wallet");
                // The wallet prompt is hidden as soon as the user opens the wallet. showUserInfo
                // sets it again from the server flag on the next reload.
                mPivWallet.setPrompVisibility(View.GONE);
                startActivity(new Intent(this, WalletActivity.class));
                break;
            case R.id.piv_profile:
                startActivity(new Intent(this, MyProfileActivity.class));
                break;
            case R.id.piv_search_violation:
                Intent intent = new Intent(MeActivity.this, WebActivity.class);
                // The format arguments are customer id, user token and user type, in that order,
                // so they must match the placeholders in peccancyListPageUrl.
                intent.putExtra("url", String.format(ApiUrls.peccancyListPageUrl, customerId, UserSession.getInstance().getUserToken(), UserSession.getInstance().getUserType()));
                startActivity(intent);

                //上报
                reportActionTwo();
                break;
            case R.id.piv_order_history:
                Intent orderIntent = new Intent(MeActivity.this,OrderTabActivity.class);
                orderIntent.putExtra("key","0");
                startActivity(orderIntent);
                break;
            case R.id.piv_messages:
                Intent messagesIntent = new Intent(MeActivity.this, WebActivity.class);
                messagesIntent.putExtra("url", ApiUrls.activityMessagePageUrl);
                startActivity(messagesIntent);
                break;
            case R.id.piv_shop:
                Intent shopIntent = new Intent(MeActivity.this, WebActivity.class);
                shopIntent.putExtra("title", "优选商城");
                shopIntent.putExtra("url", ApiUrls.mallGoodsUrl);
                startActivity(shopIntent);
                break;
            case R.id.piv_service:
                Intent serviceIntent = new Intent(MeActivity.this, WebActivity.class);
                serviceIntent.putExtra("url", ApiUrls.servicePageUrl);
                startActivity(serviceIntent);
                break;
            case R.id.piv_rewards:
                Intent rewardsIntent = new Intent(MeActivity.this, WebActivity.class);
                // inviteFriendPageUrl takes the customer id as its only format argument.
                rewardsIntent.putExtra("url", String.format(ApiUrls.inviteFriendPageUrl, customerId));
                startActivity(rewardsIntent);
                break;
            case R.id.piv_more:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.iv_user_photo:
                // Skips the next reload so the picked image is not overwritten. The bundle asks
                // the picker for a compressed crop with a 1:1 aspect ratio, matching the square
                // avatarSize.
                needRefresh = false;
                Bundle bundle = new Bundle();
                bundle.putBoolean("crop", true);
                bundle.putBoolean("compress", true);
                bundle.putInt("aspectX", 1);
                bundle.putInt("aspectY", 1);
                IntentHelper.openPickPic(this, bundle);
                break;
            default:
                break;
        }
    }

    private void loadUserInfo() {
        HashMap<String, String> paramMap = new HashMap<>();
        // The request map is empty. Only success updates the screen; on network or server errors
        // the callbacks do nothing, so the views keep their previous values.
        MyApplication.getDataManager().getNewUserInfo(this, paramMap, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse resp) {
                UserInfoResult result = (UserInfoResult) resp;
                showUserInfo(result);
            }

            @Override
            public void showNetworkError(String errorType, String errorInfo) {

            }

            @Override
            public void showErrorMessage(BaseResponse resp) {

            }
        }, UserInfoResult.class);

    }

    /**
     * 上报操作类型
     * <p/>
     * type 行为类型
     */
    private void reportActionOne() {

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "1");

        // Same report as reportActionTwo but with type "1"; no callback is passed.
        MyApplication.getDataManager().updateUserCommonInfo(this, paramMap, null, BaseResponse.class);
    }

    private void reportActionTwo() {

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "2");

        MyApplication.getDataManager().updateUserCommonInfo(this, paramMap, null, BaseResponse.class);
    }

    /**
     * 从资源文件中获取整型数组
     */
    private int[] loadResourceIds(int resourceId) {
        // An array resource holds references to drawables. getResourceId returns 0 for any entry
        // that is not a resource reference, and recycle returns the TypedArray to the system once
        // the ids are copied out.
        TypedArray ta = getResources().obtainTypedArray(resourceId);
        int length = ta.length();
        int[] ids = new int[length];
        for (int i = 0; i < length; i++) {
            ids[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();
        return ids;
    }

    /**
     * 根据星座索引去加载相应的星座图片
     *
     * @param iv                   ImageView载体控件
     * @param gender               用于辨别是由哪个用户的星座
     * @param constellationIndex 星座索引
     */
    public void setConstellationIcon(ImageView iv, int gender, int constellationIndex) {
        if (iv == null) {
            return;
        }
        // Gender must be 0 or higher and the index must be between 0 and 12. Gender 0 picks the
        // female table and any positive gender picks the male table. The length check below still
        // hides the icon when a table has too few entries. Example: gender 1 with index 4 shows
        // maleConstellationIds[4] if the male table has at least five entries; gender -1 or index
        // 13 hides the icon.
        if (gender > -1 && (constellationIndex > -1 && constellationIndex <= 12)) {
            int[] ids;
            if (gender == 0) {
                ids = femaleConstellationIds;
            } else {
                ids = maleConstellationIds;
            }
            if (ids != null && ids.length != 0 && ids.length > constellationIndex) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(ids[constellationIndex]);
            } else {
                iv.setVisibility(View.GONE);
            }
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    private void openMarginPage() {
        // The loading indicator is dismissed on all three callback paths, so it never stays up
        // after a reply. The server's isTransfer flag chooses between the two margin screens.
        showLoading();
        HashMap<String, String> paramMap = new HashMap<>();
        MyApplication.getDataManager().checkCanTransferToBalance(this, paramMap, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse resp) {
                dismissLoading();
                MarginStatusResult result = (MarginStatusResult) resp;
                Intent intent;
                if (result.isTransfer()) {
                    intent = new Intent(MeActivity.this, MarginTransferActivity.class);
                } else {
                    intent = new Intent(MeActivity.this, MarginActivity.class);
                }
                startActivity(intent);
            }

            @Override
            public void showNetworkError(String errorType, String errorInfo) {
                dismissLoading();
                MeActivity.this.showNetworkError(MeActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse resp) {
                dismissLoading();
                showToast(MeActivity.this, resp.getError().getMessage());
            }
        });
    }


    private void showUserInfo(UserInfoResult userInfoResult) {
        String checkStatus = userInfoResult.getRealNameStatus();
        //"已通过", "已冻结", "正常"
        if ("已通过".equals(checkStatus) || "已冻结".equals(checkStatus) || "正常".equals(checkStatus)) {
            mTvName.setText(StringUtil.nullToEmpty(userInfoResult.getName()));
            try {
                int gender = -1;
                // The first gender string maps to 1 (male icons) and the second to 0 (female
                // icons). Anything else leaves -1, which makes setConstellationIcon hide the icon.
                if ("男".equals(userInfoResult.getGender())) {
                    gender = 1;
                } else if ("女".equals(userInfoResult.getGender())) {
                    gender = 0;
                }
                int constellationIndex = StringUtil.ConstellationHelper.getIndex(userInfoResult.getBirthday());
                setConstellationIcon(mIvConstellation, gender, constellationIndex);
            } catch (Exception ex) {
                // do nothing
            }
            mIvRealNameStatus.setVisibility(View.VISIBLE);
        } else {
            mTvName.setText(getString(R.string.me_alias_for_no_checked_real_name));
            mIvRealNameStatus.setVisibility(View.GONE);
        }
        String carOwnerAuthStatus = userInfoResult.getCarOwnerStatus();
        // The car-owner badge shows only when the status equals this exact string; null or any
        // other value hides it.
        mIvCarOwnerStatus.setVisibility("完成认证".equals(carOwnerAuthStatus) ? View.VISIBLE : View.GONE);

        // A null photo URL becomes empty before the request is built. The same placeholder
        // drawable is passed for both placeholder arguments, and the request size is avatarSize
        // square.
        ImageLoader2.display(ImageLoader2.createRequest(StringUtil.nullToEmpty(StringUtil.nullToEmpty(userInfoResult.getPhotoUrl())), avatarSize, avatarSize), mIvPhoto, R.drawable.ic_user_photo_placeholder, R.drawable.ic_user_photo_placeholder);
        if (userInfoResult.hasWalletPrompt()) {
            mPivWallet.setPrompVisibility(View.VISIBLE);
        } else {
            mPivWallet.setPrompVisibility(View.GONE);
        }
    }

    private void fetchUploadToken() {

        // No request parameters are sent. Errors are ignored, so a failed fetch leaves uploadToken
        // unchanged for later uploads.
        MyApplication.getDataManager().findUrl(this, null, new BaseCallback() {

            @Override
            public void showNetworkError(String errorType, String errorInfo) {

            }

            @Override
            public void showErrorMessage(BaseResponse resp) {

            }

            @Override
            public void onSuccess(BaseResponse resp) {
                ConfigResponse configResponse = (ConfigResponse) resp;
                uploadToken = configResponse.getUploadToken();
            }
        }, ConfigResponse.class);
    }

    private void uploadAvatar(String filePath) {
        // The loading indicator started here is dismissed by WeakUploadCallback. updateAvatar then
        // shows it again for the second request.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("biz", "user");
        params.put("bizKey", "用户头像");
        FileUploader fileUploader = FileUploader.getInstance();
        // The callback is installed on the FileUploader singleton before upload starts, so this
        // upload reports back to it. The weak reference keeps that long-lived uploader from
        // holding the activity in memory.
        fileUploader.setCallback(new WeakUploadCallback(this));
        fileUploader.upload(filePath, "upload", uploadToken, params);
    }

    private void updateAvatar() {
        showLoading();
        // Sends the URL stored by the upload callback. All three outcomes dismiss the loading
        // indicator and report through a toast or the network error display.
        MyApplication.getDataManager().updateIcon(this, avatarUrl, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse resp) {
                dismissLoading();
                showToast(MeActivity.this, resp.getError().getMessage());
            }

            @Override
            public void showNetworkError(String errorType, String errorInfo) {
                dismissLoading();
                MeActivity.this.showNetworkError(MeActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse resp) {
                dismissLoading();
                showToast(MeActivity.this, resp.getError().getMessage());
            }
        });
    }

    /**
     * Static and holding only a WeakReference, so it keeps no hidden reference to the activity.
     * Every callback first checks that the activity still exists and does nothing if it has been
     * collected.
     */
    private static class WeakUploadCallback implements FileUploader.UploadCallback {

        WeakReference<MeActivity> activityRef;

        public WeakUploadCallback(MeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUploadFailed(String status) {
            MeActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                ToastUtil.show(activity, R.string.upload_failed);
            }
        }

        @Override
        public void onUploadSuccess(String response) {
            MeActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must be a JSON object whose "data" field is a string, which is
                    // taken as the new avatar URL. If parsing fails, the stack trace is printed
                    // and updateAvatar is not called, with the loading indicator already
                    // dismissed.
                    activity.avatarUrl = jsonObject.getString("data");
                    activity.updateAvatar();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTotalBytes(long totalBytes) {

        }

        @Override
        public void onProgress(int value) {

        }
    }

}
